/*
 * Robolectric tests that build the update module's two widgets over a live Activity and check what
 * they show and how their buttons answer. CustomDialog is made through its Builder and read back
 * by resource id. UpdatePopup is checked only through its public methods: its content view is
 * flattened into a list, and the version text, label and buttons are picked out by type and by
 * text. Each test gets its own Activity from the field below.
 */
package com.elrerel.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrerel.update.widget.CustomDialog;
import com.elrerel.update.widget.UpdatePopup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh Activity; setup()
     * takes it through create, start and resume so that a dialog or popup can be shown over it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Returns the text as a String so that assertEquals compares String with String and not with a
     * CharSequence.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void customDialogShowsItsTextsAndReportsThePositiveButton() {
        // The listener stores the DialogInterface and then the button code, so index 0 holds the
        // dialog and index 1 holds the code.
        final List<Object> clicks = new ArrayList<Object>();
        CustomDialog dialog = new CustomDialog.Builder(activity).setTitle("T").setTitleVersion("V").setMessage("M")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        clicks.add(d);
                        clicks.add(which);
                    }
                }).setNegativeButton("NO", null).create();
        // Searching from the root view of the title finds every id in the dialog's window, not
        // only the ids under the title's parent.
        View root = dialog.findViewById(R.id.title).getRootView();
        assertEquals("T", text(root, R.id.title));
        assertEquals("V", text(root, R.id.title_version));
        assertEquals("M", text(root, R.id.message));
        assertEquals("OK", text(root, R.id.positiveButton));
        assertEquals("NO", text(root, R.id.negativeButton));
        // The click must reach the listener with the dialog itself and BUTTON_POSITIVE (-1).
        root.findViewById(R.id.positiveButton).performClick();
        assertSame(dialog, clicks.get(0));
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicks.get(1));

        // When only a positive button is set, the negative button is GONE and the positive one
        // stays VISIBLE.
        CustomDialog single = new CustomDialog.Builder(activity).setTitle("T").setPositiveButton("OK", null).create();
        assertEquals(View.GONE, single.findViewById(R.id.negativeButton).getVisibility());
        assertEquals(View.VISIBLE, single.findViewById(R.id.positiveButton).getVisibility());
    }

    /**
     * Pre-order, depth-first walk that adds the view before its children. It returns the same list
     * it was given, so a call can pass a new list inline; a leaf adds one entry.
     */
    private static List<View> views(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void updatePopupShowsVersionMessageAndButtons() {
        // The Activity gets a plain FrameLayout as its content before the popup is created and
        // shown.
        activity.setContentView(new FrameLayout(activity));
        UpdatePopup popup = new UpdatePopup(activity);
        final List<View> clicked = new ArrayList<View>();
        // The empty button text and empty message are part of the case: with an empty message the
        // content label is expected to be INVISIBLE.
        popup.setPositiveButton("", new View.OnClickListener() {
            public void onClick(View v) {
                clicked.add(v);
            }
        });
        popup.setVersion("2.4.0");
        popup.setMessage("");
        popup.show();
        assertTrue(popup.isShowing());
        // The popup's window is read from Robolectric's record of the last PopupWindow shown in
        // the application.
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        List<View> all = views(window.getContentView(), new ArrayList<View>());
        TextView label = null;
        TextView version = null;
        List<Button> buttons = new ArrayList<Button>();
        // Button is tested first because Button extends TextView; a button whose text matched a
        // prefix would otherwise be taken as the label or the version.
        for (View v : all) {
            if (v instanceof Button) {
                buttons.add((Button) v);
            } else if (v instanceof TextView && ((TextView) v).getText().toString().equals("更新内容：")) {
                label = (TextView) v;
            } else if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("软件版本：")) {
                version = (TextView) v;
            }
        }
        // The version line is the fixed prefix followed by the version string. If no view matched,
        // version or label stays null and the check ends in a NullPointerException instead of an
        // assertion message.
        assertEquals("软件版本：2.4.0", version.getText().toString());
        assertEquals(View.INVISIBLE, label.getVisibility());
        // The first button in pre-order is clicked, and the listener must receive that same view.
        buttons.get(0).performClick();
        assertSame(buttons.get(0), clicked.get(0));
        popup.dismiss();
        assertFalse(popup.isShowing());
    }
}
