/*
 * Calls the static JSBridge methods the way game script would, after MainActivity has been started
 * through MainActivityTest.start. The tests then check the effect on the splash dialog, the
 * replies sent back to the game, the analytics events caught by ShadowMobclickAgent, and the
 * restart through killSelfService. A reply is read as the last entry of the ConchJNI log, and
 * splash changes are checked only after the main looper has been idled. The shadow's event lists
 * are static, so they are cleared before each test to keep earlier tests from leaking into the
 * counts.
 */
package com.selnevel.idiom;

import static com.selnevel.idiom.MainActivityTest.last;
import static com.selnevel.idiom.MainActivityTest.logs;
import static com.selnevel.idiom.MainActivityTest.start;
import static com.selnevel.idiom.MainActivityTest.toGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrerel.chengyu.zjgt.R;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class JSBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearEvents() {
        ShadowMobclickAgent.events.clear();
        ShadowMobclickAgent.values.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the extras MainActivity would receive for a signed-in user; monthly is stored as a
     * byte, and the login reply shows it as the number 1.
     */
    private static Bundle user(String userId, int monthly) {
        Bundle extras = new Bundle();
        extras.putString("userId", userId);
        extras.putByte("monthly", (byte) monthly);
        return extras;
    }

    @Test
    public void splashCallsControlTheSplashDialog() throws Exception {
        start(null);
        SplashDialog splash = MainActivity.mSplashDialog;
        TextView tips = splash.findViewById(R.id.tipsView);
        assertTrue(splash.isShowing());
        // The dialog is still showing right after the call; it is hidden only once the looper has
        // been idled.
        JSBridge.hideSplash();
        idle();
        assertFalse(splash.isShowing());
        JSBridge.showSplash();
        // Two tips are set, and the check accepts either one, so the test does not depend on which
        // tip is picked.
        JSBridge.setTips(new JSONArray("[\"a\",\"b\"]"));
        // Progress 42.7 shows as 42: the fractional part is dropped.
        JSBridge.loading(42.7);
        JSBridge.bgColor("#112233");
        JSBridge.setFontColor("#ff0000");
        idle();
        assertTrue(splash.isShowing());
        assertTrue(Arrays.asList("a", "b").contains(tips.getText().toString()));
        assertEquals(42, ((ProgressBar) splash.findViewById(R.id.bar)).getProgress());
        assertEquals(0xff112233, ((ColorDrawable) splash.findViewById(R.id.layout).getBackground()).getColor());
        assertEquals(0xffff0000, tips.getCurrentTextColor());
        // The three-digit forms leave the earlier colours in place, as the next checks show.
        JSBridge.bgColor("#123");
        JSBridge.setFontColor("#f00");
        idle();
        assertEquals(0xff112233, ((ColorDrawable) splash.findViewById(R.id.layout).getBackground()).getColor());
        assertEquals(0xffff0000, tips.getCurrentTextColor());
        // Passes whether the tips end up INVISIBLE or GONE.
        JSBridge.showTextInfo(false);
        idle();
        assertTrue(tips.getVisibility() != View.VISIBLE);
    }

    @Test
    public void loginAnswersWithTheForwardedUser() throws Exception {
        // The user from the extras is echoed in the reply: result 0, userId "u1", monthly 1.
        start(user("u1", 1));
        JSBridge.login("{}");
        assertEquals("RunJS loginResult('{\"result\":0,\"userId\":\"u1\",\"monthly\":1}')", last(toGame()));
    }

    @Test
    public void loginFailsWithoutUserOrWithBadJson() {
        start(null);
        // With no user in the intent the reply has result -1; input that is not JSON gives result
        // -1 with desc "fail".
        JSBridge.login("{}");
        assertTrue(last(toGame()).startsWith("RunJS loginResult('{\"result\":-1"));
        JSBridge.login("not json");
        assertEquals("RunJS loginResult('{\"result\":-1,\"desc\":\"fail\"}')", last(toGame()));
    }

    @Test
    public void rechargeReportsTheBillingAnswer() {
        start(null);
        // Valid goods and price get result 1 with desc "unpaid".
        JSBridge.recharge("{\"goods\":\"g1\",\"price\":6}");
        assertEquals("RunJS payResult('{\"result\":1,\"desc\":\"unpaid\"}')", last(toGame()));
        JSBridge.recharge("not json");
        assertEquals("RunJS payResult('{\"result\":-1,\"desc\":\"fail\"}')", last(toGame()));
    }

    @Test
    public void writeLogSendsAnEventOfStrings() {
        start(null);
        // Every value in the event becomes a string: the number 3 turns into "3", and the nested
        // object turns into its JSON text.
        JSBridge.writeLog("lv_up", "{\"lv\":3,\"o\":{\"a\":1}}");
        assertEquals(Arrays.asList("lv_up"), ShadowMobclickAgent.events);
        assertEquals("3", ShadowMobclickAgent.values.get(0).get("lv"));
        assertEquals("{\"a\":1}", ShadowMobclickAgent.values.get(0).get("o"));

        // Info that is not JSON sends no event; it is logged under the tag "JSBridge writeLog"
        // with the event id and the raw info instead.
        JSBridge.writeLog("lv_up", "not json");
        assertEquals(1, ShadowMobclickAgent.events.size());
        assertEquals("eventId:lv_up--- info:not json", last(logs("JSBridge writeLog")));
    }

    @Test
    public void restartAppRestartsThroughKillSelfService() {
        MainActivity main = start(null).get();
        // restartAPP starts killSelfService with a 100 ms delay, the package name, the url and the
        // game type, then finishes the activity and kills its own process.
        JSBridge.restartAPP("http://127.0.0.1/g2", 5);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(killSelfService.class.getName(), service.getComponent().getClassName());
        assertEquals(100L, service.getLongExtra("Delayed", 0));
        assertEquals(app.getPackageName(), service.getStringExtra("PackageName"));
        assertEquals("http://127.0.0.1/g2", service.getStringExtra("url"));
        assertEquals(5, service.getIntExtra("gametype", 0));
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        Intent launch = restartedWith(service);
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), launch.getComponent());
        assertEquals("http://127.0.0.1/g2", launch.getStringExtra("url"));
        assertEquals(5, launch.getIntExtra("gametype", 0));

        // Without a url the relaunch carries no url but still carries the game type.
        service.removeExtra("url");
        launch = restartedWith(service);
        assertNull(launch.getStringExtra("url"));
        assertEquals(5, launch.getIntExtra("gametype", 0));

        killSelfService killSelf = Robolectric.buildService(killSelfService.class).create().get();
        // START_REDELIVER_INTENT means the system redelivers this intent if the service is killed
        // before it finishes.
        assertEquals(Service.START_REDELIVER_INTENT, killSelf.onStartCommand(service, 0, 2));
    }

    /**
     * Runs the service on the given intent. Right after idling nothing has started yet; after 100
     * ms more, matching the Delayed extra, the launch activity has started, and its intent is
     * returned.
     */
    private Intent restartedWith(Intent intent) {
        Robolectric.buildService(killSelfService.class, intent).create().startCommand(0, 1);
        idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(app).getNextStartedActivity();
    }
}
