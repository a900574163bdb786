/*
 * Records a tracking event as JSON holding its code and the current time in milliseconds.
 */
package com.g.gysdk.core;

import com.g.gysdk.database.DaoFactory;
import com.g.gysdk.util.Logger;

import org.json.JSONObject;

import java.util.UUID;

/**
 * 埋点事件，存入 LogDao，由 APIManager.uploadLogs 上报
 */
public class Feedback {

    public static void submit(String code) {
        try {
            JSONObject event = new JSONObject();
            event.put("code", code);
            event.put("time", System.currentTimeMillis());
            // A random UUID key gives every call its own row, even for a repeated code; any
            // failure is logged and dropped.
            DaoFactory.getInstance().getLogDao().insert(UUID.randomUUID().toString(), event.toString());
        } catch (Throwable e) {
            Logger.log(e);
        }
    }
}
