/*
 * Runs the host side under Robolectric. It writes the app id and both server addresses into the
 * application's meta-data, initialises the SDK and waits for that callback, then sends a cloud
 * verify for an MD5-hashed number and waits again. Printer is the callback for both steps.
 * Whichever result arrives is printed with the step's label and releases that step's latch, so
 * each await returns once the SDK answers or after 30 seconds.
 */
package com.g.gysdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.g.gysdk.CloudVerifyCallBack;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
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

    /** prints the response it hears */
    static class Printer implements CloudVerifyCallBack {
        private final String job;
        /**
         * Counted down once by either result, and run() blocks on it until then.
         */
        final CountDownLatch done = new CountDownLatch(1);

        Printer(String job) {
            this.job = job;
        }

        @Override
        public void onSuccess(GYResponse response) {
            // Success and failure are handled alike: both print the response and release the
            // latch.
            onFailed(response);
        }

        @Override
        public void onFailed(GYResponse response) {
            System.out.println(job + ": " + response);
            done.countDown();
        }

        @Override
        public void onSmsCode(String code) {
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String server = System.getProperty("gy.server", "http://127.0.0.1:8686");
        Bundle meta = new Bundle();
        meta.putString("GY_APP_ID", System.getProperty("gy.appId", "demo-app"));
        meta.putString("GY_AS", server);
        meta.putString("GY_BS", server);
        // The meta-data goes straight onto the shadow package info, and it is set before init so
        // it is in place when init runs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

        Printer init = new Printer("init");
        GYManager.getInstance().init(app, "", init);
        // The await's return value is not checked, so a missing callback only holds the test for
        // 30 seconds.
        init.done.await(30, TimeUnit.SECONDS);

        Printer verify = new Printer("verify");
        APIManager.getInstance().verify(Md5Util.md5("13800138000"), GYManager.VerifyType.CLOUD.value(), "", verify);
        verify.done.await(30, TimeUnit.SECONDS);
    }
}
