/*
 * Robolectric tests of AppSplashActivity, which launch it through the package's own launch intent
 * and then check what it started, toasted or drew. launch() is the single entry path: it drives
 * the activity through setup() and idles the main looper, so posted work runs before any
 * assertion. metaData() exposes the installed package's meta-data bundle, so a test can add or
 * remove keys before launching and push the splash down a different branch. Results are read from
 * the activity shadow's record of started activities and from the latest toast.
 */
package com.selnevel.idiom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.umeng.commonsdk.UMConfigure;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private Bundle metaData() {
        // Changes to this bundle must be made before launch(), since the activity reads its
        // meta-data while it starts.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private AppSplashActivity launch(Intent intent) {
        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class, intent).setup().get();
        // setup() takes the activity to resumed; idling then runs the main-looper tasks that are
        // already due.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void forwardsTheLaunchExtrasToTheGameActivity() {
        // monthly is put as a byte, so the test reads it back with getByteExtra; a typed getter of
        // another width would return the default.
        Intent intent = launchIntent().putExtra("userId", "u1").putExtra("monthly", (byte) 1)
                .putExtra("url", "http://127.0.0.1/g").putExtra("gametype", 7).putExtra("yjGameUrl", "y");
        AppSplashActivity splash = launch(intent);
        assertTrue(UMConfigure.getInitStatus());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u1", next.getStringExtra("userId"));
        assertEquals(1, next.getByteExtra("monthly", (byte) 0));
        assertEquals("http://127.0.0.1/g", next.getStringExtra("url"));
        assertEquals(7, next.getIntExtra("gametype", 0));
        assertEquals("y", next.getStringExtra("yjGameUrl"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutExtrasMonthlyIs0AndGametype100() {
        Intent next = shadowOf(launch(launchIntent())).getNextStartedActivity();
        assertNull(next.getStringExtra("userId"));
        // The default passed is 9, so a 0 result shows that the splash put 0 in the intent rather
        // than leaving the extra out.
        assertEquals(0, next.getByteExtra("monthly", (byte) 9));
        assertEquals(100, next.getIntExtra("gametype", 0));
    }

    @Test
    public void withoutTheMetaDataItToastsAndStays() {
        // With the key removed, the splash toasts the missing name, starts nothing and stays open.
        metaData().remove("Game_Main_Activity_Name");
        AppSplashActivity splash = launch(launchIntent());
        assertEquals("未添加Game_Main_Activity_Name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void haixinChannelShowsItsImageForASecond() throws Exception {
        // This channel id chooses the branch that draws an image before starting the game.
        metaData().putString("SPACE_CHANNEL_ID", "space_tv_ott_haixin");
        long start = System.currentTimeMillis();
        AppSplashActivity splash = launch(launchIntent());
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0).getBackground() instanceof BitmapDrawable);
        // The game may only be seen started once a second has passed since the launch.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The start arrives only after a delay, so the loop polls every 100 ms and idles the
        // looper each time; it gives up after 5 s.
        while (next == null && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertNotNull(next);
    }

    @Test
    public void signatureMD5IsTheUpperCaseDigest() throws Exception {
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", AppSplashActivity.signatureMD5(null));
        // 0xff becomes the byte -1, so the case covers a negative byte, which %02X still prints as
        // FF.
        byte[] bytes = {1, 2, 3, (byte) 0xff};
        StringBuilder expected = new StringBuilder();
        // The expected string is built independently: the platform MD5 of the signature bytes,
        // written as two upper-case hex digits per byte.
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            expected.append(String.format("%02X", b));
        }
        assertEquals(expected.toString(), AppSplashActivity.signatureMD5(new Signature[]{new Signature(bytes)}));
    }
}
