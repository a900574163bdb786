/*
 * Handles the register reply parsed by RegisterInfoResponse, where codes 29001 and 29002 count as
 * success. Success submits feedback 10110 and stores gyuid, register time and cid in RuntimeInfo.
 * It posts event 29003 while the gyuid-requested flag is unset, saves the elogin keys to ElkConfig
 * only if Md5Util accepts them, then calls onSuccess(null). Other codes call onFailed with the
 * server code and message, and 40009 also clears the stored gyuid. Exceptions are routed to
 * onException, which reports 10006.
 */
package com.g.gysdk.net.callback;

import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.core.EventDispatcher;
import com.g.gysdk.core.Feedback;
import com.g.gysdk.core.RuntimeInfo;
import com.gysdk.cta.CtaLogger;
import com.gysdk.cta.ElkConfig;
import com.g.gysdk.http.HttpCallback;
import com.g.gysdk.util.Logger;
import com.g.gysdk.util.Md5Util;
import com.g.gysdk.net.response.RegisterInfoResponse;

/**
 * 注册接口回调
 */
public class RegisterCallback extends HttpCallback {

    /**
     * Null when built with the no-arg constructor; state is then still updated but no listener is
     * called.
     */
    private GyCallBack callback;

    public RegisterCallback() {
        this(null);
    }

    public RegisterCallback(GyCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(final String result) {
        try {
            RegisterInfoResponse rsp = RegisterInfoResponse.parse(result);
            // For example, result 29001 takes this path, while 40009 takes the else branch and
            // clears the gyuid.
            if (rsp.getResult() == 29002 || rsp.getResult() == 29001) {
                Feedback.submit("10110");
                RuntimeInfo.setGyuid(rsp.getGyuid());
                RuntimeInfo.setLastRegisterTime(System.currentTimeMillis());

                RuntimeInfo.saveCid(rsp.getCid());

                Logger.logInfoObject("register api success ," + "rsp result = " + rsp.getResult());
                Logger.logInfo("register info success");

                // The flag is set right after posting, so event 29003 fires once until something
                // resets it.
                if (!RuntimeInfo.isGyuidRequested()) {
                    EventDispatcher.getInstance().postEvent(29003, "");
                    RuntimeInfo.setGyuidRequested(true);
                }

                // 检查三网的id和key是否有效
                if (Md5Util.isValid(rsp.getCtId(), rsp.getCtKey(), rsp.getCmId(), rsp.getCmKey(), rsp.getCuId(), rsp.getCuKey())) {
                    // 保存elogin三网的密钥
                    ElkConfig.getInstance().saveConfig(rsp.getCtId(), rsp.getCtKey(),
                            rsp.getCmId(), rsp.getCmKey(),
                            rsp.getCuId(), rsp.getCuKey(),
                            rsp.getOneLoginId(), rsp.getOneLoginKey(),
                            rsp.getOnePassId(), rsp.getOnePassKey()
                    );
                    Logger.logInfoObject("get elogin ct = " + ElkConfig.ctAppId + " ct secret = ***"
                            + " cm key = " + ElkConfig.cmAppId + " cm secret = ***"
                            + " cu key = " + ElkConfig.cuAppId + " cu secret = ***");
                    // The elogin time only moves when the keys passed the check and were saved.
                    RuntimeInfo.setLastEloginTime(System.currentTimeMillis());
                }
                // 注册成功
                if (callback != null) {
                    // The listener receives null rather than a GYResponse on success.
                    callback.onSuccess(null);
                }

            } else {
                if (rsp.getResult() == 40009) {
                    RuntimeInfo.clearGyuid();
                }
                if (callback != null) {
                    GYResponse response = GYResponse.obtain(false, rsp.getResult(), rsp.getMsg());
                    callback.onFailed(response);
                }
                Logger.logInfo("result = " + rsp.getResult() + " msg = " + rsp.getMsg());
            }
        } catch (Exception e) {
            // Any exception here, including one thrown by the listener, is handed to onException
            // and reported as 10006.
            onException(e);
        }
    }

    @Override
    public void onHttpError(int httpCode) {
        try {
            super.onHttpError(httpCode);
            if (callback != null) {
                // HTTP errors pass the status code on with the unknown-error message.
                GYResponse response = GYResponse.obtain(false, httpCode, "未知错误");
                callback.onFailed(response);
            }
        } catch (Exception e) {
            onException(e);
        }
    }

    @Override
    public void onException(Exception e) {
        Logger.logThrowable(e);
        if (callback != null) {
            GYResponse response = GYResponse.obtain(false, 10006, "网络请求异常");
            callback.onFailed(response);
            // This is logged only when a callback is set.
            CtaLogger.log("[BaseInfoReport] exception = " + e.toString());
        }
    }
}
