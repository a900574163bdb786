/*
 * Buffers log messages in a local table and later uploads them in one batch. checkLocalLogs
 * deletes expired rows. It posts the remaining rows with the runtime gyuid as a JSON array of
 * {"log": ...} objects. It deletes the uploaded rows only when the response result code is 20000,
 * and otherwise keeps them for the next check.
 */
package com.gysdk.cta;

import com.g.gysdk.api.request.LogUploadRequest;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.database.DaoFactory;
import com.g.gysdk.database.LoginLogDao;
import com.g.gysdk.http.HttpCallback;
import com.g.gysdk.net.HttpClient;
import com.g.gysdk.net.response.ApiResponse;
import com.g.gysdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地日志：存入 LoginLogDao，过期的删除，其余上报后删除
 */
public class CtaLogger {

    public static void log(String msg) {
        try {
            // Failures are logged and swallowed, so recording a message never throws into the
            // caller.
            DaoFactory.getInstance().getLoginLogDao().insert(msg, System.currentTimeMillis());
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    public static void checkLocalLogs() {
        try {
            final LoginLogDao dao = DaoFactory.getInstance().getLoginLogDao();
            final List<LoginLogDao.LoginLog> uploads = new ArrayList<>();
            JSONArray logs = new JSONArray();
            for (LoginLogDao.LoginLog log : dao.getAllLogs()) {
                if (log.isExpired()) {
                    dao.delete(log.getId());
                } else {
                    uploads.add(log);
                    logs.put(new JSONObject().put("log", log.getLog()));
                }
            }
            // Nothing is sent when the table was empty or every row had expired.
            if (uploads.isEmpty()) {
                return;
            }
            LogUploadRequest request = LogUploadRequest.create(RuntimeInfo.getGyuid(), logs);
            HttpClient.getInstance().post("gy.as", "/v2/gy/log", request.toBody(), new HttpCallback() {
                @Override
                public void onResult(String result) {
                    if (ApiResponse.create(result).getResult() == 20000) {
                        // Only rows collected before the request are deleted, so messages inserted
                        // while the upload was running are kept.
                        for (LoginLogDao.LoginLog log : uploads) {
                            dao.delete(log.getId());
                        }
                    }
                }
            });
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }
}
