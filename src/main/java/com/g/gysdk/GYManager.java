/*
 * Starts the SDK and turns its registration events into app callbacks. `init` reads the app id
 * from manifest meta-data and sets up runtime info, service domains and the API manager with the
 * application context. It then subscribes to the event bus and finally calls `register()`.
 * `VerifyType` maps cloud and SMS verification to the string codes "1" and "2". There is a single
 * instance, created when the class loads.
 */
package com.g.gysdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.g.gysdk.api.APIManager;
import com.g.gysdk.config.DomainManager;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.eventbus.Event;
import com.g.gysdk.eventbus.EventBus;
import com.g.gysdk.eventbus.Subscription;
import com.g.gysdk.util.Logger;

public class GYManager {

    public enum VerifyType {
        CLOUD("1"), SMS("2");

        private final String value;

        VerifyType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    private static final GYManager instance = new GYManager();

    public static GYManager getInstance() {
        return instance;
    }

    /**
     * SDK 入口：读取 meta-data GY_APP_ID，初始化运行时与服务地址，并注册设备
     *
     * @param cid      个推推送 cid，可为空
     * @param callBack 29003 取得 gyuid 时 onSuccess，其余（如 40004）onFailed
     */
    public void init(Context context, String cid, GyCallBack callBack) {
        // The wrapper is created before the try block so that the catch path can still report a
        // failure to the caller.
        final GyCallBackWrapper callBackWrapper = new GyCallBackWrapper(callBack);
        try {
            Context appContext = context.getApplicationContext();
            ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle and a missing key both give an empty app id rather than
            // null.
            String appId = appInfo.metaData == null ? "" : appInfo.metaData.getString("GY_APP_ID", "");
            Logger.log("GYSDK-GYManager", "init appId = " + appId + " cid = " + cid);
            RuntimeInfo.init(appContext, appId, cid);
            DomainManager.getInstance().init(appContext);
            APIManager.getInstance().setAppContext(appContext);
            // The subscriber is added before `register()` is called, so any event posted from
            // within that call already finds it.
            EventBus.getInstance().register(new EventBus.Subscriber() {
                @Override
                public Subscription[] getSubscriptions() {
                    return new Subscription[]{new Subscription() {
                        @Override
                        public void handleEvent(Event event) {
                            // Only event type 29003 counts as success; every other type goes to
                            // `onFailed`. `String.valueOf` turns null event data into the text
                            // "null".
                            if (event.type == 29003) {
                                callBackWrapper.notifySuccess(event.type, String.valueOf(event.data));
                            } else {
                                callBackWrapper.notifyFailed(event.type, String.valueOf(event.data));
                            }
                        }
                    }};
                }
            });
            APIManager.getInstance().register();
        } catch (Throwable e) {
            Logger.logThrowable(e);
            callBackWrapper.notifyFailed(10008, "未知错误");
        }
    }
}
