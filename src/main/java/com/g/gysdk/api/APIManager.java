/*
 * Runs the SDK's server traffic as a process-wide singleton: device registration, phone and SMS
 * verification, picture and non-sense captcha checks, key refresh, login-token validation and
 * upload, risk checks, and log upload. Most flows share static state in RuntimeInfo, above all the
 * gyuid, which marks the device as registered. Calls that need that id go through
 * ensureRegistered, which either continues at once or sends a full register request first and
 * continues through its callback. A sensor listener started by setAppContext fills a per-type
 * event map, which register requests and getSensorDataJson sample from.
 */
package com.g.gysdk.api;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.g.gysdk.CheckBuilder;
import com.g.gysdk.CheckCallBack;
import com.g.gysdk.CloudVerifyCallBack;
import com.g.gysdk.CloudVerifyCallBackWrapper;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.GyCallBackWrapper;
import com.g.gysdk.PicCallBack;
import com.g.gysdk.PicCallBackHolder;
import com.g.gysdk.PicHandler;
import com.g.gysdk.net.callback.CheckCallback;
import com.g.gysdk.net.callback.CredentialCallback;
import com.g.gysdk.net.callback.JsonResultCallback;
import com.g.gysdk.net.callback.NonsenseVerifyCallback;
import com.g.gysdk.net.callback.PreloadCallback;
import com.g.gysdk.net.callback.RegisterCallback;
import com.g.gysdk.net.callback.SmsVerifyCallback;
import com.g.gysdk.net.callback.TokenCallback;
import com.g.gysdk.net.callback.VerifyCallBack;
import com.g.gysdk.api.request.BaseRequest;
import com.g.gysdk.api.request.CheckRequest;
import com.g.gysdk.api.request.LogUploadRequest;
import com.g.gysdk.api.request.MenuKeyRequest;
import com.g.gysdk.api.request.NonsenseVerifyRequest;
import com.g.gysdk.api.request.SignedRequest;
import com.g.gysdk.api.request.SmsVerifyRequest;
import com.g.gysdk.api.request.TokenUploadRequest;
import com.g.gysdk.api.request.TokenValidateRequest;
import com.g.gysdk.api.request.VerifyRequest;
import com.g.gysdk.net.response.RegisterInfoResponse;
import com.g.gysdk.auth.AuthHelper;
import com.g.gysdk.core.Defaults;
import com.g.gysdk.core.EventDispatcher;
import com.g.gysdk.core.Feedback;
import com.g.gysdk.core.RuntimeInfo;
import com.gysdk.cta.CtaLogger;
import com.g.gysdk.database.DaoFactory;
import com.g.gysdk.device.info.CacheStore;
import com.g.gysdk.device.info.PreloadManager;
import com.g.gysdk.device.util.DeviceIdUtil;
import com.g.gysdk.http.HttpCallback;
import com.g.gysdk.net.HttpClient;
import com.g.gysdk.net.executor.WorkExecutor;
import com.g.gysdk.util.DateUtil;
import com.g.gysdk.util.Logger;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the shared register state (retry counter, periodic timer, collected sensor events); every
 * other value it reads or writes lives in RuntimeInfo.
 */
public class APIManager {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static APIManager instance;

    /**
     * Set from RuntimeInfo when the singleton is first built and overwritten by setAppContext;
     * used to unregister sensors, to start AuthHelper and to read the device id for token upload.
     */
    private static Context appContext;
    /**
     * Counts register attempts made by the periodic task; nothing in this class resets it, so once
     * it reaches 5, any later periodic task stops on its first run.
     */
    private int retryCount = 0;
    /**
     * Non-null only while the periodic register task runs; stopRegisterTask cancels it and sets it
     * back to null.
     */
    private Timer registerTimer;

    /**
     * Double-checked locking: the unsynchronized first test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing threads from both constructing
     * it.
     */
    public static APIManager getInstance() {
        if (instance == null) {
            synchronized (APIManager.class) {
                if (instance == null) {
                    instance = new APIManager();
                    // The context is captured only once, together with construction; later context
                    // changes must come through setAppContext.
                    appContext = RuntimeInfo.getContext();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the shared context and starts sampling accelerometer and gyroscope events into
     * sensorEvents, so a later full register can send them; any failure, including a null context,
     * is only logged.
     */
    public void setAppContext(Context ctx) {
        try {
            APIManager.appContext = ctx;
            SensorManager sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
            // Both sensors share one listener, which unregisters each sensor by itself after 20
            // stored events.
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Throwable throwable) {
            Logger.log(throwable.toString());
        }
    }


    /* ---------------------------------- register ---------------------------------- */
    public void register() {
        // Decides between a full re-register and a lighter cid check when the device already has a
        // gyuid; without one it starts the retrying register task instead.
        try {
            Logger.log("GYSDK-APIManager", "register");
            long curTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(RuntimeInfo.getGyuid())) {
                Logger.log("GYSDK-APIManager", "start check interval:" + (curTime - RuntimeInfo.getLastRegisterTime()));
                Logger.log("GYSDK-APIManager", "default interval:" + RuntimeInfo.getRegisterInterval());
                // The interval is held in seconds and compared in milliseconds; Math.abs also
                // triggers a re-register when the clock has moved backwards. Example: interval
                // 3600 and last register 7,200,000 ms ago gives 7,200,000 > 3,600,000, so a full
                // register and log upload run.
                if (Math.abs(curTime - RuntimeInfo.getLastRegisterTime()) > RuntimeInfo.getRegisterInterval() * 1000L) {
                    // The time is stored before the request is sent, so repeated calls inside the
                    // interval do not register again even if this request fails.
                    RuntimeInfo.setLastRegisterTime(curTime);
                    createRegister(new RegisterCallback());
                    uploadLogs();
                } else {
                    registerCid();
                }
                // Runs in both branches, so a registered device rechecks the key on every register
                // call.
                refreshEloginKey();
            } else {
                // No gyuid yet: registration is retried on a timer instead of once.
                startRegisterTask();
            }
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    /**
     * Requests a new key only when RuntimeInfo reports the current one expired; this caller
     * ignores the outcome.
     */
    private void refreshEloginKey(){
        Logger.log("GYSDK-APIManager", "last get elogin key time:" + RuntimeInfo.getLastEloginTime());
        Logger.log("GYSDK-APIManager", "isNeedRefreshEloginKey:" + RuntimeInfo.isEloginKeyExpired());
        if (RuntimeInfo.isEloginKeyExpired()) {
            requestMenkey(new GyCallBack() {
                @Override
                public void onSuccess(GYResponse gyResponse) {
                }

                @Override
                public void onFailed(GYResponse gyResponse) {
                }
            });
        }
    }

    /**
     * Sends a mini register when the push cid from RuntimeInfo is non-empty and differs from the
     * one stored under the cid key, limited to 20 sends per calendar day.
     */
    public void registerCid() {
        Logger.log("GYSDK-APIManager", "registerCid");
        String getuiCid = RuntimeInfo.getCid();
        // 从DB里取
        String localCid = DaoFactory.getInstance().getRunTimeDao().getString("sdk.gy.registerid.cid", "");

        Logger.debug("read getui cid:" + getuiCid + " and db cid:" + localCid);
        if (!TextUtils.isEmpty(getuiCid) && !localCid.equals(getuiCid)) {
            // 当日注册 getui cid 次数
            int registerIdCount = 0;
            // 当日注册 getui cid 日期
            String registerDay = DaoFactory.getInstance().getRunTimeDao().getString("sdk.gy.registerid.today.date", "");
            // Example: stored date is today and count is 19, so a request is sent and 20 is
            // stored; the next call that day returns at the check below. On a new day the date is
            // rewritten and the count restarts from 0, so 1 is stored.
            if (DateUtil.getToday().equals(registerDay)) {
                registerIdCount = DaoFactory.getInstance().getRunTimeDao().getInt("sdk.gy.registerid.count", 0);
                if (registerIdCount >= 20) {
                    return;
                }
            } else {
                DaoFactory.getInstance().getRunTimeDao().put("sdk.gy.registerid.today.date", DateUtil.getToday());
            }
            requestMiniRegister(new RegisterCallback());
            // The count goes up once the request has been handed to the client, whatever the
            // server answers, so failed sends also use up the daily limit.
            DaoFactory.getInstance().getRunTimeDao().storeInt("sdk.gy.registerid.count", registerIdCount + 1);
        }
    }

    /**
     * Without a gyuid, sends a lite register first and, once it succeeds, a delayed full register;
     * with a gyuid it goes straight to the delayed full register with the caller's callback.
     */
    private void createRegister(HttpCallback callback) {
        try {
            Logger.log("GYSDK-APIManager", "create register");
            if (TextUtils.isEmpty(RuntimeInfo.getGyuid())) {
                //gyuid为空,请求极简注册
                requestLiteRegister(new HttpCallback() {
                    @Override
                    public void onResult(String result) {
                        RegisterInfoResponse response = RegisterInfoResponse.parse(result);
                        // Only results 29001, 29002 and 10000 count as success. Any other result
                        // is only logged and the caller's callback is not called; 40004 also posts
                        // an event and stops the periodic task so it no longer retries.
                        if (response.getResult() != 29001 && response.getResult() != 29002 && response.getResult() != 10000) {
                            Logger.debug("register failed");
                            if (response.getResult() == 40004) {
                                EventDispatcher.getInstance().postEvent(40004, "应用无效，应用不存在");
                                stopRegisterTask();
                            }
                        } else {
                            if (callback != null) {
                                // The caller receives the lite register result, while the full
                                // register scheduled next is given a null callback, so its outcome
                                // is not passed back here.
                                callback.onResult(result);
                            }
                            scheduleRegister(null);
                            refreshEloginKey();
                        }

                    }

                    @Override
                    public void onHttpError(int statusCode) {
                        if (callback != null) {
                            callback.onHttpError(statusCode);
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        if (callback != null) {
                            callback.onException(e);
                        }
                    }
                });
            } else {
                scheduleRegister(callback);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * Optionally preloads device data, then sends the full register request 2000 ms later, which
     * gives the preload and the sensor sampling time to collect data.
     */
    private void scheduleRegister(final HttpCallback callback) {
        try {
            // Preloading is skipped when RuntimeInfo is limited to build info or base ids only.
            if (!RuntimeInfo.isBuildInfoOnly() && !RuntimeInfo.isBaseIdsOnly()) {
                PreloadManager.getInstance().preload(RuntimeInfo.getContext(), null);
            }
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    requestRegister(callback);
                    // Cancelling from inside the task ends this one-shot timer's thread once the
                    // request has been issued.
                    timer.cancel();
                }
            };
            timer.schedule(task, 2000);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * 注册，附带抽样后的传感器数据
     */
    private void requestRegister(final HttpCallback callback) {
        // Builds the full request body from the shared caches, the gyuid and the register id, adds
        // sampled sensor data and the feature tag, and posts it; an exception while building is
        // passed to the callback's onException when one is given.
        try {
            Logger.log("GYSDK-APIManager", "request register");
            Logger.debug("start create requestRegister info");
            Feedback.submit("10100");

            BaseRequest base = BaseRequest.create(RuntimeInfo.getAppId(), RuntimeInfo.getCid(), RuntimeInfo.getPrimaryCache(), RuntimeInfo.getSecondaryCache());

            JSONArray sensorDataArray = new JSONArray();
            // Iterating the keys of a ConcurrentHashMap is safe while the sensor listener keeps
            // replacing values; each event array read here is a snapshot that the listener no
            // longer changes.
            for (Integer key : sensorEvents.keySet()) {
                JSONObject sensorDataObject = new JSONObject();
                sensorDataObject.put("type", key.intValue());
                // Each entry becomes an object with the sensor type and its sampled event list,
                // the same shape getSensorDataJson produces.
                JSONArray sensorEvent = sampleSensorEvents(sensorEvents.get(key), key);
                sensorDataObject.put("event", sensorEvent);
                sensorDataArray.put(sensorDataObject);
            }

            base.setSensorData(sensorDataArray);
            SignedRequest signedRequest = SignedRequest.create(RuntimeInfo.getGyuid(), base, RuntimeInfo.getOrCreateRegisterId());

            signedRequest.setFeatureTag(RuntimeInfo.featureTag);

            HttpClient.getInstance().post("gy.as", "/v2/gy/register", signedRequest.toBody(), callback);
        } catch (Exception e) {
            Logger.log(e);
            if (callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Sends the first register request without a gyuid, trimming the primary cache to keep it
     * small.
     */
    private void requestLiteRegister(final HttpCallback callback) {
        try {
            Logger.log("GYSDK-APIManager", "request lite register");
            Feedback.submit("10100");

            BaseRequest base = new BaseRequest();
            base.setAppId(RuntimeInfo.getAppId());
            base.setCid(RuntimeInfo.getCid());
            base.setSecondaryCache(RuntimeInfo.getSecondaryCache());
            // The fields are cleared on the object returned by clone(), not on the instance
            // RuntimeInfo hands out, which later full requests still use.
            CacheStore mainCache = (CacheStore) RuntimeInfo.getPrimaryCache().clone();
            mainCache.setBuildInfo(null);
            mainCache.setSystemProperties(null);
            mainCache.setSensorData(null);
            mainCache.setCpuInfo(null);
            mainCache.setDeepDeviceId(null);
            base.setPrimaryCache(mainCache);
            SignedRequest signedRequest = SignedRequest.create(RuntimeInfo.getGyuid(), base, RuntimeInfo.getOrCreateRegisterId());
            HttpClient.getInstance().post("gy.as", "/v2/gy/register", signedRequest.toBody(), callback);
        } catch (Exception e) {
            Logger.log(e);
            if (callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * getui cid有变化时调用此极简注册
     */
    public void requestMiniRegister(final HttpCallback callback) {
        try {
            Logger.log("GYSDK-APIManager", "request mini register");
            BaseRequest base = new BaseRequest();
            base.setAppId(RuntimeInfo.getAppId());
            base.setCid(RuntimeInfo.getCid());
            base.setSecondaryCache(RuntimeInfo.getSecondaryCache());
            base.setPrimaryCache(new CacheStore() {
                @Override
                public JSONObject toJson() {
                    return new JSONObject();
                }
            });
            SignedRequest signedRequest = SignedRequest.create(RuntimeInfo.getGyuid(), base, RuntimeInfo.getOrCreateRegisterId());
            HttpClient.getInstance().post("gy.as", "/v2/gy/register", signedRequest.toBody(), callback);
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * 抽样传感器数据
     */
    private JSONArray sampleSensorEvents(JSONArray sensorEvent, int type) {
        try {
            JSONArray sampledEvent = null;
            int eventLength = sensorEvent.length();
            if (eventLength > 5) {
                if (type != Sensor.TYPE_ACCELEROMETER) {
                    int step = eventLength / 5;
                    if (step > 1) {
                        sampledEvent = new JSONArray();
                        for (int i = 0; i < eventLength; i += step) {
                            sampledEvent.put(sensorEvent.get(i));
                        }
                    }
                }
            }
            return sampledEvent == null ? sensorEvent : sampledEvent;
        } catch (Exception e) {
            Logger.debug(e);
        }
        return sensorEvent;
    }

    /**
     * Maps a sensor type to its recorded events, at most 20 per type; the listener replaces arrays
     * instead of appending, so arrays already read stay fixed.
     */
    Map<Integer, JSONArray> sensorEvents = new ConcurrentHashMap<>();
    /**
     * Records each reading as an object with timestamp, accuracy and a list of values.
     */
    SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                int type = event.sensor.getType();
                // The first event of a type creates its empty array.
                if (sensorEvents.get(type) == null) {
                    sensorEvents.put(type, new JSONArray());
                }
                // Once 20 events are stored, that sensor is unregistered; events still delivered
                // before unregistering takes effect are dropped here.
                if (sensorEvents.get(type).length() >= 20) {
                    ((SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this, event.sensor);
                    return;
                }
                JSONObject eventObject = new JSONObject();
                eventObject.put("timestamp", event.timestamp);
                eventObject.put("accuracy", event.accuracy);
                JSONArray values = new JSONArray();
                for (float value : event.values) {
                    values.put(value);
                }
                eventObject.put("values", values);
                // 替换为新数组，注册请求已取走的数组不再改动
                sensorEvents.put(type, new JSONArray(sensorEvents.get(type).toString()).put(eventObject));
            } catch (Exception e) {
                Logger.debug(e);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Schedules a task that runs now and then every 25 seconds, reusing the timer when one is
     * already running. Each run stops the task once a gyuid exists or 5 attempts were made, and
     * otherwise calls createRegister and counts the attempt. Example: if no gyuid ever arrives,
     * runs at 0, 25, 50, 75 and 100 s make attempts 1 to 5 and the run at 125 s stops the timer.
     */
    private void startRegisterTask() {
        try {
            if (registerTimer == null) {
                registerTimer = new Timer();
            }
            TimerTask registerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        String gyuid = RuntimeInfo.getGyuid();
                        Logger.debug("register reconnect:" + retryCount + "    &  retry_max:" + 5 + " curGyuid:" + (gyuid != null ? gyuid : "null"));
                        if (retryCount >= 5 || !TextUtils.isEmpty(gyuid)) {
                            if (!TextUtils.isEmpty(gyuid)) {
                                // The register time is recorded only when a gyuid was actually
                                // obtained, so stopping after 5 failed attempts leaves the
                                // interval check in register unchanged.
                                RuntimeInfo.setLastRegisterTime(System.currentTimeMillis());
                            }
                            stopRegisterTask();

                        } else {
                            createRegister(new RegisterCallback());
                            retryCount++;
                        }
                    } catch (Exception e) {
                        Logger.log(e.getMessage());
                    }
                }
            };
            registerTimer.schedule(registerTask, 0, 25000L);// 定义每次的定时周期
            Logger.log("GYSDK-APIManager", "start register task");
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * The null check is repeated inside the lock so two concurrent callers cancel the timer only
     * once.
     */
    private void stopRegisterTask() {
        if (registerTimer != null) {
            synchronized (this) {
                if (registerTimer != null) {
                    Logger.log("GYSDK-APIManager", "stop register task");
                    registerTimer.cancel();
                    // Clearing the field matters because a cancelled Timer cannot schedule new
                    // tasks; the next startRegisterTask then builds a fresh one.
                    registerTimer = null;
                }
            }
        }
    }


    /* ---------------------------------- 登录验证 ---------------------------------- */

    public void verify(final String pn, final String verifyType, final String smsType, final CloudVerifyCallBack callBack) {
        Logger.log("GYSDK-APIManager", "verify");
        Logger.log("GYSDK-APIManager", String.format(Locale.getDefault(), "start verify pn = %s,type = %s", pn, verifyType));

        final CloudVerifyCallBackWrapper callBackWrapper = new CloudVerifyCallBackWrapper(callBack);

        if (!validateParams(pn, callBackWrapper)) {
            return;
        }
        if (TextUtils.isEmpty(verifyType)) {
            callBackWrapper.notifyFailed(10004, "验证类型为空");
            return;
        }
        if (!verifyType.equals(GYManager.VerifyType.CLOUD.value()) && TextUtils.isEmpty(smsType)) {
            callBackWrapper.notifyFailed(10009, "短信类型为空");
            return;
        }
        stopRegisterTask();
        RuntimeInfo.setPn(pn);
        RuntimeInfo.setVerifyType(verifyType);
        RuntimeInfo.setSmsType(smsType);
        // When the daily allowance is used up, the call fails with 10011 before any interval
        // check.
        if (RuntimeInfo.isAllowVerifyRequest()) {
            Logger.log("GYSDK-APIManager", "enable verify");
            if (verifyType.equals(GYManager.VerifyType.SMS.value())) {
                Logger.log("GYSDK-APIManager", "sms interval = " + (System.currentTimeMillis() - RuntimeInfo.getSmsLastRequestTime()));
                // SMS requests and all other types keep separate throttles, each in seconds.
                // Example: a 60 s SMS interval with the last SMS request 30 s ago fails with
                // 10010.
                if (Math.abs(System.currentTimeMillis() - RuntimeInfo.getSmsLastRequestTime()) > RuntimeInfo.getSmsVerifyInterval() * 1000L) {
                    // The timestamp and daily count are updated before the request is sent, so a
                    // request that fails still counts against the throttle and the allowance.
                    RuntimeInfo.setSmsLastRequestTime(System.currentTimeMillis());
                    RuntimeInfo.incrementVerifyRequestCount();
                    createVerify(pn, verifyType, smsType, callBackWrapper);
                } else {
                    callBackWrapper.notifyFailed(10010, "请求过快，请稍后再试");
                }
            } else {
                Logger.log("GYSDK-APIManager", "bi interval = " + (System.currentTimeMillis() - RuntimeInfo.getBiLastRequestTime()));
                if (Math.abs(System.currentTimeMillis() - RuntimeInfo.getBiLastRequestTime()) > RuntimeInfo.getBiVerifyInterval() * 1000L) {
                    RuntimeInfo.setBiLastRequestTime(System.currentTimeMillis());
                    RuntimeInfo.incrementVerifyRequestCount();
                    createVerify(pn, verifyType, smsType, callBackWrapper);
                } else {
                    callBackWrapper.notifyFailed(10010, "请求过快，请稍后再试");
                }
            }
        } else {
            Logger.log("GYSDK-APIManager", String.format(Locale.getDefault(), "start verify pn = %s,type = %s", pn, verifyType));
            callBackWrapper.notifyFailed(10011, "今日验证次数超限");
        }
    }

    /**
     * Defers the verify request until a gyuid exists; a register failure reaches callBackWrapper
     * through DelegateCallBack.
     */
    private void createVerify(final String pn, final String verifyType, final String smsType, final CloudVerifyCallBackWrapper callBackWrapper) {
        Logger.log("GYSDK-APIManager", "create verify");
        ensureRegistered(new DelegateCallBack(callBackWrapper) {
            @Override
            public void onSuccess(GYResponse response) {
                sendVerify(pn, verifyType, smsType, callBackWrapper);
            }
        });
    }

    /**
     * Runs the post on HttpClient's executor; anything thrown while building it is reported as
     * 10006.
     */
    private void sendVerify(final String pn, final String verifyType, final String smsType, final CloudVerifyCallBackWrapper callBackWrapper) {
        HttpClient.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    postVerify(pn, verifyType, smsType, "0", callBackWrapper);
                } catch (Throwable e) {
                    Logger.log(e);
                    if (callBackWrapper != null) {
                        callBackWrapper.notifyFailed(10006, "网络请求异常");
                    }
                }

            }
        });
    }

    /**
     * 一键登录预验证
     */
    public void postVerify(final String pn, final String verifyType, final String smsType, final String sms, final CloudVerifyCallBackWrapper callBackWrapper) {
        Feedback.submit("10200");

        BaseRequest base = BaseRequest.create(RuntimeInfo.getAppId(), RuntimeInfo.getCid(), RuntimeInfo.getPrimaryCache(), RuntimeInfo.getSecondaryCache());
        JSONObject deviceInfo = new JSONObject();
        VerifyRequest verifyRequest = VerifyRequest.create(verifyType, pn, base, "0086", RuntimeInfo.getGyuid(), smsType, deviceInfo);
        if (!verifyType.equals(GYManager.VerifyType.CLOUD.value())) {
            AuthHelper.getInstance(appContext).start(Logger.handler);
            AuthHelper.setCallback(callBackWrapper);
            RuntimeInfo.setSmsCodeFromBroadcast("");
        }
        Logger.log("GYSDK-APIManager", "start create postVerify body");
        HttpClient.getInstance().post("gy.as", "/v2/gy/verify", verifyRequest.toBody(), new VerifyCallBack(callBackWrapper));
    }

    /**
     * Fails with 10002 before initialisation has finished and with 10003 unless pn is exactly 32
     * characters; a null wrapper only suppresses the notice, and the result is still false.
     */
    private boolean validateParams(String pn, GyCallBackWrapper callBackWrapper) {
        if (!RuntimeInfo.isInitFinished()) {
            if (callBackWrapper != null) {
                callBackWrapper.notifyFailed(10002, "未初始化");
            }
            return false;
        }
        if (TextUtils.isEmpty(pn) || pn.length() != 32) {
            if (callBackWrapper != null) {
                callBackWrapper.notifyFailed(10003, "手机号有误");
            }
            return false;
        }
        return true;
    }


    /* ---------------------------------- 短信预验证 ---------------------------------- */

    public void smsVerify(String pn, String verifyCode, GyCallBack callBack) {
        Logger.log("GYSDK-APIManager", String.format(Locale.getDefault(), "sms verify pn = %s,type = %s", pn, verifyCode));
        GyCallBackWrapper callBackWrapper = new GyCallBackWrapper(callBack);
        if (!validateParams(pn, callBackWrapper)) {
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            callBackWrapper.notifyFailed(10005, "验证码为空");
            return;
        }
        String smsCode = RuntimeInfo.getSmsCodeFromBroadcast();
        if (!TextUtils.isEmpty(smsCode) && smsCode.equals(verifyCode)) {
            createSmsVerify(pn, verifyCode, "0", callBackWrapper);
        } else {
            createSmsVerify(pn, verifyCode, "1", callBackWrapper);
        }
    }

    /**
     * 短信广播触发
     */
    public void verifyFromBroadcast() {
        if (!TextUtils.isEmpty(RuntimeInfo.getGyuid()) && !TextUtils.isEmpty(RuntimeInfo.getPn()) && !TextUtils.isEmpty(RuntimeInfo.getSmsCodeFromBroadcast())) {
            createSmsVerify(RuntimeInfo.getPn(), RuntimeInfo.getSmsCodeFromBroadcast(), "2", null);
        } else {
            Logger.debug("GYRuntimeInfo.getPn()-->" + RuntimeInfo.getPn());
            Logger.debug("GYRuntimeInfo.getSmsCodeFromBroadcast()-->" + RuntimeInfo.getSmsCodeFromBroadcast());
        }
    }

    /**
     * Waits for registration, then sends the SMS verify with the same flag and wrapper.
     */
    private void createSmsVerify(final String pn, final String code, final String sms, final GyCallBackWrapper callBackWrapper) {
        Logger.log("GYSDK-APIManager", "create sms verify");
        ensureRegistered(new DelegateCallBack(callBackWrapper) {
            @Override
            public void onSuccess(GYResponse response) {
                sendSmsVerify(pn, code, sms, callBackWrapper);
            }
        });
    }


    /**
     * Stops AuthHelper before posting, on the executor thread.
     */
    private void sendSmsVerify(final String pn, final String code, final String sms, final GyCallBackWrapper callBackWrapper) {
        HttpClient.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AuthHelper.stop();
                BaseRequest base = BaseRequest.create(RuntimeInfo.getAppId(), RuntimeInfo.getCid(), RuntimeInfo.getPrimaryCache(), RuntimeInfo.getSecondaryCache());
                SmsVerifyRequest smsVerify = SmsVerifyRequest.create(code, sms, RuntimeInfo.getGyuid(), pn, base);
                HttpClient.getInstance().post("gy.as", "/v2/gy/sms_verify", smsVerify.toBody(), new SmsVerifyCallback(sms, callBackWrapper));
            }
        });
    }


    /* ---------------------------------- 图片验证 ---------------------------------- */

    public void picVerify(final Activity ctx, final String gtCid, final boolean isNeedInputDialog, final PicCallBack callBack) {
        RuntimeInfo.setGtCid(gtCid);
        Logger.log("GYSDK-APIManager", "create pic verify");
        final PicHandler picHandler = new PicHandler();
        final PicCallBackHolder callBackWrapper = new PicCallBackHolder(callBack, isNeedInputDialog, picHandler);
        if (isNeedInputDialog) {
            picHandler.init(ctx);
        }
        ensureRegistered(new DelegateCallBack(callBackWrapper) {
            @Override
            public void onSuccess(GYResponse response) {
                // ensureRegistered may call back on a worker thread when a register request had to
                // run first, so the dialog is shown through runOnUiThread.
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        picHandler.show(ctx, callBackWrapper);
                    }
                });
            }
        });
    }


    /* ---------------------------------- 无感知验证 ---------------------------------- */

    public void nonsenseVerify(final String pn, final String verify, final String scene, final Activity ctx, final boolean isNeedInputDialog, PicCallBack callBack) {
        final PicHandler picHandler = new PicHandler();
        final PicCallBackHolder callBackWrapper = new PicCallBackHolder(callBack, isNeedInputDialog, picHandler);
        if (!validateParams(pn, callBackWrapper)) {
            return;
        }
        RuntimeInfo.setGtCid(scene);
        createNonsenseVerify(pn, verify, scene, ctx, isNeedInputDialog, callBackWrapper);
    }

    /**
     * Prepares the dialog first, then waits for registration before posting the captcha check.
     */
    private void createNonsenseVerify(final String pn, final String verify, final String scene, final Activity ctx, final boolean isNeedInputDialog, final PicCallBackHolder callBackWrapper) {
        Logger.log("GYSDK-APIManager", "create non verify");
        if (isNeedInputDialog) {
            callBackWrapper.getPicHandler().init(ctx);
        }
        ensureRegistered(new DelegateCallBack(callBackWrapper) {
            @Override
            public void onSuccess(GYResponse response) {
                postNonsenseVerify(pn, verify, scene, ctx, callBackWrapper);
            }
        });
    }

    /**
     * Feedback is sent on the calling thread; the request is built and posted on the executor with
     * two empty string fields, and any build failure is reported as 10006.
     */
    private void postNonsenseVerify(final String pn, final String verify, final String scene, final Activity ctx, final PicCallBackHolder callBackWrapper) {
        Feedback.submit("10200");
        HttpClient.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    BaseRequest base = BaseRequest.create(RuntimeInfo.getAppId(), RuntimeInfo.getCid(), RuntimeInfo.getPrimaryCache(), RuntimeInfo.getSecondaryCache());
                    NonsenseVerifyRequest nonsenseVerifyRequestInfo = NonsenseVerifyRequest.create(pn, verify, scene, "", "", RuntimeInfo.getGyuid(), base);
                    Logger.log("GYSDK-APIManager", "start create postNonsenseVerify body");
                    HttpClient.getInstance().post("gy.as", "/v2/gy/non_sense_captcha/check", nonsenseVerifyRequestInfo.toBody(), new NonsenseVerifyCallback(ctx, callBackWrapper));
                } catch (Exception e) {
                    Logger.log("GYSDK-APIManager", e.toString());
                    callBackWrapper.notifyFailed(10006, "网络请求异常");
                }
            }
        });


    }

    /* ---------------------------------- 获取Menu密钥 ---------------------------------- */

    /**
     * 拉取预登录密钥
     */
    public void requestMenkey(GyCallBack callBack) {
        final GyCallBackWrapper callBackWrapper = new GyCallBackWrapper(callBack);


        if (!TextUtils.isEmpty(RuntimeInfo.getGyuid())) {
            HttpClient.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        BaseRequest base = BaseRequest.create(RuntimeInfo.getAppId(), RuntimeInfo.getCid(), RuntimeInfo.getPrimaryCache(), RuntimeInfo.getSecondaryCache());
                        MenuKeyRequest menuKeyRequest = MenuKeyRequest.create(RuntimeInfo.getGyuid(), base);
                        HttpClient.getInstance().post("gy.as", "/v1/gy/ct_login/get_menukey", menuKeyRequest.toBody(), new CredentialCallback(callBackWrapper));
                    } catch (Throwable e) {
                        Logger.log(e);
                        callBackWrapper.notifyFailed(10006, "网络请求异常");
                    }
                }
            });
        } else {
            callBackWrapper.notifyFailed(10002, "未初始化");
        }
    }


    /* ---------------------------------- 一键登录 ---------------------------------- */

    public void tokenValidate(final String token, final String phone, final String signature, final int carrierType, final GyCallBack callBack) {
        final GyCallBackWrapper callBackWrapper = new GyCallBackWrapper(callBack);
        ensureRegistered(new DelegateCallBack(callBackWrapper) {
            @Override
            public void onSuccess(GYResponse response) {
                HttpClient.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BaseRequest base = BaseRequest.create(RuntimeInfo.getAppId(), RuntimeInfo.getCid(), RuntimeInfo.getPrimaryCache(), RuntimeInfo.getSecondaryCache());
                            TokenValidateRequest request = TokenValidateRequest.create(RuntimeInfo.getGyuid(), base, carrierType, phone, signature, token);
                            HttpClient.getInstance().post("gy.as", "/v1/gy/ct_login/token_validate", request.toBody(), new JsonResultCallback(callBackWrapper));
                        } catch (Throwable e) {
                            Logger.log(e);
                            callBackWrapper.notifyFailed(10006, "网络请求异常");
                        }
                    }
                });
            }
        });


    }

    /**
     * Waits for registration before handing off to postTokenUpload.
     */
    public void tokenUpload(final int carrierType, final JSONObject result, final GyCallBack callBack) {
        final GyCallBackWrapper callBackWrapper = new GyCallBackWrapper(callBack);
        ensureRegistered(new DelegateCallBack(callBackWrapper) {
            @Override
            public void onSuccess(GYResponse response) {
                postTokenUpload(carrierType, result, callBackWrapper);
            }
        });

    }

    /**
     * In preview-demo mode no request is sent: the given result is echoed back as success 30000,
     * and nothing is reported when result is null. Otherwise the request includes the device id
     * read from appContext.
     */
    private void postTokenUpload(final int carrierType, final JSONObject result, final GyCallBackWrapper callBackWrapper) {
        HttpClient.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Defaults.previewDemo) {
                    Logger.debug("Error: preview demo only");
                    if (callBackWrapper != null && result != null) {
                        callBackWrapper.notifySuccess(30000, result.toString());
                    }
                    return;
                }
                try {
                    BaseRequest base = BaseRequest.create(RuntimeInfo.getAppId(), RuntimeInfo.getCid(), RuntimeInfo.getPrimaryCache(), RuntimeInfo.getSecondaryCache());
                    TokenUploadRequest request = TokenUploadRequest.create(RuntimeInfo.getGyuid(), base, carrierType, result, DeviceIdUtil.getDeviceId(appContext));
                    HttpClient.getInstance().post("gy.as", "/v1/gy/ct_login/token_upload", request.toBody(), new TokenCallback(callBackWrapper));
                } catch (Throwable e) {
                    Logger.log(e);
                    if (callBackWrapper != null) {
                        callBackWrapper.notifyFailed(10006, "网络请求异常");
                    }
                }
            }
        });
    }

    /**
     * Posts the raw data string through a synchronous request on the executor to the gy.bs host;
     * only errcode "success" counts as success, and both outcomes pass null. callBack is invoked
     * without a null check, so it must be non-null.
     */
    public void queryGyps(final String data, final GyCallBack callBack) {
        HttpClient.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = HttpClient.getInstance().request("gy.bs", "/gylogcenter/json/gyps/v1/type2", data, null, HttpClient.getInstance().getDefaultOptions());
                    JSONObject responseJson = new JSONObject(response);
                    String result = responseJson.getString("errcode");
                    if ("success".equals(result)) {
                        callBack.onSuccess(null);
                    } else {
                        callBack.onFailed(null);
                    }
                } catch (Throwable e) {
                    Logger.log(e);
                    callBack.onFailed(null);
                }
            }
        });
    }


    /* ---------------------------------- 检查本地日志 ---------------------------------- */

    public void uploadLocalLog() {
        try {
            HttpClient.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Logger.log("GYSDK-APIManager", "开始检查本地日志");
                    CtaLogger.checkLocalLogs();
                }
            });

        } catch (Throwable throwable) {
            Logger.log(throwable);
        }
    }

    /**
     * Waits for registration, then builds a check request from the builder and the current gyuid;
     * errors thrown by the caller's onFailed are printed and swallowed.
     */
    public void checkLogin(final CheckBuilder builder, final GyCallBack callBack) {
        ensureRegistered(new GyCallBack() {
            @Override
            public void onSuccess(GYResponse gyResponse) {
                CheckRequest request = CheckRequest.create(RuntimeInfo.getGyuid(), builder);

                postCheck("/v1/af/check/login", request, callBack);
            }

            @Override
            public void onFailed(GYResponse gyResponse) {
                if (callBack != null) {
                    try {
                        callBack.onFailed(gyResponse);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Adapts the older callback type onto the GyCallBack overload, skipping a null callback.
     */
    @Deprecated
    public void checkLogin(CheckBuilder builder, final CheckCallBack callBack) {
        checkLogin(builder, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse gyResponse) {
                if (callBack != null) {
                    callBack.onSuccess(gyResponse);
                }
            }

            @Override
            public void onFailed(GYResponse gyResponse) {
                if (callBack != null) {
                    callBack.onFailed(gyResponse);
                }
            }
        });
    }

    /**
     * Same flow as checkLogin, posting to the register-check path.
     */
    public void checkRegister(final CheckBuilder builder, final GyCallBack callBack) {
        ensureRegistered(new GyCallBack() {
            @Override
            public void onSuccess(GYResponse gyResponse) {
                CheckRequest request = CheckRequest.create(RuntimeInfo.getGyuid(), builder);
                postCheck("/v1/af/check/register", request, callBack);
            }

            @Override
            public void onFailed(GYResponse gyResponse) {
                if (callBack != null) {
                    try {
                        callBack.onFailed(gyResponse);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Deprecated
    public void checkRegister(CheckBuilder builder, final CheckCallBack callBack) {
        checkRegister(builder, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse gyResponse) {
                if (callBack != null) {
                    callBack.onSuccess(gyResponse);
                }
            }

            @Override
            public void onFailed(GYResponse gyResponse) {
                if (callBack != null) {
                    callBack.onFailed(gyResponse);
                }
            }
        });
    }

    /**
     * Both check flows post to gy.as with a CheckCallback around the caller's callback.
     */
    private void postCheck(String path, CheckRequest request, final GyCallBack callBack) {
        HttpClient.getInstance().post("gy.as", path, request.toBody(), new CheckCallback(callBack));
    }


    /**
     * After registration, sends every stored log row as one JSON array; an empty or null list
     * sends nothing, and a single row that is not a JSON object aborts the whole upload through
     * the catch below.
     */
    public void uploadLogs() {
        ensureRegistered(new GyCallBack() {
            @Override
            public void onSuccess(GYResponse gyResponse) {
                try {
                    JSONArray jsonArray = new JSONArray();
                    List<String> lists = DaoFactory.getInstance().getLogDao().getAllValues();
                    if (lists == null || lists.isEmpty()) {
                        return;
                    }
                    Logger.log("GYSDK-APIManager", "lists:" + lists.toString());
                    for (String string : lists) {
                        JSONObject eventObject = new JSONObject(string);
                        jsonArray.put(eventObject);
                    }
                    LogUploadRequest logUploadRequest = LogUploadRequest.create(RuntimeInfo.getGyuid(), jsonArray);
                    HttpClient.getInstance().post("gy.as", "/v2/gy/log", logUploadRequest.toBody(), new PreloadCallback());
                } catch (Exception e) {
                    Logger.debug(e.toString());
                }
            }

            @Override
            public void onFailed(GYResponse gyResponse) {

            }
        });
    }

    /**
     * Returns the same sampled per-type sensor array that requestRegister sends, as a string, or
     * "" when building it fails.
     */
    public String getSensorDataJson() {
        try {
            JSONArray sensorDataArray = new JSONArray();
            for (Integer key : sensorEvents.keySet()) {
                JSONObject sensorDataObject = new JSONObject();
                sensorDataObject.put("type", key.intValue());
                JSONArray sensorEvent = sampleSensorEvents(sensorEvents.get(key), key);
                sensorDataObject.put("event", sensorEvent);
                sensorDataArray.put(sensorDataObject);
            }
            return sensorDataArray.toString();
        } catch (Exception e) {
            Logger.log("GYSDK-APIManager", e.toString());
        }

        return "";
    }

    /**
     * Supplies failure forwarding for the ensureRegistered continuations above, which only
     * implement onSuccess; a null delegate turns failures into no-ops.
     */
    abstract static class DelegateCallBack implements GyCallBack {
        private GyCallBackWrapper delegate;

        public DelegateCallBack(GyCallBackWrapper delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onFailed(GYResponse gyResponse) {
            if (delegate != null) {
                delegate.onFailed(gyResponse);
            }
        }
    }

    /**
     * With a gyuid, calls onSuccess(null) at once on the calling thread. Without one, it sends a
     * full register, not a lite one, on WorkExecutor and leaves the callback to RegisterCallback,
     * so the continuation then runs off the calling thread.
     */
    private void ensureRegistered(GyCallBack callBack) {
        String gyuid = RuntimeInfo.getGyuid();
        if (TextUtils.isEmpty(gyuid)) {
            Logger.log("GYSDK-APIManager", "current gyuid is empty,need register ");
            WorkExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    requestRegister(new RegisterCallback(callBack));
                }
            });
        } else {
            if (callBack != null) {
                callBack.onSuccess(null);
            }
        }
    }
}
