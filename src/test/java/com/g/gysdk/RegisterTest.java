package com.g.gysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.database.DaoFactory;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.Map;

public class RegisterTest extends GyTestBase {

    @Test
    public void initRegistersNewDeviceThenSendsFullRegisterWithSensorData() {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensorManager).addSensor(gyroscope);
        int before = server.registers.size();

        GYResponse response = init();

        assertTrue(response.isSuccess());
        assertEquals(29003, response.getCode());
        assertEquals(response.getGyuid(), DaoFactory.getInstance().getRunTimeDao().getString("sdk.gy.gyuid", ""));
        for (int i = 0; i < 12; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(gyroscope).setTimestamp(i).setValues(new float[]{i, 0, 0}).build());
        }
        await(() -> server.registers.size() == before + 2);
        Map<String, Object> lite = server.registers.get(before);
        Map<String, Object> full = server.registers.get(before + 1);
        assertFalse(lite.containsKey("sensorData"));
        List<?> sensors = (List<?>) full.get("sensorData");
        assertEquals(1, sensors.size());
        assertEquals(6, ((List<?>) ((Map<?, ?>) sensors.get(0)).get("event")).size());
        assertEquals(lite.get("registerId"), full.get("registerId"));
    }
}
