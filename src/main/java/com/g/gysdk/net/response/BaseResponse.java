/*
 * Parses a reply envelope keyed by "errno", "errmsg" and "data". parse catches its own errors and
 * returns an object in every case.
 */
package com.g.gysdk.net.response;

import android.text.TextUtils;

import com.g.gysdk.util.Logger;

import org.json.JSONObject;

public class BaseResponse {
    private int code;
    private String message;
    private String data;

    public static BaseResponse parse(String rsp) {
        BaseResponse response = new BaseResponse();
        // Empty input returns an object with code 0 and a null message and data.
        if (TextUtils.isEmpty(rsp)) {
            return response;
        }

        try {
            JSONObject object = new JSONObject(rsp);
            response.setData(object.optString("data", ""));
            // A missing errno gives -1; bad JSON throws before any setter runs, so it leaves the
            // empty-input defaults.
            response.setCode(object.optInt("errno", -1));
            response.setMessage(object.optString("errmsg", ""));

        } catch (Exception e) {
            Logger.logError(e.getMessage());
        }

        return response;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
