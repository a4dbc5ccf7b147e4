/*
 * Robolectric tests of the update package against a TestServer. The APK update POSTs a JSON check
 * and, for a newer version, downloads the APK in two ranged parts and opens the installer, or
 * shows a dialog when asked to. A zip resource is downloaded and unpacked into files/assets, with
 * an alert on failure. The working config file comes from assets or the server, whichever is
 * newer. Version comparison is also covered.
 */
package com.elrerel.update;

import static com.elrerel.TestServer.settle;
import static com.elrerel.TestServer.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrerel.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;
    private Activity activity;
    /**
     * Filled from a fixed seed so the bytes are the same on every run; random content shows up a
     * part written at the wrong offset.
     */
    private final byte[] apk = new byte[5000];

    @Before
    public void setUp() throws Exception {
        new Random(1).nextBytes(apk);
        server = new TestServer().answer("/chengyu.apk", 200, apk);
        // setup() takes the activity through create, start and resume so it can show dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Scripts the /check reply with the given resultCode and newVersion, and a downUrl on the same
     * server, then returns the check URL.
     */
    private String check(int resultCode, String newVersion, String downPath) throws Exception {
        JSONObject content = new JSONObject().put("newVersion", newVersion).put("downUrl", server.url(downPath));
        server.answer("/check", 200, new JSONObject().put("resultCode", resultCode).put("resultDesc", "ok")
                .put("content", content).toString());
        return server.url("/check");
    }

    private Intent waitForInstall() throws Exception {
        // The install intent is started from the main looper, so waitUntil idles it until an
        // activity start is recorded.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertInstalls(Intent install) throws Exception {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        // The saved name joins the module name without .apk, _v and the server version:
        // chengyu.apk at 2.4.0 becomes chengyu_v2.4.0.apk.
        assertEquals("chengyu_v2.4.0.apk", file.getName());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void updateApkDownloadsTheNewerApkInTwoPartsAndInstallsIt() throws Exception {
        // false means no dialog, so check, download and install run straight through.
        new UpdateApk().updateApk(activity, false, "chengyu.apk", "2.3.0", check(10000, "2.4.0", "/chengyu.apk"));
        assertInstalls(waitForInstall());
        JSONObject body = new JSONObject(server.posted.get(0));
        assertEquals("chengyu.apk", body.getString("modulesName"));
        assertEquals("2.3.0", body.getString("modulesVersion"));
        // 5000 bytes come in two parts: 0-2499, then 2500-5000, whose end TestServer clamps to
        // 4999.
        assertTrue(server.requests.contains("GET /chengyu.apk bytes=0-2499"));
        assertTrue(server.requests.contains("GET /chengyu.apk bytes=2500-5000"));
    }

    @Test
    public void updateApkWithUiShowsTheUpdateDialog() throws Exception {
        new UpdateApk().updateApk(activity, true, "chengyu.apk", "2.3.0", check(10000, "2.4.0", "/chengyu.apk"));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the server version and two buttons, and no install may start while it
        // waits for a choice.
        assertEquals("版本号：2.4.0", ((TextView) dialog.findViewById(R.id.title_version)).getText().toString());
        assertEquals("确定升级", ((Button) dialog.findViewById(R.id.positiveButton)).getText().toString());
        assertEquals("取消升级", ((Button) dialog.findViewById(R.id.negativeButton)).getText().toString());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void noUpdateWhenRefusedOrNotNewerOrTheDownloadFails() throws Exception {
        // Three cases that must not install: a 10001 result, a server version equal to the local
        // one, and a download that gets 500 from /broken.apk.
        String[][] cases = {{"10001", "2.4.0", "/chengyu.apk"}, {"10000", "2.3.0", "/chengyu.apk"}, {"10000", "2.4.0", "/broken.apk"}};
        server.answer("/broken.apk", 500, "error");
        for (String[] c : cases) {
            server.requests.clear();
            new UpdateApk().updateApk(activity, false, "chengyu.apk", "2.3.0", check(Integer.parseInt(c[0]), c[1], c[2]));
            // Waiting for the first request and then letting a second pass gives any download or
            // install time to show up before the checks.
            waitUntil(() -> !server.requests.isEmpty());
            settle(1000);
            assertNull(shadowOf(app).peekNextStartedActivity());
            for (String request : server.requests) {
                // No case may fetch /chengyu.apk.
                assertTrue(request, !request.startsWith("GET /chengyu.apk"));
            }
        }
    }

    @Test
    public void setParamsRunsTheUpdateByName() throws Exception {
        String url = check(10000, "2.4.0", "/chengyu.apk");
        // An unknown method name gives null and starts nothing, so the server sees no request
        // within 300 ms.
        assertNull(UpdateManager.setParams("noSuchMethod", activity, "chengyu.apk", "2.3.0", url));
        settle(300);
        assertTrue(server.requests.isEmpty());

        UpdateManager.setParams("updateApk", activity, "chengyu.apk", "2.3.0", url);
        assertInstalls(waitForInstall());

        // showUpdateApkDailog runs the same check but ends in the dialog instead of an install.
        UpdateManager.setParams("showUpdateApkDailog", activity, "chengyu.apk", "2.3.0", url);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void versionsCompareNumberByNumber() {
        assertTrue(VersionManagementUtil.compareVersion("1.0.10", "1.0.9") > 0);
        // A missing third part counts as 0, so 2.3 is older than 2.3.1.
        assertTrue(VersionManagementUtil.compareVersion("2.3", "2.3.1") < 0);
        assertEquals(0, VersionManagementUtil.compareVersion("2.3.0", "2.3.0"));
    }

    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // Arguments alternate entry name and text: ("a.txt", "A") makes one entry a.txt holding A.
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
            zip.write(namesAndTexts[i + 1].getBytes());
        }
        zip.close();
        return bytes.toByteArray();
    }

    @Test
    public void downFileUnpacksTheZipIntoFilesAssets() throws Exception {
        byte[] archive = zip("a.txt", "A", "dir/b.txt", "B");
        server.answer("/res.zip", 200, archive);
        File assets = new File(app.getFilesDir(), "assets");
        assets.mkdirs();
        // old.txt has to be gone after a good unpack, which shows the assets folder is emptied
        // first.
        Files.write(new File(assets, "old.txt").toPath(), "old".getBytes());
        final List<Integer> progress = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                progress.add(msg.what);
            }
        };
        // downFileIsOver is static and stays false after a failed download, so it is cleared
        // before each run.
        UpdateManager.downFileIsOver = false;
        UpdateManager.downFile(activity, server.url("/res.zip"), app.getFilesDir().getPath(), "res.zip", "res.tmp", handler);
        // Polls up to 500 times every 20 ms until the download has queued work on the main looper,
        // and only then makes the server fail.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // With /res.zip answering 503 from now on, the download must end in an alert and leave
        // downFileIsOver false.
        server.answer("/res.zip", 503, "busy");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(UpdateManager.downFileIsOver);

        server.answer("/res.zip", 200, archive);
        UpdateManager.downFile(activity, server.url("/res.zip"), app.getFilesDir().getPath(), "res.zip", "res.tmp", handler);
        // With the good archive answered again, a fresh downFile is expected to finish and set the
        // flag.
        waitUntil(() -> UpdateManager.downFileIsOver);
        assertEquals("A", new String(Files.readAllBytes(new File(assets, "a.txt").toPath())));
        assertEquals("B", new String(Files.readAllBytes(new File(assets, "dir/b.txt").toPath())));
        // Unpacking replaces the folder's old content, the downloaded zip is removed, and the
        // handler receives 100 as a message what.
        assertTrue(!new File(assets, "old.txt").exists());
        assertTrue(!new File(app.getFilesDir(), "res.zip").exists());
        assertTrue(progress.contains(100));
    }

    @Test
    public void downFileOfAMissingOrBrokenZipAlertsAndFinishes() throws Exception {
        // A 200 reply whose body isn't a zip must fail like a missing file.
        server.answer("/broken.zip", 200, "not a zip");
        UpdateManager.downFileIsOver = false;
        UpdateManager.downFile(activity, server.url("/broken.zip"), app.getFilesDir().getPath(), "res.zip", "res.tmp", new Handler());
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(UpdateManager.downFileIsOver);

        final AlertDialog broken = ShadowAlertDialog.getLatestAlertDialog();
        UpdateManager.downFile(activity, server.url("/missing.zip"), app.getFilesDir().getPath(), "res.zip", "res.tmp", new Handler());
        // The wait compares against the previous alert, so it ends only when the 404 run raises a
        // new one.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != broken);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("加载数据失败！", shadowOf(alert).getMessage().toString());
        // The positive button finishes the activity; idle runs the click's work on the main
        // looper.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private String workConfig() throws Exception {
        File file = new File(app.getFilesDir(), "configs/config.ini");
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
    }

    @Test
    public void configUpdateTakesTheNewestOfAssetsAndServer() throws Exception {
        String asset = new String(readAsset("config.ini"));
        // With a 10001 reply and no local copy, the asset config is copied to
        // files/configs/config.ini before updateFile returns, and the check request follows in the
        // background.
        new UpdateConfigFileMamnager(activity, check(10001, "", "/none"), "config.ini", "config.ini").updateFile();
        assertEquals(asset, workConfig());
        waitUntil(() -> !server.requests.isEmpty());

        // The local copy is 1.0.2 and the server has 1.0.3, so the server file should replace it.
        Files.write(new File(app.getFilesDir(), "configs/config.ini").toPath(), "Version=1.0.2\n".getBytes());
        server.answer("/config.ini", 200, "Version=1.0.3\nurlHost=http://127.0.0.1/\n");
        new UpdateConfigFileMamnager(activity, check(10000, "1.0.3", "/config.ini"), "config.ini", "config.ini").updateFile();
        waitUntil(() -> {
            try {
                return workConfig().contains("Version=1.0.3");
            } catch (Exception e) {
                return false;
            }
        });
        // The second POST, from this updater, reports the local copy's version 1.0.2 as
        // modulesVersion.
        assertEquals("1.0.2", new JSONObject(server.posted.get(1)).getString("modulesVersion"));
    }

    private byte[] readAsset(String name) throws Exception {
        java.io.InputStream in = app.getAssets().open(name);
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }
}
