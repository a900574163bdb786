/*
 * Gathers the common request fields and turns them into the JSON object that SignedRequest starts
 * from. create sets everything except sensor data, which is set separately. toJson nests each
 * cache's own JSON under deviceInfo and appInfo when that cache is present.
 */
package com.g.gysdk.api.request;

import com.g.gysdk.device.info.CacheStore;
import com.g.gysdk.device.info.SecondaryCacheStore;
import com.g.gysdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求公共参数：应用、推送 cid、设备与应用信息
 */
public class BaseRequest {
    private String appId;
    private String cid;
    private CacheStore primaryCache;
    private SecondaryCacheStore secondaryCache;
    private JSONArray sensorData;

    public static BaseRequest create(String appId, String cid, CacheStore primaryCache, SecondaryCacheStore secondaryCache) {
        BaseRequest request = new BaseRequest();
        request.setAppId(appId);
        request.setCid(cid);
        request.setPrimaryCache(primaryCache);
        request.setSecondaryCache(secondaryCache);
        return request;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setPrimaryCache(CacheStore primaryCache) {
        this.primaryCache = primaryCache;
    }

    public void setSecondaryCache(SecondaryCacheStore secondaryCache) {
        this.secondaryCache = secondaryCache;
    }

    public void setSensorData(JSONArray sensorData) {
        this.sensorData = sensorData;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("cid", cid);
            if (primaryCache != null) {
                json.put("deviceInfo", primaryCache.toJson());
            }
            if (secondaryCache != null) {
                json.put("appInfo", secondaryCache.toJson());
            }
            // org.json drops a key put with null, so sensorData, like a null appId or cid, is
            // simply absent until set.
            json.put("sensorData", sensorData);
        } catch (Exception e) {
            Logger.logErrorObject(e);
        }
        return json;
    }
}
