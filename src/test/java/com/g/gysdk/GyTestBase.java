/*
 * Base class for the Robolectric tests, acting as the host app. Before each test it waits out the
 * previous test's delayed register, stops the register task and closes the database. It then
 * clears static state in the SDK classes and installs fresh manifest meta-data that points the SDK
 * at an in-process `GyServer`. Helpers start the SDK and wait for its callback, filter the
 * server's register records, poll conditions while pumping the main looper, and capture callback
 * results in a queue.
 */
package com.g.gysdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.g.gysdk.api.APIManager;
import com.g.gysdk.auth.AuthHelper;
import com.g.gysdk.config.DomainManager;
import com.g.gysdk.core.Defaults;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.database.DaoFactory;
import com.g.gysdk.database.DbHelper;
import com.g.gysdk.device.info.DeviceInfoProvider;
import com.g.gysdk.eventbus.EventBus;
import com.getui.gtc.dim.DimManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import gyserver.GyServer;

/**
 * Plays the host app: a fresh process state per test, the stand-in GY server in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GyTestBase {
    protected static final String APP_ID = "test-app";
    /**
     * The server is started once and shared by every test in the JVM.
     */
    protected static GyServer server;
    protected Application app;
    /** the host app's manifest meta-data */
    protected Bundle meta;
    /**
     * Time of the most recent `init`, used to delay the next test's reset.
     */
    private static long lastInit;

    @Before
    public void newProcess() throws Exception {
        // The server starts on the first test only; later tests reuse it and its recorded
        // requests.
        if (server == null) {
            server = GyServer.start(0, APP_ID);
        }
        app = RuntimeEnvironment.getApplication();
        // the full register of the last test's start goes 2s after it
        Thread.sleep(Math.max(0, lastInit + 2500 - System.currentTimeMillis()));
        // `APIManager`'s instance is read by reflection, and its register task is stopped only
        // when one exists.
        Object apiManager = field(APIManager.class, null, "instance");
        if (apiManager != null) {
            Method stop = APIManager.class.getDeclaredMethod("stopRegisterTask");
            stop.setAccessible(true);
            stop.invoke(apiManager);
        }
        // The open database helper is closed before its static reference is cleared, so no
        // connection is left open.
        DbHelper dbHelper = (DbHelper) field(DbHelper.class, null, "instance");
        if (dbHelper != null) {
            dbHelper.close();
        }
        for (Class<?> type : new Class<?>[]{APIManager.class, DaoFactory.class, DbHelper.class, EventBus.class,
                RuntimeInfo.class, DeviceInfoProvider.class, AuthHelper.class, DomainManager.class, Defaults.class}) {
            // Only static non-final fields are reset, so constants are kept. Booleans become
            // false, longs 0 and strings empty; every other type becomes null.
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    Class<?> t = field.getType();
                    field.set(null, t == boolean.class ? false : t == long.class ? 0L : t == String.class ? "" : null);
                }
            }
        }
        ((Map<?, ?>) field(DimManager.class, DimManager.getInstance(), "cache")).clear();
        // A new Bundle per test means meta-data changes made in one test do not carry into the
        // next.
        meta = new Bundle();
        meta.putString("GY_APP_ID", APP_ID);
        meta.putString("GY_AS", server.url());
        meta.putString("GY_BS", server.url());
        // This is the bundle that `GYManager.init` reads for `GY_APP_ID`. Tests may add keys
        // before calling `init`.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    protected static Object field(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** starts the SDK as the host app does and waits for the init callback */
    protected GYResponse init(String cid) {
        Captured init = new Captured();
        lastInit = System.currentTimeMillis();
        GYManager.getInstance().init(app, cid, init);
        return init.next();
    }

    /** the register requests of this device that the server received */
    protected List<Map<String, Object>> registers() {
        String registerId = RuntimeInfo.getOrCreateRegisterId();
        return server.registers.stream().filter(r -> registerId.equals(r.get("registerId"))).collect(Collectors.toList());
    }

    protected static void await(BooleanSupplier condition) {
        // Polls for up to 10 s. Each round idles the main looper so main-thread work such as
        // callbacks can run, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** collects what the SDK answers the app */
    protected static class Captured implements CloudVerifyCallBack, PicCallBack {
        final BlockingQueue<GYResponse> responses = new LinkedBlockingQueue<>();
        volatile String smsCode;

        @Override
        public void onSuccess(GYResponse response) {
            // A null response is replaced by a placeholder, because `LinkedBlockingQueue` rejects
            // null and the result would otherwise be lost.
            responses.add(response == null ? GYResponse.obtain(true, 0, null) : response);
        }

        @Override
        public void onFailed(GYResponse response) {
            responses.add(response == null ? GYResponse.obtain(false, 0, null) : response);
        }

        @Override
        public void onSmsCode(String code) {
            smsCode = code;
        }

        /**
         * Blocks until a response arrives, then removes it. Responses are returned in arrival
         * order, one per call.
         */
        GYResponse next() {
            await(() -> !responses.isEmpty());
            GYResponse response = responses.poll();
            assertNotNull(response);
            return response;
        }
    }
}
