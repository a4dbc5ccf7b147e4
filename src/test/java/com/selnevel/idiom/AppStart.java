/*
 * Runs the launch path as one test with no assertions; all results go to stdout and to the picture
 * file. Each activity is built with setup() and then the main looper is idled, so runnables posted
 * during start-up run before the next step reads state. The intent the splash recorded is reused
 * unchanged to build MainActivity, so it carries the same component and extras. Native graphics
 * mode and the fixed landscape mdpi qualifiers give the decor a real size and real pixels to draw.
 */
package com.selnevel.idiom;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here, with Robolectric as its host: the package's launch intent opens the splash
 * screen, which starts the main screen. Prints the main screen's visible views and saves its picture
 * to target/main-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class, launch).setup().get();
        // Idling runs the work the splash posted; until it has run, no next activity may be
        // recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the queue, so it is read once and kept.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash started " + next.getComponent().getClassName() + (splash.isFinishing() ? ", splash finished" : ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // mSplashDialog is static on MainActivity and is read only after the looper has drained.
        System.out.println("splash dialog showing over it: " + MainActivity.mSplashDialog.isShowing());
        View decor = main.getWindow().getDecorView();
        print(decor, "");
        // The bitmap takes the size of the laid-out decor; createBitmap throws if the width or
        // height is zero, so this relies on layout having run during setup().
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws
        // FileNotFoundException if the target folder does not exist.
        File out = new File("target/main-screen.png");
        FileOutputStream fos = new FileOutputStream(out);
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /**
     * Prints one line for each visible view, indented two spaces per level of depth. A view that
     * is not VISIBLE is skipped along with its whole subtree, even if its children are set
     * visible.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with View.NO_ID (-1) or id 0 get no id label.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A line reads, for example, TextView #title "Hi" [0,24 640x48]: left and top are relative
        // to the parent, followed by the size in pixels.
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
