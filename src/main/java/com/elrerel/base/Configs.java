/*
 * Holds the app's endpoint URLs, listening port, native library name and feature flags as static
 * fields, which start from the built-in defaults below. setTvStoreUrl(Context) replaces most of
 * them with values from files/configs/config.ini. It reads each value through getAsseeIniVersion,
 * which loads that file once into the shared pp and answers every later key from it.
 * setTvStoreUrl(String[]) instead picks the hall address and per-channel overrides from the parts
 * of a channel id. Whichever of the two runs last decides the values that readers see, since both
 * write the same static fields.
 */
package com.elrerel.base;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.util.Properties;

public class Configs {

    //IPTV相关配置
    private static final String TAG = "Configs";

    /**
     * Directory names joined to the app's files path; CONFIGS_FILES_DIR_NAME is the one used here
     * to locate config.ini.
     */
    public final static String UNZIP_FILES_DIR_NAME = "assets/";
    public final static String CONFIGS_FILES_DIR_NAME = "configs/";

    /**
     * Loaded once by getAsseeIniVersion and reused for every key. Nothing here reloads it, so
     * edits to config.ini after the first successful lookup are not seen.
     */
    public static Properties pp=null;
    /**
     * Default port, replaced by the config key tvrecieveprot or by the "ott"/"test" channel, which
     * sets 1899.
     */
    public static int TV_RECIEVE_MSG_PORT = 1820;//TV端监听测试端口

    public final static String SP_ID_LT_TIANJIN = "10002";//联通
    public final static String SP_ID_LT_WOCHENG = "10005";//联通
    public final static String SP_ID_OTT_HUANWANG = "10001";//OTT
    public final static String SP_ID_OTT_ALI = "10003";//OTT
    public final static String SP_ID_OTT_DANGBEI = "10004";//OTT
    public final static String SP_ID_DX_JIANGSU = "10008";//电信
    public final static String SP_ID_OTT_HAIXIN = "10006";//OTT
    public final static String SP_ID_OTT_SHAFA = "10007";//OTT
    public final static String SP_ID_OTT_YSTEN = "10010";

    /**
     * Each URL default here holds until a loader runs. setTvStoreUrl(Context) rebuilds it as
     * urlHost plus the configured path, and some channels in setTvStoreUrl(String[]) overwrite it
     * with a fixed address.
     */
    public static String CHECK_UPDATE_URL = "http://tv.vendor.example/lolipop/tvboxupdate/tvboxvers.php";//检查版本升级
    public static String MODULES_UPDATE_URL = "http://203.0.113.10:9081/modulesupdate/update";//检查模块版本升级

    public static String targetUrl = "http://tv.vendor.example/lolipopdata/logger/logger.php";//上报
    public static String clientUrl = "http://tv.vendor.example/lolipop/ctrl/client/client.php";//客户端地址
    public static String clientUrl1 = "http://10.10.10.218/ctrl/client/client.html";
    /**
     * Starts empty, so getTvStoreUrl returns "" until one of the setTvStoreUrl overloads has set
     * it.
     */
    public static String tvStoreUrl = "";//大厅地址
    public static String skipUrl = "http://tv.vendor.example/lolipop/nsignbbt/index.html?authurl=";//认证跳转地址
    public static String newTvStoreUrl = "http://tvs.vendor.example/lolipop/jellyunicom/index.html?channelId=space_tv_lt_17080801&devicesram=low";
    public static String tvpStoreUrl = "http://tvs.vendor.example/lolipop/jellyunicom720/index.html?channelId=space_tv_lt_17080801&devicesram=low";
    public static String plugin_down_url = "http://tv.vendor.example/lolipop/download/a5plugs.zip";//下载插件网址
    public static String bwUtilsUrl ="";
    /**
     * Native library file name; the soname key or the xwalk-style channels replace it.
     */
    public static String SO_NAME = "liba5croe.so";
    public static String configFileVersion = "1.0.0";//配置文件版本
    public static boolean isProxy = false;//是否走代理
    public static boolean phoneEnableRomote = true;//手机控制端是否支持电视遥控器
    public static boolean isShowLogoAtDailog = true;//设置页面是否显示水印

    /**
     * Set through setIsEnableExAction or by the isEnableExAction config key.
     */
    private static boolean isEnableExAction = true;

    /**
     * Filled from config key payspid; it stays "" until setTvStoreUrl(Context) runs, and becomes
     * null if that key is absent.
     */
    private static String pay_sp_id = "";//计费SP ID
    /**
     * Prefix joined to most config paths; while it is "" those paths are used exactly as written
     * in the file.
     */
    private static String urlHost = "";//网站IP域名


    public static String getTvStoreUrl( ) {
        return tvStoreUrl;
    }
    public static void setTvStoreUrl(Context ctx,String url) {
        String tempstr = getAsseeIniVersion(ctx,"urlHostIp");
        if (tempstr!=null){
            url = tempstr + getAsseeIniVersion(ctx,"tvStoreUrlIp");
        }else{
            url = getAsseeIniVersion(ctx,"tvStoreUrlIp");
        }
        android.util.Log.i(TAG, "tvStoreUrl: "+url);
        tvStoreUrl = url;

    }

    public static boolean isEnableExAction() {
        return isEnableExAction;
    }

    public static void setIsEnableExAction(boolean isEnable) {
        isEnableExAction = isEnable;
    }

    /**
     * Returns the value loaded from payspid, which is "" before setTvStoreUrl(Context) has run.
     */
    public static String getPayChannelId(String[] arrs) {
        return pay_sp_id;
    }

    /**
     * urlHost is read first because most later values are built as urlHost plus a path; reading it
     * later would leave those values without the host.
     */
    public static void setTvStoreUrl(Context ctx){

        String tempstr = getAsseeIniVersion(ctx,"urlHost");
        // A missing urlHost key keeps the earlier prefix instead of clearing it.
        if (tempstr!=null){
            urlHost = tempstr;
        }
        android.util.Log.i(TAG, "urlHost: "+urlHost);

        tempstr = getAsseeIniVersion(ctx,"tvrecieveprot");
        android.util.Log.i(TAG, "tvrecieveprot: "+tempstr);
        if (tempstr!=null){
            // Integer.parseInt throws NumberFormatException on a value such as "18a0", and nothing
            // here catches it, so a bad port stops the method before any later key is loaded.
            TV_RECIEVE_MSG_PORT = Integer.parseInt(tempstr) ;
        }

        // Unlike urlHost there is no null check, so a missing payspid key sets pay_sp_id to null.
        pay_sp_id = getAsseeIniVersion(ctx,"payspid");
        android.util.Log.i(TAG, "pay_sp_id: "+pay_sp_id);

        tempstr = getAsseeIniVersion(ctx,"checkupdateurl");
        CHECK_UPDATE_URL = urlHost + tempstr;
        android.util.Log.i(TAG, "CHECK_UPDATE_URL: "+CHECK_UPDATE_URL);

        tempstr = getAsseeIniVersion(ctx,"modulesupdateurl");
        MODULES_UPDATE_URL = urlHost + tempstr;
        android.util.Log.i(TAG, "MODULES_UPDATE_URL: "+MODULES_UPDATE_URL);

        tempstr = getAsseeIniVersion(ctx,"targetUrl");
        targetUrl = urlHost + tempstr;
        android.util.Log.i(TAG, "targetUrl: "+targetUrl);

        tempstr = getAsseeIniVersion(ctx,"clientUrl");
        clientUrl = urlHost + tempstr;
        android.util.Log.i(TAG, "clientUrl: "+clientUrl);

        tempstr = getAsseeIniVersion(ctx,"clientUrl1");
        clientUrl1 = urlHost + tempstr;
        android.util.Log.i(TAG, "clientUrl1: "+clientUrl1);

        tempstr = getAsseeIniVersion(ctx,"tvStoreUrl");
        // An empty or missing tvStoreUrl keeps the previous hall address and only logs an error.
        if (tempstr!=null && !tempstr.equals("")){
            if (tempstr.contains("http")){
                tvStoreUrl = tempstr;
            }else{
                tvStoreUrl = urlHost + tempstr;
            }
            android.util.Log.i(TAG, "tvStoreUrl: "+tvStoreUrl);
        }else{
            android.util.Log.e(TAG, "tvStoreUrl: 配置错误");
        }

        tempstr = getAsseeIniVersion(ctx,"tvpStoreUrl");
        tvpStoreUrl = urlHost + tempstr;
        android.util.Log.i(TAG, "tvpStoreUrl: "+tvpStoreUrl);
        tempstr = getAsseeIniVersion(ctx,"newTvStoreUrl");
        newTvStoreUrl = urlHost + tempstr;
        android.util.Log.i(TAG, "newTvStoreUrl: "+newTvStoreUrl);

        tempstr = getAsseeIniVersion(ctx,"skipUrl");
        skipUrl = urlHost + tempstr;
        android.util.Log.i(TAG, "skipUrl: "+skipUrl);

        tempstr = getAsseeIniVersion(ctx,"plugindownurl");
        plugin_down_url = urlHost + tempstr;
        android.util.Log.i(TAG, "plugin_down_url: "+plugin_down_url);

        // SO_NAME takes the raw value with no host prefix, so a missing soname key leaves it null.
        tempstr = getAsseeIniVersion(ctx,"soname");
        SO_NAME = tempstr;
        android.util.Log.i(TAG, "SO_NAME: "+SO_NAME);

        tempstr = getAsseeIniVersion(ctx,"isProxy");
        android.util.Log.i(TAG, "str_isProxy: "+tempstr);
        // Boolean.parseBoolean gives true only for "true" in any letter case; a missing key or a
        // value like "yes" gives false, which turns off flags whose default is true.
        isProxy = Boolean.parseBoolean(tempstr);

        tempstr = getAsseeIniVersion(ctx,"phoneEnableRomote");
        android.util.Log.i(TAG, "str_phoneEnableRomote: "+tempstr);
        phoneEnableRomote = Boolean.parseBoolean(tempstr);

        tempstr = getAsseeIniVersion(ctx,"isShowLogoAtDailog");
        android.util.Log.i(TAG, "str_isShowLogoAtDailog: "+tempstr);
        isShowLogoAtDailog = Boolean.parseBoolean(tempstr);

        tempstr = getAsseeIniVersion(ctx,"isEnableExAction");
        android.util.Log.i(TAG, "str_isEnableExAction: "+tempstr);
        isEnableExAction = Boolean.parseBoolean(tempstr);

        tempstr = getAsseeIniVersion(ctx,"Version");
        android.util.Log.i(TAG, "str_version: "+tempstr);
        // Version is stored as read, so a missing key makes configFileVersion null.
        configFileVersion = tempstr;

        // Like the other paths, bwUtilsUrl becomes urlHost plus the key's value.
        bwUtilsUrl = urlHost + getAsseeIniVersion(ctx,"bwUtilsUrl");
        android.util.Log.i(TAG, "bwUtilsUrl: "+bwUtilsUrl);
    }

	//读取 files/configs/config.ini 中 key 对应的值，首次调用时加载文件
    public static String getAsseeIniVersion(Context mContext, String str){
        // null is returned when the file could not be loaded, as for a key it lacks.
        String resultstr=null;

        // After a failed load pp is cleared, so the next call tries the file again.
        if (pp==null) {
            // pp is assigned before loading, so a load that throws part way must clear it again in
            // the catch below.
            pp = new Properties();
            FileInputStream fis;
            try {
                String filespathdir = mContext.getFilesDir().getPath();
                // Resolves to <files dir>/configs/config.ini in the app's private storage.
                String configpath = filespathdir + "/" + Configs.CONFIGS_FILES_DIR_NAME + "config.ini";

                fis = new FileInputStream(configpath);
                // The finally block closes the stream even when load throws.
                try { pp.load(fis); } finally { fis.close(); }
            } catch (Exception e) {
                Log.i(TAG, "getAsseeIniVersion " + e.toString());
                pp = null;
                return resultstr;
            }
        }
        // getProperty returns null for an absent key, the same result callers get from a failed
        // load.
        resultstr = pp.getProperty(str);
        Log.i(TAG, "getAsseeIniVersion resultstr "+resultstr);
        return resultstr;
    }

    /**
     * 根据渠道号直接写死大厅地址
     * @param arrs  渠道号拆分后的数组
     */
    public static void setTvStoreUrl(String[] arrs){
        // arrs is the split channel id, and elements 2 and 3 name the directory. For example,
        // {"a","b","ott","ali"} gives the base plus "ott_ali/". With a fifth element "test", the
        // test base is used and "bin/" is appended. Fewer than four elements leave every URL
        // unchanged.
        if (arrs!=null&&arrs.length>4&&arrs[4].equals("test")){
            // With a fifth element "test" the address is built from the test root and ends in
            // "bin/"; the special cases below can still replace it.
            tvStoreUrl = "http://tv.vendor.example/lolitest/" + arrs[2]+"_"+arrs[3]+"/bin/";
        }else if(arrs!=null&&arrs.length>3){

            tvStoreUrl = "http://tv.vendor.example/lolipop/" + arrs[2]+"_"+arrs[3]+"/";
        }

        //======special============
        if (arrs!=null&&arrs.length<4) arrs = null;
        // Arrays shorter than four are set to null just above, so the arrs[2] and arrs[3] reads in
        // these branches cannot go out of bounds. Branches are tested in order and at most one
        // runs; it overwrites only the fields it names, so the rest keep their defaults or values
        // from setTvStoreUrl(Context). For {"a","b","lt","tianjin"}, tvStoreUrl first becomes
        // ".../lolipop/lt_tianjin/", then this branch replaces it with the testhall address, turns
        // the proxy on and turns phone remote off.
        if (arrs!=null&&"lt".equals(arrs[2])&&"tianjin".equals(arrs[3])){
            tvStoreUrl = "http://tv.vendor.example/testhall/lt/";
            isProxy = true;
            phoneEnableRomote = false;
        } else if(arrs!=null&&"lt".equals(arrs[2])&&"wocheng".equals(arrs[3])){
            tvStoreUrl = "http://tv.vendor.example/lolipop/cpserver/urlauth/index.html?authurl=";

            plugin_down_url = "http://tv.vendor.example/lolipop/download/a5plugs.zip";
            phoneEnableRomote = false;
        }else if(arrs!=null&&"ott".equals(arrs[2])&&"huanwang".equals(arrs[3])){
            tvStoreUrl = "http://tv.vendor.example/lolipop/bbt/index.html?channelId=space_tv_ott_huanwang";
        }else if(arrs!=null&&"ott".equals(arrs[2])&&"ali".equals(arrs[3])){
            tvStoreUrl = "http://tv.vendor.example/lolipop/bbt/index.html?channelId=space_tv_ott_ali";
        }else if(arrs!=null&&"ott".equals(arrs[2])&&"changhong".equals(arrs[3])){
            tvStoreUrl = "http://tv.vendor.example/lolitest/aatest/bin/";
        }else if(arrs!=null&&"dx".equals(arrs[2])&&"zhejiang".equals(arrs[3])){
            // This branch and the two xwalk branches below point the hall, auth, logger and
            // module-update URLs at the same server; they differ in plugin archive, SO_NAME and
            // the logo flag.
            skipUrl = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/nsignbbt/index.html?authurl=";//认证跳转地址
            tvStoreUrl = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/";
            plugin_down_url = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/download/a5plugs.zip";//下载插件网址
            targetUrl = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/logger/logger.php";//上报
            MODULES_UPDATE_URL = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/modulesupdate/modulesvers.php";
            phoneEnableRomote = false;
        }else if(arrs!=null&&"dx".equals(arrs[2])&&"zhejiangxwalk17".equals(arrs[3])){
            skipUrl = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/nsignbbt/index.html?authurl=";//认证跳转地址
            tvStoreUrl = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/";
            plugin_down_url = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/download/a5xplugs17.zip";//下载插件网址
            SO_NAME = "liba5xcore.so";
            targetUrl = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/logger/logger.php";//上报
            MODULES_UPDATE_URL = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/modulesupdate/modulesvers.php";
            phoneEnableRomote = false;
            isShowLogoAtDailog = false;
        }else if(arrs!=null&&"dx".equals(arrs[2])&&"zhejiangxwalk22".equals(arrs[3])){
            skipUrl = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/nsignbbt/index.html?authurl=";//认证跳转地址
            tvStoreUrl = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/";
            plugin_down_url = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/download/a5xplugs.zip";//下载插件网址
            SO_NAME = "liba5xcore.so";
            targetUrl = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/logger/logger.php";//上报
            MODULES_UPDATE_URL = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/modulesupdate/modulesvers.php";
            phoneEnableRomote = false;
            isShowLogoAtDailog = false;
        }else if(arrs!=null&&"dx".equals(arrs[2])&&"zhejiang2".equals(arrs[3])){
            tvStoreUrl = "http://tv.vendor.example/lolipop/bbt_infinite/index.html?channelId=test_jiudian";
            plugin_down_url = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/download/a5plugs.zip";//下载插件网址
            targetUrl = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/logger/logger.php";//上报
            MODULES_UPDATE_URL = "http://203.0.113.20:9091/lolipop/zjdx0515_v1/modulesupdate/modulesvers.php";
            phoneEnableRomote = false;
        }else if(arrs!=null&&"dx".equals(arrs[2])&&"jiangsu".equals(arrs[3])){
            tvStoreUrl = "http://tv.vendor.example/lolipop/bbtmay/index.html?channelId=space_tv_dx_17060101";
            phoneEnableRomote = false;
        }else if(arrs!=null&&"dx".equals(arrs[2])&&"changsha".equals(arrs[3])){
            phoneEnableRomote = false;
            tvStoreUrl = "http://tv.vendor.example/lolipop/bbt_infinite/index.html?channelId=space_dx_changsha";
        }else if(arrs!=null&&"ott".equals(arrs[2])&&"qiyi".equals(arrs[3])){
            isShowLogoAtDailog = false;
            tvStoreUrl = "http://tv.vendor.example/lolipop/nsignbbt/index.html?channelId=space_tv_nsigngames";
        }else if(arrs!=null&&"ott".equals(arrs[2])&&"haixin".equals(arrs[3])){
            tvStoreUrl = "http://tv.vendor.example/lolipop/bbt/index.html?channelId=space_tv_ott_haixin";
        }else if(arrs!=null&&"ott".equals(arrs[2])&&"dangbei".equals(arrs[3])){
            tvStoreUrl = "http://tv.vendor.example/lolipop/bbt/index.html?channelId=space_tv_ott_dangbei";
        }else if(arrs!=null&&"gd".equals(arrs[2])&&"guizhou".equals(arrs[3])){
            tvStoreUrl = "http://tv.vendor.example/lolipop/bbt/index.html?channelId=space_tv_ott_ali";
            phoneEnableRomote = false;
        }else if(arrs!=null&&"ott".equals(arrs[2])&&"shafa".equals(arrs[3])){
            tvStoreUrl = "http://tv.vendor.example/lolipop/bbt/index.html?channelId=space_tv_ott_17051701";
        }else if(arrs!=null&&"ott".equals(arrs[2])&&"tcl".equals(arrs[3])){
            tvStoreUrl = "http://10.10.10.133:8080/bbthallvertical/bin/index.php";
        }else if(arrs!=null&&"dx".equals(arrs[2])&&"chongqing".equals(arrs[3])){
            tvStoreUrl = "http://tv.vendor.example/lolitest/dangbei/index.html?channelId=space_tv_dx_chongqing";
            phoneEnableRomote = false;
        }else if(arrs!=null&&"yd".equals(arrs[2])&&"ysten".equals(arrs[3])){
            tvStoreUrl = "http://tv.vendor.example/lolipop/yst17083001/index.html?channelId=space_tv_yd_17071301";
            plugin_down_url = "http://tv.vendor.example/lolipop/download/a5xplugs.zip";
            SO_NAME = "liba5xcore.so";
        }else if(arrs!=null&&"ott".equals(arrs[2])&&"xwalk".equals(arrs[3])){
            tvStoreUrl = "http://tv.vendor.example/lolipop/bbt_infinite/index.html?channelId=space_dx_changsha";
            plugin_down_url = "http://tv.vendor.example/lolipop/download/a5xplugs.zip";
            SO_NAME = "liba5xcore.so";
        }else if(arrs!=null&&"ott".equals(arrs[2])&&"test".equals(arrs[3])){
            tvStoreUrl = "http://tv.vendor.example/lolipop/bbt_infinite/index.html?channelId=alitest";
            plugin_down_url = "http://10.10.10.218/download/a5plugs.zip";
            // The only branch that also changes the listening port.
            TV_RECIEVE_MSG_PORT = 1899;
        }
        // Logs the final hall and plugin addresses after any override.
        Logger.i(TAG, "tvStoreUrl: "+tvStoreUrl);
        Logger.i(TAG, "plugin_down_url: "+plugin_down_url);
    }
}
