/*
 * Robolectric tests of device data collection, each starting from the state `GyTestBase` resets.
 * They cover sensor capture and sampling through `APIManager`, device and app info from
 * `DeviceInfoProvider`, and the collection switches stored in the run-time DAO. They also cover
 * `DycSession` parameter building and the dim, Wi-Fi and location lookups. Most tests call `init`
 * before reading, because collection depends on the SDK having started.
 */
package com.g.gysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.g.gysdk.api.APIManager;
import com.g.gysdk.config.CommonParams;
import com.g.gysdk.config.DycSession;
import com.g.gysdk.config.RequestCallback;
import com.g.gysdk.database.DaoFactory;
import com.g.gysdk.device.info.DeviceInfoProvider;
import com.g.gysdk.device.info.SecondaryCacheStore;
import com.g.gysdk.device.info.StatFactory;
import com.g.gysdk.device.util.DeviceIdUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.HashMap;
import java.util.Map;

public class DeviceTest extends GyTestBase {

    /**
     * Registers shadow accelerometer and gyroscope sensors before `init`, so the SDK finds them
     * when it starts listening. It then feeds each sensor the requested number of events and
     * returns the SDK's collected events as an object keyed by sensor type.
     */
    private JSONObject sensorEvents(int accelerometerEvents, int gyroscopeEvents) throws Exception {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(gyroscope);
        init("cid-1");
        // Events are interleaved by index. Event i goes to each sensor whose own count is above i,
        // with timestamp i and values {i, 1, 2}. For counts of 8 and 25, indices 0 to 7 reach both
        // sensors and indices 8 to 24 reach only the gyroscope.
        for (int i = 0; i < Math.max(accelerometerEvents, gyroscopeEvents); i++) {
            for (Sensor sensor : new Sensor[]{accelerometer, gyroscope}) {
                if (i < (sensor == accelerometer ? accelerometerEvents : gyroscopeEvents)) {
                    shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                            .setSensor(sensor).setTimestamp(i).setValues(new float[]{i, 1, 2}).build(), sensor);
                }
            }
        }
        JSONObject byType = new JSONObject();
        // The SDK returns an array of objects, each with a numeric "type" and an "event" array.
        // These are re-keyed by the type as a string.
        JSONArray data = new JSONArray(APIManager.getInstance().getSensorDataJson());
        for (int i = 0; i < data.length(); i++) {
            byType.put(String.valueOf(data.getJSONObject(i).getInt("type")), data.getJSONObject(i).getJSONArray("event"));
        }
        return byType;
    }

    @Test
    public void sensorDataKeepsTwentyEventsAndSamplesAllButAccelerometer() throws Exception {
        JSONObject events = sensorEvents(8, 25);

        // Eight accelerometer events stay below the twenty-event cap, so all eight are expected
        // back.
        assertEquals(8, events.getJSONArray(String.valueOf(Sensor.TYPE_ACCELEROMETER)).length());
        JSONArray gyroscope = events.getJSONArray(String.valueOf(Sensor.TYPE_GYROSCOPE));
        // The 25 gyroscope events are expected to come back as five entries, the second with
        // timestamp 4 and a three-value array.
        assertEquals(5, gyroscope.length());
        assertEquals(4L, gyroscope.getJSONObject(1).getLong("timestamp"));
        assertEquals(3, gyroscope.getJSONObject(1).getJSONArray("values").length());
        // a sensor whose twenty events are kept is no longer listened to
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The listener is read by reflection so the test can check which sensors it is still
        // registered on.
        SensorEventListener listener = (SensorEventListener) field(APIManager.class, APIManager.getInstance(), "sensorListener");
        assertFalse(shadowOf(sensorManager).hasListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)));
        assertTrue(shadowOf(sensorManager).hasListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
    }

    @Test
    public void fewSensorEventsAreNotSampled() throws Exception {
        // Nine gyroscope events are expected back whole, with no sampling applied.
        assertEquals(9, sensorEvents(0, 9).getJSONArray(String.valueOf(Sensor.TYPE_GYROSCOPE)).length());
    }

    @Test
    public void deviceAndAppInfoAreCollected() throws Exception {
        // The Android ID and the channel meta-data are set before `init`, so they are in place
        // when the SDK collects.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        meta.putString("GY_CHANNEL", "store-1");
        init("cid-1");

        JSONObject device = DeviceInfoProvider.getDeviceInfo(app).toJson();
        SecondaryCacheStore appInfo = DeviceInfoProvider.getAppInfo(app);

        assertEquals("a1b2c3", device.getString("androidId"));
        assertEquals(Build.MODEL, device.getJSONObject("build").getString("model"));
        // Only the presence of the IMSI key is checked, not its value.
        assertTrue(device.has("imsi"));
        assertEquals(app.getPackageName(), appInfo.getPackageName());
        assertEquals("store-1", appInfo.getChannel());
        assertEquals("GY-2.3.1.0", appInfo.toJson().getString("sdkVersion"));
        assertEquals("a1b2c3", DeviceIdUtil.getDeviceId(app));
    }

    @Test
    public void collectionSwitchesLimitTheDeviceInfo() throws Exception {
        init("cid-1");
        JSONObject all = DeviceInfoProvider.getDeviceInfo(app).toJson();

        // Setting this key is expected to keep identifiers such as the Android ID but drop the
        // IMSI.
        DaoFactory.getInstance().getRunTimeDao().store("sdk.gy.verify.enabled", "true");
        JSONObject ids = DeviceInfoProvider.getDeviceInfo(app).toJson();
        // With this key also set, the device info is expected to shrink to the single "build"
        // entry, even though the ids-only switch is still on.
        DaoFactory.getInstance().getRunTimeDao().store("sdk.gy.runtime.loaded", "true");
        JSONObject build = DeviceInfoProvider.getDeviceInfo(app).toJson();

        assertTrue(all.has("imsi"));
        assertTrue(ids.has("androidId"));
        assertFalse(ids.has("imsi"));
        assertEquals(1, build.length());
        assertTrue(build.has("build"));
    }

    @Test
    public void dycSessionReportsParamsOrFailure() {
        DycSession session = new DycSession.Builder().setAppId("app").setAppKey("key").setAppSecret("secret")
                .setChannel("store-1").setUserId("user-1").build();
        session.setToken("t-1");
        Map<String, Map<String, String>> params = new HashMap<>();
        // One-element arrays and a map let the anonymous callback record results that the test
        // reads afterwards.
        String[] failure = new String[1];
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(Map<String, String> commonParams, Map<String, String> privateParams) {
                params.put("common", commonParams);
                params.put("private", privateParams);
            }

            @Override
            public void onFailure(String message) {
                failure[0] = message;
            }
        };

        session.setParams(callback);
        // A session with only an app id is expected to fail, with a message naming the missing
        // appKey.
        new DycSession.Builder().setAppId("app").build().setParams(callback);

        assertEquals("t-1", session.getToken());
        assertEquals("store-1", params.get("common").get("channel"));
        assertEquals("t-1", params.get("common").get("token"));
        assertEquals("user-1", params.get("private").get("userId"));
        // The common parameters built straight from the context and session are expected to
        // include the package name.
        assertEquals(app.getPackageName(), CommonParams.buildParams(app, session).get("pkg"));
        assertTrue(failure[0].contains("appKey"));
    }

    @Test
    public void dimValuesAreReadFromAndroid() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d1m2");
        // The Wi-Fi BSSID and a GPS last-known location are installed as shadows, so the lookups
        // have values to read.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        assertEquals("d1m2", StatFactory.getDimString());
        assertEquals("d1m2", StatFactory.getDimValue("dim-2-1-3-1"));
        // A dim key the SDK does not know is expected to yield an empty string.
        assertEquals("", StatFactory.getDimValue("dim-unknown"));
        assertEquals("aa:bb:cc:dd:ee:ff", DeviceIdUtil.getWifiMac());
        assertEquals(31.2, StatFactory.getLocation().getLatitude(), 0.0001);
    }
}
