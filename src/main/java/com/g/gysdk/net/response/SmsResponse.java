/*
 * Adds "reqId" and "template" from the reply data. Both default to "" when missing and stay null
 * when data is empty or not JSON.
 */
package com.g.gysdk.net.response;

import android.text.TextUtils;

import com.g.gysdk.util.Logger;

import org.json.JSONObject;

public class SmsResponse extends ApiResponse {
    private String reqId;
    private String template;

    private SmsResponse(String rsp) {
        super(rsp);
        if (!TextUtils.isEmpty(getData())) {
            try {
                JSONObject object = new JSONObject(getData());
                // This reqId is what SmsVerifyCallback attaches to a successful response.
                this.reqId = object.optString("reqId", "");
                this.template = object.optString("template", "");
            } catch (Exception e) {
                Logger.logErrorObject(e);
            }
        }
    }

    public static SmsResponse parse(String rsp) {
        return new SmsResponse(rsp);
    }

    public String getReqId() {
        return reqId;
    }

    public String getTemplate() {
        return template;
    }
}
