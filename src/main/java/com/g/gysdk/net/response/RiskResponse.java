/*
 * Adds "level" and "riskType" from the data of a risk reply; riskType keeps the JSON array in its
 * text form.
 */
package com.g.gysdk.net.response;

import android.text.TextUtils;

import com.g.gysdk.util.Logger;

import org.json.JSONObject;

public class RiskResponse extends ApiResponse{

    private String level;
    private String riskType;

    private RiskResponse(String rsp) {
        super(rsp);
        if (!TextUtils.isEmpty(getData())) {
            try {
                JSONObject object = new JSONObject(getData());
                this.level = object.optString("level", "");
                // getJSONArray throws if riskType is missing or not an array; the catch then
                // leaves riskType null while level is already set.
                this.riskType = object.getJSONArray("riskType").toString();
            } catch (Exception e) {
                Logger.logErrorObject(e);
            }
        }
    }

    public static RiskResponse parse(String rsp) {
        return new RiskResponse(rsp);
    }

}
