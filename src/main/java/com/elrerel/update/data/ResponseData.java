/*
 * Holds an update reply parsed from JSON; the JSON key resultDesc maps to resultMsg and apkUrl
 * maps to downUrl.
 */
package com.elrerel.update.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseData {
    private String resultCode = "";
    private String resultMsg = "";
    private String appVersion = "";
    private String downUrl = "";
    private String feature = "";
    private String exception = "";

    /**
     * Null or empty input leaves every field unchanged. Keys are read in order and getString
     * throws on a missing one, so parsing stops there. For example, if apkUrl is absent,
     * resultCode and resultMsg are set while downUrl, appVersion and feature keep their previous
     * values.
     */
    public void pareOrderData(String netdata){
        if(netdata != null && !netdata.equals("")){
            JSONObject json = null;
            try {
                json = new JSONObject(netdata);
                setResultCode(json.getString("resultCode"));
                setResultMsg(json.getString("resultDesc"));
                setDownUrl(json.getString("apkUrl"));
                setAppVersion(json.getString("appVersion"));
                setFeature(json.getString("feature"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }
}
