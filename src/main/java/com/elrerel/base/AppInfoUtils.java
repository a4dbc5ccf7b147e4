/*
 * Static helpers that read facts about the running app from the Android PackageManager: its label,
 * package name, version name and string or int values from the manifest meta-data. Each reader
 * takes a Context and catches its own lookup failures, returning a fixed fallback in place of an
 * exception; getAppName is the one method with no catch. setParams is a string-keyed dispatcher
 * over four of these readers, for callers that pick the lookup by name at run time.
 */
package com.elrerel.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 *  封装获取App信息的类.
 *  包括获取App的名称    getAppName。
 *  包括获取App的包名   getPackageName。
 *  包括获取App的版本   getVersionName。
 *  包括获取App的渠道ID getChannelId。
 *
 */
public class AppInfoUtils {

    /**
     * Log tag shared by every error message in this class.
     */
    private static final String TAG = "AppInfoUtils";

    /*
     * 按方法名调用对应的获取方法
     *
     */
    public static Object setParams(String methodName, Object... params) {
        // Stays null unless a branch succeeds, so an unknown name, a bad argument count or any
        // caught exception all yield null.
        Object object = null;
        try {
            // params[0] must be a Context; a wrong type or an empty array throws inside the try
            // and is logged, giving null.
            if (methodName.equals("getAppName")) {
                object = getAppName((Context) params[0]);
            }

            else if (methodName.equals("getPackageName")) {
                object = getPackageName((Context) params[0]);
            }

            else if (methodName.equals("getVersionName")) {
                object = getVersionName((Context) params[0]);
            }

            else if (methodName.equals("getChannelId")) {
                // One argument reads the fixed channel key, and two arguments treat params[1] as
                // the meta-data key. Any other count matches neither branch and returns null
                // without logging.
                if (params.length == 1) {
                    object = getChannelId((Context) params[0]);
                } else if (params.length == 2) {
                    object = getMetaData((Context) params[0], (String) params[1]);

                }
            } else {
                Logger.e(TAG, "setParams " + methodName + " is error");
            }
        } catch (Exception e) {
            Logger.e(TAG, "setParams " + e.toString());
        }
        return object;
    }

    /**
     * 获取MetaData的值
     * @param ctx 上下文对象
     * @param dataKey 数据的key
     * @return String 返回MetaData的值
     */
    public static String GetMatadataValue(Context ctx, String dataKey) {
        // The "" fallback is returned only when the package lookup throws NameNotFoundException;
        // other exceptions are not caught here and reach the caller.
        String activityName = "";
        try {
            final ApplicationInfo appinfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getString gives null for an absent key, so this method can return null,
            // unlike getMetaData, which defaults to "".
            activityName = appinfo.metaData.getString(dataKey);

        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "GetMatadataValue " + e.toString());
        }
        return activityName;
    }

    /**
     * 1.获取应用名称
     *
     * @param context
     * @return App的名称
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // loadLabel resolves the label to text, whether it is a resource or a literal; nothing
        // here is guarded, so failures propagate.
        String appName = applicationInfo.loadLabel(packageManager).toString();
        return appName;
    }

    /**
     * 2.获取包名
     *
     * @param context
     * @return App的包名
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            Logger.e(TAG, "getPackageName " + e.toString());
        }
        return packageName;
    }

    /**
     * 3.获取App版本名称
     *
     * @param context 应用上下文
     * @return App应用版本名称
     */
    public static String getVersionName(Context context) {

        // Left null when the package lookup fails, so callers must handle a null version.
        String version = null;
        try {
            String pkName = context.getPackageName();
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkName, 0);
            version = pi.versionName;
        } catch (Exception e) {
            Logger.e(TAG, "getVersionName " + e.toString());
        }

        return version;
    }

    /**
     * 获取String类型MetaData数据
     *
     * @param ctx 上下文对象
     * @param tab 数据标签
     * @return String 字符串类型MetaData数据
     */
    public static String getMetaData(Context ctx, String tab) {
        String result = "";
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            // The two-argument getString makes an absent key return "" rather than null.
            result = ai.metaData.getString(tab, "");
        } catch (Exception e) {
            Logger.e(TAG, "getMetaData " + e.toString());
        }
        return result;
    }

    /**
     * 获取int类型MetaData数据
     *
     * @param ctx 上下文对象
     * @param tab 数据标签
     */
    public static int getMetaDataInt(Context ctx, String tab) {
        // -1 marks a failed lookup. An absent key still succeeds and returns Bundle.getInt's
        // default of 0, so 0 and -1 mean different things.
        int result = -1;
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            result = ai.metaData.getInt(tab);
        } catch (Exception e) {
            Logger.e(TAG, "getMetaDataInt " + e.toString());
        }
        return result;
    }

    /**
     * 获得渠道ID
     */
    public static String getChannelId(Context ctx) {
        String result = "";
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            result = ai.metaData.getString("SPACE_CHANNEL_ID", "");
        } catch (Exception e) {
            Logger.e(TAG, "getChannelId " + e.toString());
        }
        return result;
    }

    /**
     * 从配置文件中获取渠道号并将其拆分开
     *
     * @return String[] 渠道号拆分后的各部分
     */
    public static String[] getChannelIdElemnts(Context ctx) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            String channelId = ai.metaData.getString("SPACE_CHANNEL_ID", "");
            Logger.d(TAG, "channelId " + channelId);
            if (channelId != null && !channelId.equals("")) {
                // Splits on every underscore, for example "a_b_c" gives ["a","b","c"];
                // String.split drops trailing empty parts, so "a_b_" gives ["a","b"].
                return channelId.split("_");
            }
        } catch (Exception e) {
            Logger.e(TAG, "getChannelIdElemnts " + e.toString());
        }

        // Reached when the value is empty or the lookup threw, so callers get null instead of an
        // empty array.
        return null;
    }


}
