/*
 * Drives the SDK's registration flow under Robolectric through helpers inherited from GyTestBase.
 * Each test starts the SDK with a Getui cid and then checks the values stored through RunTimeDao
 * and RuntimeInfo, the register bodies listed by registers(), and fields of APIManager. Together
 * the tests cover the first register and a later one carrying gyroscope data, a failed start, the
 * interval that suppresses repeat registers, a cid change, the daily cap on cid registers, carrier
 * key fetching and refresh, and meta-data overrides of server addresses.
 */
package com.g.gysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.g.gysdk.api.APIManager;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.database.DaoFactory;
import com.g.gysdk.database.RunTimeDao;
import com.g.gysdk.util.DateUtil;
import com.gysdk.cta.ElkConfig;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.Map;

public class RegisterTest extends GyTestBase {

    /**
     * The gyroscope must be added to the shadow SensorManager before init so the SDK finds a
     * sensor to listen to. Twelve events are then pushed to its listeners, yet the second register
     * is expected to list one sensor with only 6 events, so fewer samples are kept than are
     * delivered.
     */
    @Test
    public void initRegistersNewDeviceThenSendsFullRegisterWithSensorData() {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensorManager).addSensor(gyroscope);

        GYResponse response = init("cid-1");

        assertTrue(response.isSuccess());
        assertEquals(29003, response.getCode());
        // The gyuid that init returns must be the one persisted under sdk.gy.gyuid.
        assertEquals(response.getGyuid(), DaoFactory.getInstance().getRunTimeDao().getString("sdk.gy.gyuid", ""));
        for (int i = 0; i < 12; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(gyroscope).setTimestamp(i).setValues(new float[]{i, 0, 0}).build(), gyroscope);
        }
        // Sensor data goes out after init has returned, so the test polls until the second
        // register body appears.
        await(() -> registers().size() == 2);
        assertFalse(registers().get(0).containsKey("sensorData"));
        List<?> sensors = (List<?>) registers().get(1).get("sensorData");
        assertEquals(1, sensors.size());
        assertEquals(6, ((List<?>) ((Map<?, ?>) sensors.get(0)).get("event")).size());
    }

    /**
     * An app id the server does not know, given through meta-data with an empty cid, must fail
     * with 40004, drop the retry timer and leave the gyuid empty.
     */
    @Test
    public void unknownAppIdFailsInitAndStopsTheRetryTask() throws Exception {
        meta.putString("GY_APP_ID", "unknown-app");

        GYResponse response = init("");

        assertFalse(response.isSuccess());
        assertEquals(40004, response.getCode());
        // The timer is cleared after init returns, so the private field is polled through
        // reflection; any reflection failure is rethrown as an AssertionError and fails the test.
        await(() -> {
            try {
                return field(APIManager.class, APIManager.getInstance(), "registerTimer") == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("", RuntimeInfo.getGyuid());
    }

    /**
     * A second start with the same cid right after the first must not register again, so the last
     * register time stays the same.
     */
    @Test
    public void laterStartWithinRegisterIntervalSendsNoRegister() {
        init("cid-1");
        long registered = RuntimeInfo.getLastRegisterTime();

        GYManager.getInstance().init(app, "cid-1", null);

        assertEquals(registered, RuntimeInfo.getLastRegisterTime());
    }

    /**
     * Starting again with a different cid sends a register whose deviceInfo is empty. It also
     * stores the new cid and sets the daily cid count to 1.
     */
    @Test
    public void newGetuiCidSendsMiniRegister() {
        init("cid-1");
        RunTimeDao dao = DaoFactory.getInstance().getRunTimeDao();
        assertEquals("cid-1", dao.getString("sdk.gy.registerid.cid", ""));

        GYManager.getInstance().init(app, "cid-2", null);

        await(() -> "cid-2".equals(dao.getString("sdk.gy.registerid.cid", "")));
        Map<String, Object> mini = registers().stream().filter(r -> "cid-2".equals(r.get("cid"))).findFirst().get();
        assertTrue(((Map<?, ?>) mini.get("deviceInfo")).isEmpty());
        assertEquals(1, dao.getInt("sdk.gy.registerid.count", 0));
    }

    /**
     * With today's date stored and the count already at 20, a new cid is not registered and the
     * count stays at 20. Once the stored date is moved to a past day, registerCid starts a new
     * day's count, so it reads 1 and the new cid is stored.
     */
    @Test
    public void registerCidStopsAtTwentyADay() {
        init("cid-1");
        RunTimeDao dao = DaoFactory.getInstance().getRunTimeDao();
        dao.put("sdk.gy.registerid.today.date", DateUtil.getToday());
        dao.storeInt("sdk.gy.registerid.count", 20);

        GYManager.getInstance().init(app, "cid-2", null);

        assertEquals(20, dao.getInt("sdk.gy.registerid.count", 0));
        dao.put("sdk.gy.registerid.today.date", "20000101");
        APIManager.getInstance().registerCid();
        assertEquals(1, dao.getInt("sdk.gy.registerid.count", 0));
        await(() -> "cid-2".equals(dao.getString("sdk.gy.registerid.cid", "")));
    }

    /**
     * ctAppId is blanked first, so its value after the call can only come from this request; each
     * carrier id is expected as its carrier prefix joined to APP_ID.
     */
    @Test
    public void requestMenkeyStoresTheCarrierKeys() {
        init("cid-1");
        ElkConfig.ctAppId = "";
        Captured keys = new Captured();

        APIManager.getInstance().requestMenkey(keys);

        GYResponse response = keys.next();
        assertTrue(response.isSuccess());
        assertEquals(20000, response.getCode());
        assertEquals("ct-" + APP_ID, ElkConfig.ctAppId);
        assertEquals("cu-" + APP_ID, ElkConfig.cuAppId);
        assertEquals("cm-" + APP_ID, ElkConfig.cmAppId);
    }

    /**
     * A blank cm id and a last elogin time of 0 make the keys count as expired, so a restart must
     * fetch them again in the background and leave them unexpired.
     */
    @Test
    public void startRefreshesExpiredEloginKeys() {
        init("cid-1");
        ElkConfig.cmAppId = "";
        RuntimeInfo.setLastEloginTime(0);

        GYManager.getInstance().init(app, "cid-1", null);

        await(() -> ("cm-" + APP_ID).equals(ElkConfig.cmAppId));
        assertFalse(RuntimeInfo.isEloginKeyExpired());
    }

    /**
     * GY_AS holds two comma-separated addresses, the first with a trailing slash. gy.as must
     * resolve to the first one without the slash, and with GY_BS removed, gy.bs must fall back to
     * its built-in default.
     */
    @Test
    public void serverMapTakesMetaDataOverrides() {
        meta.putString("GY_AS", "http://127.0.0.1:1/,http://127.0.0.1:2");
        meta.remove("GY_BS");

        com.g.gysdk.config.DomainManager.getInstance().init(app);

        assertEquals("http://127.0.0.1:1", com.getui.gtc.server.ServerManager.getServer("gy.as"));
        assertEquals("https://bs.push-one.example", com.getui.gtc.server.ServerManager.getServer("gy.bs"));
    }
}
