/*
 * Reads credential groups from the reply data. "ct", "cu" and "cm" each hold "id" and "key", and
 * "jy" holds the oneLogin and onePass ids and keys. Parsing happens only when the result is 20000;
 * otherwise all fields stay null.
 */
package com.g.gysdk.net.response;

import com.g.gysdk.util.Logger;

import org.json.JSONObject;

public class CredentialResponse extends ApiResponse{

    private String ctId;
    private String ctKey;
    private String cuId;
    private String cuKey;
    private String cmId;
    private String cmKey;
    private String oneLoginId;
    private String oneLoginKey;
    private String onePassId;
    private String onePassKey;

    private CredentialResponse(String rsp) {
        super(rsp);
        // The strict getters throw on a missing group or key; the catch logs it and leaves that
        // field and every later one null. For example, a reply without "cm" keeps ct and cu but
        // leaves cm and jy null.
        try {
            if(getResult() == 20000){
                JSONObject object = new JSONObject(getData());
                JSONObject ct = object.getJSONObject("ct");
                this.ctId = ct.getString("id");
                this.ctKey = ct.getString("key");
                JSONObject cu = object.getJSONObject("cu");
                this.cuId = cu.getString("id");
                this.cuKey = cu.getString("key");
                JSONObject cm = object.getJSONObject("cm");
                this.cmId = cm.getString("id");
                this.cmKey = cm.getString("key");
                JSONObject jy = object.getJSONObject("jy");
                this.oneLoginId = jy.getString("oneLoginId");
                this.oneLoginKey = jy.getString("oneLoginKey");
                this.onePassId = jy.getString("onePassId");
                this.onePassKey = jy.getString("onePassKey");
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    public static CredentialResponse parse(String rsp){
        return new CredentialResponse(rsp);
    }

    public String getCtId() {
        return ctId;
    }

    public String getCtKey() {
        return ctKey;
    }

    public String getCuId() {
        return cuId;
    }

    public String getCuKey() {
        return cuKey;
    }

    public String getCmId() {
        return cmId;
    }

    public String getCmKey() {
        return cmKey;
    }

    public String getOneLoginId() {
        return oneLoginId;
    }

    public String getOneLoginKey() {
        return oneLoginKey;
    }

    public String getOnePassId() {
        return onePassId;
    }

    public String getOnePassKey() {
        return onePassKey;
    }

}
