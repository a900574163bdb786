/*
 * Lists every sensor as an object with its type, name and vendor.
 */
package com.g.gysdk.device.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.g.gysdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SensorCollector {

    /**
     * 设备的传感器列表
     */
    public static JSONArray collect(Context context) {
        JSONArray array = new JSONArray();
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // A failure, including a null sensor service, is logged and returns the entries
            // gathered so far, possibly none.
            for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
                JSONObject json = new JSONObject();
                json.put("type", sensor.getType());
                json.put("name", sensor.getName());
                json.put("vendor", sensor.getVendor());
                array.put(json);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return array;
    }
}
