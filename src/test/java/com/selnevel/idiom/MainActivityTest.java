/*
 * Tests MainActivity's first-run notice, its boom menu, its hosting of the game engine and its
 * network check, each on a fresh activity from start(). The static helpers here are shared with
 * JSBridgeTest and EngineSideTest: toGame and logs read Robolectric's captured log by tag, start
 * builds the activity and drains the main looper, and last takes the latest entry. Analytics
 * events are caught by ShadowMobclickAgent and cleared before each test, because its lists are
 * static.
 */
package com.selnevel.idiom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrerel.chengyu.zjgt.R;
import com.nightonke.boommenu.BoomMenuButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class MainActivityTest {
    /**
     * Page that both notice web views are expected to load.
     */
    static final String NOTICE_URL = "http://203.0.113.10/test/chengyu/mobile/notice.html";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearEvents() {
        ShadowMobclickAgent.events.clear();
        ShadowMobclickAgent.values.clear();
    }

    /** What the game engine was told, from the ConchJNI stand-in's log. */
    static List<String> toGame() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConchJNI")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Same as toGame, but for any log tag; the messages come back in the order they were logged.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Optional extras are copied onto an explicit MainActivity intent. setup() runs create, start
     * and resume, and idling runs the posted start-up work. The controller is returned so a test
     * can drive later lifecycle steps.
     */
    static ActivityController<MainActivity> start(Bundle extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void firstRunShowsTheNoticeAndYesKeepsTheAnswer() {
        // No stored answer yet, so the notice is shown and the menu stays GONE.
        MainActivity main = start(null).get();
        View notice = main.findViewById(R.id.notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(NOTICE_URL, shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.bmb_main).getVisibility());

        main.findViewById(R.id.yes).performClick();
        // Yes stores true under the key notice_result, in preferences of the same name.
        assertTrue(app.getSharedPreferences("notice_result", Context.MODE_PRIVATE).getBoolean("notice_result", false));
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bmb_main).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noticeBtn).getVisibility());
    }

    @Test
    public void laterRunsShowTheMenuAndTheNoticeButtonOpensNotice2() {
        // commit() writes at once, so the answer is stored before the activity reads it on start.
        app.getSharedPreferences("notice_result", Context.MODE_PRIVATE).edit().putBoolean("notice_result", true).commit();
        MainActivity main = start(null).get();
        View noticeBtn = main.findViewById(R.id.noticeBtn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bmb_main).getVisibility());
        assertEquals(View.VISIBLE, noticeBtn.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.notice).getVisibility());

        noticeBtn.performClick();
        View notice2 = main.findViewById(R.id.notice2);
        assertEquals(View.VISIBLE, notice2.getVisibility());
        assertEquals(NOTICE_URL, shadowOf((WebView) main.findViewById(R.id.webView2)).getLastLoadedUrl());
        // While notice2 is open the button is INVISIBLE, not GONE; yes2 hides notice2 the same way
        // and shows the button again.
        assertEquals(View.INVISIBLE, noticeBtn.getVisibility());

        main.findViewById(R.id.yes2).performClick();
        assertEquals(View.INVISIBLE, notice2.getVisibility());
        assertEquals(View.VISIBLE, noticeBtn.getVisibility());
    }

    @Test
    public void hostsTheGameEngineThroughItsLifecycle() {
        ActivityController<MainActivity> controller = start(null);
        ViewGroup gameView = controller.get().findViewById(R.id.game_view);
        // The first child of game_view is a TextView whose text holds the home index.js address
        // with isnative=1.
        assertTrue(((TextView) gameView.getChildAt(0)).getText().toString()
                .contains("https://203.0.113.10/test/chengyu/mobile/home-alpha/index.js?isnative=1"));
        List<String> engine = logs("GameEngine");
        assertTrue(engine.contains("set_runtime_proxy " + RuntimeProxy.class.getName()));
        assertTrue(engine.contains("set_option localize=false"));
        assertTrue(engine.contains("init 3"));

        // The pause, resume, pause, stop, destroy sequence must produce the engine's onPause,
        // onResume and onDestory entries and the proxy's onCreated, onPause and onDestroy entries.
        controller.pause().resume().pause().stop().destroy();
        engine = logs("GameEngine");
        assertTrue(engine.contains("onPause") && engine.contains("onResume") && engine.contains("onDestory"));
        List<String> proxy = logs("RuntimeProxy");
        assertTrue(proxy.contains("onCreated") && proxy.contains("onPause") && proxy.contains("onDestroy"));
    }

    @Test
    public void boomMenuButtonsSendTheGameToItsPages() {
        MainActivity main = start(null).get();
        BoomMenuButton bmb = main.findViewById(R.id.bmb_main);
        // Child n sends page pages[n]: children 0 to 4 go to pages 1 to 5, and the sixth goes to
        // page 0.
        int[] pages = {1, 2, 3, 4, 5, 0};
        for (int n = 0; n < pages.length; n++) {
            // The menu is reopened on each pass, and each clicked button ends up GONE.
            bmb.performClick();
            View button = bmb.getChildAt(n);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            assertEquals("RunJS hdGlobalLocation(" + pages[n] + ")", last(toGame()));
            assertEquals(View.GONE, button.getVisibility());
        }
        // Each of the six clicks logs a game_page event, and the first carries game "zxmd".
        assertEquals(6, ShadowMobclickAgent.events.size());
        assertEquals("game_page", ShadowMobclickAgent.events.get(0));
        assertEquals("zxmd", ShadowMobclickAgent.values.get(0).get("game"));
    }

    @Test
    public void checkApkUpdateStartsTheEngineWhenOnline() {
        MainActivity main = start(null).get();
        LinearLayout gameView = main.findViewById(R.id.game_view);
        // Robolectric's default active network counts as online, so the engine view is added and
        // game_view grows from one child to two.
        main.checkApkUpdate(main);
        assertEquals(2, gameView.getChildCount());
    }

    @Test
    public void checkApkUpdateOfflineAsksToOpenTheNetworkSettings() {
        MainActivity main = start(null).get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the check see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.checkApkUpdate(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("连接失败，请检查网络或与开发商联系", shadowOf(dialog).getTitle().toString());
        // The positive button opens the wireless settings for a result and leaves the activity
        // running.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        assertFalse(main.isFinishing());

        main.checkApkUpdate(main);
        // The negative button finishes the activity, and game_view keeps its single child because
        // no engine was added.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals(1, gameViews(main));
    }

    private static int gameViews(MainActivity main) {
        return ((ViewGroup) main.findViewById(R.id.game_view)).getChildCount();
    }

    /**
     * Returns null for an empty list; otherwise returns the most recent entry.
     */
    static String last(List<String> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
