/*
 * Hosts the game engine view and a first-run notice in front of it. onCreate keeps the screen on
 * and loads act_main; init shows the splash, builds the runtime proxy and GameEngine plugin
 * against a remote game script, attaches the plugin view, and builds the boom menu, whose buttons
 * run JS navigation calls and log analytics events. checkNotice_result then reads a stored
 * boolean: until the user accepts, a notice panel with accept and decline buttons covers the
 * screen, and after acceptance the menu and a notice button that reopens the text in a second
 * panel are shown. Lifecycle callbacks forward to the plugin once isLoad is set, and to the proxy
 * unconditionally. checkApkUpdate loads config.ini, checks the network, and either runs the
 * auto-update flow or starts the engine.
 */
package com.selnevel.idiom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.SimpleCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.Util;
import com.elrerel.chengyu.zjgt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.browser.ConchJNI;
import layaair.game.config.config;

public class MainActivity extends Activity {
    /**
     * Request code passed to startActivityForResult when the network settings screen is opened
     * from the update check.
     */
    public static final int AR_CHECK_UPDATE = 0X1;
    /**
     * Static reference, created and shown in init before the engine starts.
     */
    public static SplashDialog mSplashDialog;

    /**
     * Created in initEngine; onPause, onResume and onDestroy call it without a null check, so they
     * rely on initEngine having run from onCreate.
     */
    public static IPluginRuntimeProxy mProxy = null;

    public static Activity mAct = null;
    private IPlugin mPlugin = null;


    /**
     * Set true only at the end of initEngine, after the plugin view is attached; the lifecycle
     * callbacks check it before touching mPlugin.
     */
    boolean isLoad = false;
    boolean isExit = false;

    /**
     * Preferences and editor are opened in checkNotice_result; the editor is later used by the
     * accept handler in initNotice.
     */
    private SharedPreferences pre = null;
    private SharedPreferences.Editor editor = null;
    private static final String SHARED_FILE = "notice_result";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置为长显示模式
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before init and checkNotice_result, which look up views that exist only in
        // act_main.
        setContentView(R.layout.act_main);
        init();
        // Runs after init, so the boom menu already has its buttons when this step makes it
        // visible.
        checkNotice_result();
    }

    private void checkNotice_result() {
        pre = getApplicationContext().getSharedPreferences(SHARED_FILE, Context.MODE_PRIVATE);
        editor = pre.edit();
        //获得pre中保存的数据
        boolean notice_result = pre.getBoolean("notice_result", false);
        if (notice_result) {
            BoomMenuButton bmb1 = (BoomMenuButton) findViewById(R.id.bmb_main);
            bmb1.setVisibility(View.VISIBLE);
            // The notice button hides itself while the second panel is open; the yes2 handler in
            // initNotice2 shows it again.
            final LinearLayout noticeBtn = (LinearLayout) findViewById(R.id.noticeBtn);
            noticeBtn.setVisibility(View.VISIBLE);
            noticeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeBtn.setVisibility(View.INVISIBLE);
                    initNotice2();
                }
            });
        } else {
            initNotice();
        }
    }

    /**
     * Loads the notice page into the first WebView, wires accept and decline, and shows the panel
     * last, so the user sees it only once it is ready.
     */
    private void initNotice() {
        final RelativeLayout noticeLL = (RelativeLayout) findViewById(R.id.notice);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl("http://203.0.113.10/test/chengyu/mobile/notice.html");
        // Loading the url in the same view and returning true keeps link clicks inside this
        // WebView instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        Button yes = (Button) findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is on disk before the panel closes; the
                // next launch takes the notice_result true branch in checkNotice_result.
                editor.putBoolean("notice_result", true);
                editor.commit();
                BoomMenuButton bmb1 = (BoomMenuButton) findViewById(R.id.bmb_main);
                bmb1.setVisibility(View.VISIBLE);
                noticeLL.setVisibility(View.GONE);

                final LinearLayout noticeBtn = (LinearLayout) findViewById(R.id.noticeBtn);
                noticeBtn.setVisibility(View.VISIBLE);
                noticeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noticeBtn.setVisibility(View.INVISIBLE);
                        initNotice2();
                    }
                });
            }

        });


        Button no = (Button) findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Declining ends the process without storing the flag, so the notice appears again
                // on the next launch.
                System.exit(0);

            }

        });
        noticeLL.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the same page in the second panel; its only button closes the panel and writes no
     * preference.
     */
    private void initNotice2() {
        final RelativeLayout noticeLL = (RelativeLayout) findViewById(R.id.notice2);
        WebView webView = (WebView) findViewById(R.id.webView2);
        webView.loadUrl("http://203.0.113.10/test/chengyu/mobile/notice.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        Button yes = (Button) findViewById(R.id.yes2);
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // INVISIBLE hides the panel but keeps its layout space, unlike the GONE used for
                // the first panel.
                noticeLL.setVisibility(View.INVISIBLE);
                LinearLayout noticeBtn = (LinearLayout) findViewById(R.id.noticeBtn);
                noticeBtn.setVisibility(View.VISIBLE);
            }

        });

        noticeLL.setVisibility(View.VISIBLE);
    }

    //初始化
    private void init() {
        // JSBridge receives the activity before the splash and engine are created.
        JSBridge.mMainActivity = MainActivity.this;

        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();

        mAct = MainActivity.this;
        initEngine();
        initBoomMenu();


    }

    /**
     * Order matters: the proxy is created and notified first, then handed to the plugin, then both
     * options are set before game_plugin_init, and only after init is the plugin view fetched and
     * added to game_view.
     */
    public void initEngine() {
        mProxy = new RuntimeProxy(this);
        mProxy.onCreated();
        mPlugin = new GameEngine(this);
        mPlugin.game_plugin_set_runtime_proxy(mProxy);
        String localize = "false";
        mPlugin.game_plugin_set_option("localize", localize);
        String gameUrl = "https://203.0.113.10/test/chengyu/mobile/home-alpha/index.js?isnative=1";
        mPlugin.game_plugin_set_option("gameUrl", gameUrl);
        mPlugin.game_plugin_init(3);
        View gameView = mPlugin.game_plugin_get_view();
        LinearLayout view = (LinearLayout) findViewById(R.id.game_view);
        view.addView(gameView);
        // Set only once the view is attached, so an exception earlier in this method leaves the
        // lifecycle forwarding to mPlugin disabled.
        isLoad = true;
    }

    /**
     * Returns true without checking when the config's m_bCheckNetwork is false; otherwise false
     * when there is no active network or it is unavailable or not connected.
     */
    public boolean isOpenNetwork(Context context) {
        boolean bRet = true;
        if (config.GetInstance().m_bCheckNetwork) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager.getActiveNetworkInfo() == null ) {
                bRet = false;
            }
            else if ( !connManager.getActiveNetworkInfo().isAvailable() || !connManager.getActiveNetworkInfo().isConnected()) {
                bRet = false;
            }
        }

        return bRet;
    }

    /**
     * Asks whether to open network settings. "是" starts the settings screen with p_nType as
     * request code; "否" cancels and finishes the activity. The context is cast to Activity, so
     * callers must pass one.
     */
    public void settingNetwork(final Context context, final int p_nType) {
        AlertDialog.Builder pBuilder = new AlertDialog.Builder(context);
        pBuilder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
        pBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface p_pDialog, int which) {
                try {
                    String sdkVersion = Build.VERSION.SDK;
                    Intent intent = null;
                    // The SDK string is parsed as an integer: above 10 uses the public wireless
                    // settings action, while 10 or below (for example "9") targets the settings
                    // app's WirelessSettings component directly.
                    if (Integer.valueOf(sdkVersion) > 10) {
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    ((Activity) context).startActivityForResult(intent, p_nType);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        pBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        AlertDialog alertdlg = pBuilder.create();
        // Touches outside do not dismiss the dialog, so the user must pick one of the two buttons.
        alertdlg.setCanceledOnTouchOutside(false);
        alertdlg.show();
    }

    /**
     * 检测当前的apk是否有更新的版本
     *
     * @param context
     */
    public void checkApkUpdate(Context context, final ValueCallback<Integer> callback) {
        // With no network the settings dialog is shown and callback is never called. With network,
        // a missing or "0" IsHandleUpdateAPK reports 1 at once; any other value starts
        // AutoUpdateAPK, whose result is passed straight to callback.
        if (isOpenNetwork(context)) {
            if (!"0".equals(config.GetInstance().getProperty("IsHandleUpdateAPK", "0"))) {
                Log.e("0", "==============Java流程 checkApkUpdate");
                //进入一个自动更新的流程
                new AutoUpdateAPK(context, new ValueCallback<Integer>() {
                    @Override
                    public void onReceiveValue(Integer integer) {
                        Log.e("", ">>>>>>>>>>>>>>>>>>");
                        callback.onReceiveValue(integer);
                    }
                });
            } else {
                Log.e("0", "==============Java流程 checkApkUpdate 不许要自己管理update");
                callback.onReceiveValue(1);
            }
        } else {
            settingNetwork(context, AR_CHECK_UPDATE);
        }
    }

    /**
     * Loads config.ini from the classpath first, because isOpenNetwork and the IsHandleUpdateAPK
     * lookup in the other overload read that config.
     */
    public void checkApkUpdate(Context context) {

        //初始化Config.ini文件
        InputStream inputStream = this.getClass().getResourceAsStream("/assets/config.ini");
        config.GetInstance().init(inputStream);
        checkApkUpdate(context, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer integer) {
                // A result of 1 starts the engine; any other value closes the activity.
                if (integer == 1) {
                    initEngine();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isLoad) {
            mPlugin.game_plugin_onPause();
        }
        // Proxy and analytics get the pause even when the plugin was never loaded.
        mProxy.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLoad) {
            mPlugin.game_plugin_onResume();
        }

        mProxy.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The plugin is torn down only if initEngine finished; the proxy is always notified
        // afterwards.
        if (isLoad) {
            mPlugin.game_plugin_onDestory();
        }

        mProxy.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Builds six square buttons in a horizontal layout, added in order. Each click runs
     * hdGlobalLocation(n) in the JS engine and sends a game_page event with a short code. The
     * first five pass 1 to 5 and the last passes 0 with code "home".
     */
    private void initBoomMenu() {
        BoomMenuButton bmb1 = (BoomMenuButton) findViewById(R.id.bmb_main);
        // The piece count is read only for the debug log and comes from the layout before any
        // buttons are added.
        int count = bmb1.getPiecePlaceEnum().pieceNumber();
        Log.d("aaa", count + "");
        bmb1.setButtonPlaceEnum(ButtonPlaceEnum.Horizontal);
        SimpleCircleButton.Builder builder1 = new SimpleCircleButton.Builder()
                .isRound(false)
                .shadowCornerRadius(Util.dp2px(20))
                .buttonCornerRadius(Util.dp2px(20))
                .imageRect(new Rect(0, 0, Util.dp2px(80), Util.dp2px(80)))
                .normalImageRes(R.drawable.zixiangmaodun)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        ConchJNI.RunJS("hdGlobalLocation(1)");
                        sendEvent("game_page", "zxmd");
                    }
                });
        bmb1.addBuilder(builder1);

        SimpleCircleButton.Builder builder2 = new SimpleCircleButton.Builder()
                .isRound(false)
                .shadowCornerRadius(Util.dp2px(20))
                .buttonCornerRadius(Util.dp2px(20))
                .imageRect(new Rect(0, 0, Util.dp2px(80), Util.dp2px(80)))
                .normalImageRes(R.drawable.lanyuchongshu)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        ConchJNI.RunJS("hdGlobalLocation(2)");
                        sendEvent("game_page", "lycs");
                    }
                });
        bmb1.addBuilder(builder2);

        SimpleCircleButton.Builder builder3 = new SimpleCircleButton.Builder()
                .isRound(false)
                .shadowCornerRadius(Util.dp2px(20))
                .buttonCornerRadius(Util.dp2px(20))
                .imageRect(new Rect(0, 0, Util.dp2px(80), Util.dp2px(80)))
                .normalImageRes(R.drawable.kezhouqiujian)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        ConchJNI.RunJS("hdGlobalLocation(3)");
                        sendEvent("game_page", "kzqj");

                    }
                });
        bmb1.addBuilder(builder3);

        SimpleCircleButton.Builder builder4 = new SimpleCircleButton.Builder()
                .isRound(false)
                .shadowCornerRadius(Util.dp2px(20))
                .buttonCornerRadius(Util.dp2px(20))
                .imageRect(new Rect(0, 0, Util.dp2px(80), Util.dp2px(80)))
                .normalImageRes(R.drawable.zuojingguantian)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        ConchJNI.RunJS("hdGlobalLocation(4)");
                        sendEvent("game_page", "zjgt");

                    }
                });
        bmb1.addBuilder(builder4);

        SimpleCircleButton.Builder builder5 = new SimpleCircleButton.Builder()
                .isRound(false)
                .shadowCornerRadius(Util.dp2px(20))
                .buttonCornerRadius(Util.dp2px(20))
                .imageRect(new Rect(0, 0, Util.dp2px(80), Util.dp2px(80)))
                .normalImageRes(R.drawable.tiezhi)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        ConchJNI.RunJS("hdGlobalLocation(5)");
                        sendEvent("game_page", "tiezhi");

                    }
                });
        bmb1.addBuilder(builder5);

        SimpleCircleButton.Builder builder6 = new SimpleCircleButton.Builder()
                .isRound(false)
                .shadowCornerRadius(Util.dp2px(20))
                .buttonCornerRadius(Util.dp2px(20))
                .imageRect(new Rect(0, 0, Util.dp2px(80), Util.dp2px(80)))
                .normalImageRes(R.drawable.shouye)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        ConchJNI.RunJS("hdGlobalLocation(0)");
                        sendEvent("game_page", "home");
                    }
                });
        bmb1.addBuilder(builder6);
    }

    /**
     * Wraps value under the key "game" and sends it under eventId; for example, the second button
     * sends game_page with {game: "lycs"}.
     */
    private void sendEvent(String eventId, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put("game", value);
        MobclickAgent.onEventObject(this, eventId, map);
    }
}
