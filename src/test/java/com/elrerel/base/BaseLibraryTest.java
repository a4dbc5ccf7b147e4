/*
 * Robolectric tests for the base library: info lookups by method name, config parsing and
 * channel-based URLs, HTTP requests that report through a main-looper Handler, proxy routing,
 * reflection helpers, key=value readers, loggers and screen scaling. A TestServer is started
 * before each test and closed after it. HttpBaseReq's static proxy switch is reset after each
 * test, so later tests connect directly.
 */
package com.elrerel.base;

import static com.elrerel.TestServer.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

import com.elrerel.TestServer;
import com.elrerel.base.uitools.LayoutUtils;
import com.elrerel.update.data.CheckMoludesVersion;
import com.elrerel.update.data.GetFileSize;
import com.elrerel.update.model.ModulesInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;
    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Looper recycles a Message once handleMessage returns, so a copy is kept; messages
            // holds them in arrival order.
            Message copy = new Message();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.close();
        // setIsProxy is static state; without this reset, requests in later tests would go to the
        // proxy that httpRequestsGoThroughTheProxy has already closed.
        HttpBaseReq.setIsProxy(false);
    }

    private Bundle metaData() {
        // Gives the package's live metaData bundle, so removing a key here changes what
        // AppInfoUtils reads later in the same test.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void appInfoUtilsAnswersByName() {
        // setParams picks the AppInfoUtils method by name and calls it with the remaining
        // arguments; the expected values are those of the package under test.
        assertEquals("成语闯关", AppInfoUtils.setParams("getAppName", app));
        assertEquals("com.elrerel.chengyu.zjgt", AppInfoUtils.setParams("getPackageName", app));
        assertEquals("2.3.0", AppInfoUtils.setParams("getVersionName", app));
        assertEquals("space_tv_dx_phone", AppInfoUtils.setParams("getChannelId", app));
        // With an extra argument, getChannelId reads that meta-data key instead of the channel
        // key.
        assertEquals("com.selnevel.idiom.MainActivity", AppInfoUtils.setParams("getChannelId", app, "Game_Main_Activity_Name"));
        // The channel id is split on underscores into its parts.
        assertArrayEquals(new String[]{"space", "tv", "dx", "phone"}, AppInfoUtils.getChannelIdElemnts(app));
        assertEquals(0, AppInfoUtils.getMetaDataInt(app, "NO_SUCH_KEY"));
        // An unknown method name and an argument count with no matching method both give null.
        assertNull(AppInfoUtils.setParams("noSuchMethod", app));
        assertNull(AppInfoUtils.setParams("getChannelId", app, "a", "b"));
        // Once SPACE_CHANNEL_ID is gone, the split gives null rather than an empty array.
        metaData().remove("SPACE_CHANNEL_ID");
        assertNull(AppInfoUtils.getChannelIdElemnts(app));
    }

    @Test
    public void deviceInfoUtilsReadsTheDevice() throws Exception {
        assertEquals(Build.VERSION.RELEASE, DeviceInfoUtils.setParams("getSysVersion"));
        assertEquals(Build.BRAND + "-" + Build.MODEL, DeviceInfoUtils.setParams("getDeviceUa"));
        assertNull(DeviceInfoUtils.setParams("noSuchMethod"));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setInetAddress(InetAddress.getByName("192.168.1.23"));
        assertEquals("192.168.1.23", DeviceInfoUtils.getWifiIp(app));
        assertEquals("AABBCCDDEEFF", DeviceInfoUtils.MacCutColon("AA:BB:CC:DD:EE:FF"));
        File mac = new File(app.getFilesDir(), "address");
        Files.write(mac.toPath(), "aa:bb:cc:dd:ee:ff\n".getBytes());
        // The first line is expected back in upper case without its newline, and a missing file
        // gives an empty string.
        assertEquals("AA:BB:CC:DD:EE:FF", DeviceInfoUtils.readMacAddressFile(mac.getPath()));
        assertEquals("", DeviceInfoUtils.readMacAddressFile(new File(app.getFilesDir(), "none").getPath()));
        int[] px = DeviceInfoUtils.getScreenPx(app);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, px[0]);
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, px[1]);
    }

    private void writeConfig(String text) throws Exception {
        File dir = new File(app.getFilesDir(), "configs");
        dir.mkdirs();
        Files.write(new File(dir, "config.ini").toPath(), text.getBytes());
        // Configs.pp is reset so the next setTvStoreUrl call works from the text just written.
        Configs.pp = null;
    }

    @Test
    public void configsReadTheConfigFile() throws Exception {
        writeConfig("urlHost=http://127.0.0.1:8080/\ntvrecieveprot=1900\nmodulesupdateurl=update\n"
                + "tvStoreUrl=hall/index.html\nisProxy=TRUE\nVersion=1.0.4\n");
        Configs.setTvStoreUrl(app);
        // Relative entries are joined to urlHost: modulesupdateurl=update yields the update URL
        // and tvStoreUrl yields the store URL; isProxy=TRUE counts as true.
        assertEquals("http://127.0.0.1:8080/update", Configs.MODULES_UPDATE_URL);
        assertEquals("http://127.0.0.1:8080/hall/index.html", Configs.tvStoreUrl);
        assertEquals(1900, Configs.TV_RECIEVE_MSG_PORT);
        assertTrue(Configs.isProxy);
        assertEquals("1.0.4", Configs.configFileVersion);

        writeConfig("urlHost=http://127.0.0.1:8080/\ntvStoreUrl=http://127.0.0.1:9/hall\nisProxy=no\n");
        Configs.setTvStoreUrl(app);
        // A tvStoreUrl that already starts with http is kept whole, and isProxy=no gives false.
        assertEquals("http://127.0.0.1:9/hall", Configs.tvStoreUrl);
        assertFalse(Configs.isProxy);

        File file = new File(app.getFilesDir(), "configs/config.ini");
        file.delete();
        Configs.pp = null;
        // With the file deleted the call must not throw, and once the file is written again the
        // next call picks up its Version even though pp was not reset.
        Configs.setTvStoreUrl(app);
        Files.write(file.toPath(), "Version=1.0.5\n".getBytes());
        Configs.setTvStoreUrl(app);
        assertEquals("1.0.5", Configs.configFileVersion);
    }

    @Test
    public void configsTakeTheStoreUrlFromTheChannel() {
        // The store URL follows the channel parts. An ott channel gets a URL carrying the whole
        // channel id, and a five-part dx channel ending in test gets a test path. dx zhejiang and
        // a three-part dx channel get the same address, which also sets MODULES_UPDATE_URL and
        // turns phoneEnableRomote off.
        Configs.setTvStoreUrl(new String[]{"space", "tv", "ott", "ali"});
        assertEquals("http://tv.vendor.example/lolipop/bbt/index.html?channelId=space_tv_ott_ali", Configs.tvStoreUrl);
        Configs.setTvStoreUrl(new String[]{"space", "tv", "dx", "phone", "test"});
        assertEquals("http://tv.vendor.example/lolitest/dx_phone/bin/", Configs.tvStoreUrl);
        Configs.setTvStoreUrl(new String[]{"space", "tv", "dx", "zhejiang"});
        assertEquals("http://203.0.113.20:9091/lolipop/zjdx0515_v1/", Configs.tvStoreUrl);
        assertEquals("http://203.0.113.20:9091/lolipop/zjdx0515_v1/modulesupdate/modulesvers.php", Configs.MODULES_UPDATE_URL);
        assertFalse(Configs.phoneEnableRomote);
        Configs.setTvStoreUrl(new String[]{"space", "tv", "dx"});
        assertEquals("http://203.0.113.20:9091/lolipop/zjdx0515_v1/", Configs.tvStoreUrl);
    }

    private Message waitForMessage() throws Exception {
        // Replies are delivered on the main looper, so waitUntil has to idle it; remove(0) takes
        // the oldest message.
        waitUntil(() -> !messages.isEmpty());
        return messages.remove(0);
    }

    @Test
    public void httpRequestsReportTheirResults() throws Exception {
        ModulesInfo info = new ModulesInfo();
        info.setModuleName("chengyu.apk");
        info.setLocalVersion("2.3.0");
        // resultCode 10000 is expected to report what 111 and store newVersion on info, and 10001
        // to report 112.
        server.answer("/check", 200, "{\"resultCode\":10000,\"resultDesc\":\"ok\",\"content\":{\"newVersion\":\"2.4.0\",\"downUrl\":\"u\"}}");
        new CheckMoludesVersion(app, info).execute(server.url("/check"), handler);
        assertEquals(111, waitForMessage().what);
        // The check is POSTed as JSON whose protocol field names the call.
        assertEquals("CheckMolude", new JSONObject(server.posted.get(0)).getString("protocol"));
        assertEquals("2.4.0", info.getServerVersion());

        server.answer("/check", 200, "{\"resultCode\":10001,\"resultDesc\":\"no\"}");
        new CheckMoludesVersion(app, info).execute(server.url("/check"), handler);
        assertEquals(112, waitForMessage().what);

        server.answer("/file", 200, new byte[1234]);
        new GetFileSize().executeGetFileSize(server.url("/file"), handler);
        Message size = waitForMessage();
        assertEquals(105, size.what);
        // GetFileSize reports the length as JSON text in msg.obj: a 1234-byte body gives a
        // Content-Length of 1234.
        assertEquals(1234, new JSONObject((String) size.obj).getLong("Content-Length"));

        server.answer("/get", 200, "got");
        // Overriding prepareHttpRequestParams shows that executeGet appends those parameters as
        // the query string.
        HttpBaseReq get = new GetFileSize() {
            @Override
            public String prepareHttpRequestParams() {
                return "a=1&b=2";
            }
        };
        get.executeGet(server.url("/get"), handler);
        Message got = waitForMessage();
        assertEquals(105, got.what);
        assertEquals("got", got.obj);
        assertTrue(server.requests.contains("GET /get?a=1&b=2"));

        // A non-200 status also ends in 112 and leaves that status, here 503, in the static
        // errorCode.
        server.answer("/check", 503, "busy");
        new CheckMoludesVersion(app, info).execute(server.url("/check"), handler);
        assertEquals(112, waitForMessage().what);
        assertEquals(503, HttpBaseReq.errorCode);

        // replice swaps the host for a fixed address and keeps the scheme and path.
        assertEquals("https://203.0.113.10/check", HttpBaseReq.replice("https://updates.invalid/check"));
    }

    @Test
    public void httpRequestsGoThroughTheProxy() throws Exception {
        // A second TestServer acts as the proxy, so its log shows exactly what was sent through
        // it.
        TestServer proxy = new TestServer().answer("/file", 200, new byte[77]);
        try {
            HttpBaseReq.setIsProxy(true);
            HttpBaseReq.setProxy_ip("127.0.0.1");
            HttpBaseReq.setProxy_port(proxy.port());
            new GetFileSize().executeGetFileSize(server.url("/file"), handler);
            Message size = waitForMessage();
            assertEquals(105, size.what);
            assertEquals(77, new JSONObject((String) size.obj).getLong("Content-Length"));
            // A request sent through a proxy carries the absolute target URL, which is why the
            // proxy logs GET with the full URL.
            assertEquals("GET " + server.url("/file"), proxy.requests.get(0));
            // The target logged nothing, so the 77 bytes can only have come from the proxy.
            assertTrue(server.requests.isEmpty());
        } finally {
            proxy.close();
        }
    }

    @Test
    public void pluginsAndReflection() {
        // Loading an unknown plugin gives null and must not leave a jar behind under modules.
        assertNull(DynamicLoad.loadModule(app, "nosuchplugin"));
        assertFalse(new File(app.getFilesDir(), "modules/nosuchplugin.jar").exists());
        // With an empty module name invoke uses the app's own classes, and an unknown module name
        // gives null.
        assertEquals(app.getPackageName(), ReflectUtil.invoke("", "com.elrerel.base.AppInfoUtils", "getPackageName", app));
        assertNull(ReflectUtil.invoke("nosuchmodule", "com.elrerel.base.AppInfoUtils", "getPackageName", app));
        // getField reads a static field by name and gives an empty string when there is no such
        // field.
        assertEquals("configs/", ReflectUtil.getField("com.elrerel.base.Configs", "CONFIGS_FILES_DIR_NAME"));
        assertEquals("", ReflectUtil.getField("com.elrerel.base.Configs", "noSuchField"));
    }

    @Test
    public void readAccetsReadsKeysFromFilesAndAssets() throws Exception {
        File file = new File(app.getFilesDir(), "p.ini");
        Files.write(file.toPath(), "key=value\n".getBytes());
        // A missing key gives null but a missing file gives an empty string, for files and assets
        // alike.
        assertEquals("value", ReadAccets.getParamsFromFile(app, file.getPath(), "key"));
        assertNull(ReadAccets.getParamsFromFile(app, file.getPath(), "other"));
        assertEquals("", ReadAccets.getParamsFromFile(app, file.getPath() + ".none", "key"));
        assertEquals("0", ReadAccets.getParamsFromAssets(app, "config.ini", "IsHandleUpdateAPK"));
        assertNull(ReadAccets.getParamsFromAssets(app, "config.ini", "other"));
        assertEquals("", ReadAccets.getParamsFromAssets(app, "none.ini", "key"));
    }

    @Test
    public void loggersWriteWithTagAndPrefix() {
        // Logger2 logs under the tag Log and puts the name given to createLogger in front of each
        // message; Logger keeps the caller's tag and text unchanged.
        Logger2.createLogger("Foo").i("msg");
        assertEquals("Foomsg", ShadowLog.getLogsForTag("Log").get(0).msg);
        Logger.w("T", "m");
        assertEquals("m", ShadowLog.getLogsForTag("T").get(0).msg);
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void layoutUtilsScalesTheDesignToTheScreen() {
        // The qualifiers give a 1280x720 screen at mdpi, one pixel per dp.
        LayoutUtils layout = new LayoutUtils(app);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
        // Arguments are edges in a 1920x1080 design, scaled by 2/3: left 300 becomes 200 and top
        // 150 becomes 100. The right margin is 1280 - 900*2/3 = 680 and the bottom margin is 720 -
        // 600*2/3 = 320.
        layout.setRelativeLayoutMargins(params, 300, 150, 900, 600);
        assertEquals(200, params.leftMargin);
        assertEquals(100, params.topMargin);
        assertEquals(680, params.rightMargin);
        assertEquals(320, params.bottomMargin);

        // At 1280x800 the expected scale is still 2/3, the smaller of 1280/1920 and 800/1080. The
        // 80 spare pixels (800 - 720) are split as 40 above and 40 below.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
        layout = new LayoutUtils(app);
        layout.setRelativeLayoutMargins(params, 0, 0, 1920, 1080);
        assertEquals(0, params.leftMargin);
        assertEquals(40, params.topMargin);
        assertEquals(0, params.rightMargin);
        assertEquals(40, params.bottomMargin);
    }
}
