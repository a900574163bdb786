package com.g.gysdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.g.gysdk.CloudVerifyCallBack;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.api.APIManager;
import com.g.gysdk.util.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host app under Robolectric against a running stand-in GY server:
 * mvn -B test -Dtest=ExampleHost -Dgy.server=http://127.0.0.1:8686 -Dgy.appId=demo-app
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("GY_APP_ID", System.getProperty("gy.appId", "demo-app"));
        meta.putString("GY_AS", System.getProperty("gy.server", "http://127.0.0.1:8686"));
        meta.putString("GY_BS", System.getProperty("gy.server", "http://127.0.0.1:8686"));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

        CountDownLatch initDone = new CountDownLatch(1);
        GYManager.getInstance().init(app, "", new GyCallBack() {
            @Override
            public void onSuccess(GYResponse response) {
                System.out.println("init: " + response);
                initDone.countDown();
            }

            @Override
            public void onFailed(GYResponse response) {
                System.out.println("init: " + response);
                initDone.countDown();
            }
        });
        initDone.await(30, TimeUnit.SECONDS);

        CountDownLatch verifyDone = new CountDownLatch(1);
        APIManager.getInstance().verify(Md5Util.md5("13800138000"), GYManager.VerifyType.CLOUD.value(), "", new CloudVerifyCallBack() {
            @Override
            public void onSuccess(GYResponse response) {
                System.out.println("verify: " + response);
                verifyDone.countDown();
            }

            @Override
            public void onFailed(GYResponse response) {
                System.out.println("verify: " + response);
                verifyDone.countDown();
            }

            @Override
            public void onSmsCode(String code) {
            }
        });
        verifyDone.await(30, TimeUnit.SECONDS);
    }
}
