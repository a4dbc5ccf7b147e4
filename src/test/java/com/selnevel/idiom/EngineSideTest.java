/*
 * Checks the classes that sit beside the game engine: how SpaceConch5 forwards keys and lifecycle
 * calls, the boom menu in ThreeDAnimationActivity, and the application's test device info. What
 * SpaceConch5 passes on is read back from the ConchJNI log through MainActivityTest.toGame. Screen
 * orientation is set for each test through Robolectric qualifiers.
 */
package com.selnevel.idiom;

import static com.selnevel.idiom.MainActivityTest.toGame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;

import com.elrerel.chengyu.zjgt.R;
import com.nightonke.ThreeDAnimationActivity;
import com.nightonke.boommenu.BoomMenuButton;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EngineSideTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void spaceConch5KeysAndLifecycleReachTheGame() {
        // Built directly on the application, with no activity around it.
        SpaceConch5 conch = new SpaceConch5(app);
        // The landscape qualifiers on this test make it horizontal; the portrait test below checks
        // the opposite.
        assertTrue(conch.m_bHorizontalScreen);
        assertEquals("2.3.0", conch.m_appVersion);
        assertEquals(1, conch.m_appLocalVersion);

        // BACK is consumed on both down and up, and DPAD_UP returns false; the log still shows
        // that all three keys reached the engine.
        assertTrue(conch.onKey(null, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(conch.onKey(null, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(conch.onKey(null, KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        conch.onResume();
        conch.onPause();
        // Each key arrives as key code and action (BACK is 4, DPAD_UP is 19; ACTION_DOWN is 0,
        // ACTION_UP is 1), and resume and pause become JS calls, all in call order.
        assertEquals(Arrays.asList("handleKeyEvent 4 0", "handleKeyEvent 4 1", "handleKeyEvent 19 0",
                "RunJS window.onNativeResume('resume')", "RunJS window.onNativePause('pause')"), toGame());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void spaceConch5OnAPortraitScreenIsNotHorizontal() {
        assertFalse(new SpaceConch5(app).m_bHorizontalScreen);
    }

    @Test
    public void threeDAnimationThirdButtonToasts333() {
        ThreeDAnimationActivity activity = Robolectric.setupActivity(ThreeDAnimationActivity.class);
        BoomMenuButton bmb = activity.findViewById(R.id.bmb1);
        // The menu holds six buttons. It is opened by clicking bmb before child 2, the third
        // button, is clicked.
        assertEquals(6, bmb.getChildCount());
        bmb.performClick();
        bmb.getChildAt(2).performClick();
        assertEquals("333", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testDeviceInfoComesFromUmeng() {
        // A null context gives a two-element array of nulls, which equals new String[2]; a real
        // context gives the Umeng device id and MAC.
        assertArrayEquals(new String[2], SelneVelBrowserApplication.getTestDeviceInfo(null));
        assertArrayEquals(new String[]{DeviceConfig.getDeviceIdForGeneral(app), DeviceConfig.getMac(app)},
                SelneVelBrowserApplication.getTestDeviceInfo(app));
    }
}
