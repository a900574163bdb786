/*
 * Parses the common reply envelope, taking "result", "msg" and "data" from a JSON body. Subclasses
 * call this constructor first, then parse getData() for their own fields.
 */
package com.g.gysdk.net.response;

import android.text.TextUtils;

import com.g.gysdk.util.Logger;

import org.json.JSONObject;

public class ApiResponse {
    private int result;
    private String msg;
    private String data;

    protected ApiResponse(String rsp) {
        // For null or empty input, result stays 0 and msg and data stay null. Valid JSON lacking
        // these keys instead gives -1 and "".
        if (TextUtils.isEmpty(rsp))
            return;
        try {
            JSONObject object = new JSONObject(rsp);
            this.data = object.optString("data", "");
            this.result = object.optInt("result", -1);
            this.msg = object.optString("msg", "");
        } catch (Exception e) {
            // Bad JSON is logged and swallowed, leaving the same 0/null defaults as empty input.
            Logger.logErrorObject(e);
        }
    }

    public static ApiResponse create(String rsp){
        return new ApiResponse(rsp);
    }

    public String getData() {
        return data;
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
