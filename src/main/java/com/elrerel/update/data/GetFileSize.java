/*
 * A request whose reply is passed through unparsed: success notifies with the raw response string,
 * failure with just the failure code. No request body or headers are prepared.
 */
package com.elrerel.update.data;

import android.os.Bundle;

import com.elrerel.base.HttpBaseReq;

public class GetFileSize extends HttpBaseReq {

    private static final String TAG = GetFileSize.class.getName();

    @Override
    public String prepareHttpRequestParams() {
        return null;
    }

    @Override
    public Bundle prepareHttpRequestHeader() {
        return null;
    }

    @Override
    public byte[] encryptRequest(String reqStr) {
        return reqStr.getBytes();
    }

    @Override
    public void parseHttpResult(boolean succeeded, String resultStr) {
        if (succeeded) {
            notifyHttpReqResult(HTTP_GET_FILE_SIZE_SUC,resultStr);
        } else {
            notifyHttpReqResult(HTTP_GET_FILE_SIZE_FAIL);
        }
    }

    @Override
    public String getRequestMethod() {
        return "GetFileSize";
    }

}
