/*
 * Body for a log upload: only gyuid and the given log array, with no common parameters.
 */
package com.g.gysdk.api.request;

import org.json.JSONArray;

public class LogUploadRequest extends SignedRequest {

    private LogUploadRequest(String gyuid) {
        super(gyuid, null);
    }

    public static LogUploadRequest create(String gyuid, JSONArray logs) {
        LogUploadRequest request = new LogUploadRequest(gyuid);
        request.put("logs", logs);
        return request;
    }
}
