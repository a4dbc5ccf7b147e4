/*
 * Version check request for one module. It builds a JSON body from device, app and module details
 * and sends it as plain bytes. On a successful reply it writes the server's new version and
 * download URL into the shared ModulesInfo, then reports success or failure through
 * notifyHttpReqResult. Callers read the result from that ModulesInfo, so the fields are set before
 * the notification.
 */
package com.elrerel.update.data;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.elrerel.base.AppInfoUtils;
import com.elrerel.base.HttpBaseReq;
import com.elrerel.base.Logger;
import com.elrerel.update.model.ModulesInfo;
import com.selnevel.idiom.AppSplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查版本更新任务
 */
public class CheckMoludesVersion extends HttpBaseReq {

    private static final String TAG = "CheckMoludesVersion";

    private Context mCtx = null;
    private ModulesInfo modulesInfo = null;
    public CheckMoludesVersion(Context ctx,ModulesInfo modulesInfo) {
        mCtx = ctx;
        this.modulesInfo = modulesInfo;
    }

    @Override
    public String prepareHttpRequestParams() {
        JSONObject params = new JSONObject();
        String ret = null;
        try {
            // The protocol version sent is "1001" normally; for one channel it becomes "1002",
            // unless the app's signing MD5 equals the fixed value, which sets it back to "1001".
            String version = "1001";
            if("space_tv_lt_wocheng2".equals(AppInfoUtils.getChannelId(mCtx))) {
                version = "1002";
                String md5String = "71D6EDF04A517567504F1A2256C40F84";
                String sign = AppSplashActivity.getMySignatureInMD5(mCtx);
                if(md5String.equals(sign)){
                    version = "1001";
                }
            }
            Log.e(TAG, "version:" + version);
            params.put("version", version);
            params.put("protocol", "CheckMolude");
            params.put("channelId", AppInfoUtils.getChannelId(mCtx));
            params.put("appName", AppInfoUtils.getAppName(mCtx));
            params.put("packageName", AppInfoUtils.getPackageName(mCtx));
            params.put("appVersion", AppInfoUtils.getVersionName(mCtx));
            params.put("sysVersion", Build.VERSION.RELEASE);
            params.put("devType", android.os.Build.BRAND+"-"+android.os.Build.MODEL);

            // The module name and the local version chosen by the caller let the server decide
            // whether a newer file exists.
            params.put("modulesName", modulesInfo.getModuleName());
            params.put("modulesVersion", modulesInfo.getLocalVersion());
            Logger.e(TAG, "request:"+modulesInfo.getModuleName()+"------"+params.toString());
            ret = params.toString();
        } catch (JSONException e) {
            Logger.e(TAG, "prepareHttpRequestParams " + e.toString());
        }
        // Null when a JSONException occurred while building.
        return ret;
    }

    @Override
    public Bundle prepareHttpRequestHeader() {
        return null;
    }

    @Override
    public byte[] encryptRequest(String reqStr) {
        // No encryption is applied; the body is sent as the string's bytes in the platform default
        // charset.
        return reqStr.getBytes();
    }

    @Override
    public void parseHttpResult(boolean succeeded, String resultStr) {
        Logger.e(TAG, "resultStr:" + modulesInfo.getModuleName() + "------" + resultStr);
        boolean result = false;
        if (succeeded) {
            try {
                JSONObject obj = new JSONObject(resultStr);
                if (obj != null) {
                    // Both resultCode and resultDesc must be present: getInt and getString throw
                    // on a missing key, which lands in the catch and reports failure.
                    int resultCode = obj.getInt("resultCode");
                    obj.getString("resultDesc");
                    // errorCode is stored on the base request even when the code is not a success.
                    errorCode = resultCode;
                    if (resultCode == HTTP_REQUEST_SUCCESS) {
                        JSONObject data = obj.getJSONObject("content");
                        if (data != null) {
                            String newVersion = data.getString("newVersion");
                            String downUrl = data.getString("downUrl");
                            // Both fields must be non-empty; otherwise modulesInfo stays unchanged
                            // and failure is reported.
                            if(newVersion != null && !newVersion.equals("") &&
                                    downUrl != null && !downUrl.equals("")) {
                                modulesInfo.setServerVersion(newVersion);
                                modulesInfo.setDownUrl(downUrl);
                                result = true;
                            }
                        } else {
                            Logger.e(TAG, "data role error");
                        }
                    }
                }
            } catch (Exception e1) {
                Logger.e(TAG, "parseHttpResult " + e1.getMessage());
            }
        }
        // Exactly one notification is sent per reply, and success only when modulesInfo was
        // updated.
        if (result) {
            notifyHttpReqResult(HTTP_CHECK_MODULES_VER_SUC);
        } else {
            notifyHttpReqResult(HTTP_CHECK_MODULES_VER_FAIL);
        }
    }

    @Override
    public String getRequestMethod() {
        return "CheckMolude";
    }

}
