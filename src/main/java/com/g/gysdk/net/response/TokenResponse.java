/*
 * Reads "pn", "token" and "expiredTime" from the reply data, whatever the result code.
 */
package com.g.gysdk.net.response;

import com.g.gysdk.util.Logger;

import org.json.JSONObject;

public class TokenResponse extends ApiResponse{

    private String pn;
    private String token;
    private long expiredTime;

    private TokenResponse(String rsp) {
        super(rsp);
        try {
            // Empty or non-JSON data, or any missing key, throws; the catch logs it and leaves the
            // rest at null and expiredTime at 0. For example, a failed reply with empty data keeps
            // all three at their defaults.
            JSONObject object = new JSONObject(getData());
            this.pn = object.getString("pn");
            this.token = object.getString("token");
            this.expiredTime = object.getLong("expiredTime");
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    public static TokenResponse parse(String rsp){
        return new TokenResponse(rsp);
    }

    public String getPn() {
        return pn;
    }

    public String getToken() {
        return token;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

}
