/*
 * Parses the register reply data: gyuid, cid, an isUseUMC flag, uAppId and uAppKey, and the ct,
 * cu, cm and jy id/key groups. Unlike CredentialResponse, it parses data whatever the result code,
 * as long as data is non-empty.
 */
package com.g.gysdk.net.response;

import android.text.TextUtils;

import com.g.gysdk.util.Logger;

import org.json.JSONObject;

public class RegisterInfoResponse extends ApiResponse {
    private String gyuid;

    private String cid;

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

    private String uAppId;
    private String uAppKey;

    private boolean useUmc;

    protected RegisterInfoResponse(String rsp) {
        super(rsp);
        // With empty data, every string stays null and useUmc stays false.
        if (!TextUtils.isEmpty(getData())) {
            try {
                JSONObject object = new JSONObject(getData());
                // Missing top-level keys give "" and the flag gives false.
                this.gyuid = object.optString("gyuid", "");
                this.cid = object.optString("cid", "");
                this.useUmc = object.optBoolean("isUseUMC", false);
                this.uAppId = object.optString("uAppId", "");
                this.uAppKey = object.optString("uAppKey", "");
                // getJSONObject throws on a missing group and stops parsing; fields set earlier
                // keep their values and later ones stay null. For example, a missing "cu" keeps
                // gyuid, cid and ct. Inside a group, optString returns "" for a missing key.
                JSONObject ct = object.getJSONObject("ct");
                this.ctId = ct.optString("id");
                this.ctKey = ct.optString("key");
                JSONObject cu = object.getJSONObject("cu");
                this.cuId = cu.optString("id");
                this.cuKey = cu.optString("key");
                JSONObject cm = object.getJSONObject("cm");
                this.cmId = cm.optString("id");
                this.cmKey = cm.optString("key");
                JSONObject jy = object.getJSONObject("jy");
                this.oneLoginId = jy.optString("oneLoginId");
                this.oneLoginKey = jy.optString("oneLoginKey");
                this.onePassId = jy.optString("onePassId");
                this.onePassKey = jy.optString("onePassKey");
            } catch (Exception e) {
                // The failure is logged at info level.
                Logger.logInfoObject(e);
            }
        }
    }


    public static RegisterInfoResponse parse(String rsp) {
        return new RegisterInfoResponse(rsp);
    }

    public String getGyuid() {
        return gyuid;
    }

    public String getCid() {
        return cid;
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
