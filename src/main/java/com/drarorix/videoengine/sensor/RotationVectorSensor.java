/*
 * Keeps the device's latest rotation as a 4x4 matrix. start() registers this object for
 * rotation-vector events at game rate, each event overwrites the matrix in place, and stop()
 * unregisters it. The matrix holds zeros until the first event arrives, and stays that way on a
 * device without the sensor.
 */
package com.drarorix.videoengine.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.drarorix.videoengine.render.RenderContext;

/**
 * The device's rotation, from the rotation-vector sensor while started: the latest rotation
 * matrix.
 */
public class RotationVectorSensor implements RenderContext, SensorEventListener {
    private final SensorManager sensorManager;
    /**
     * Sixteen entries, so getRotationMatrixFromVector fills it as a 4x4 matrix; it is rewritten on
     * every event and never reallocated.
     */
    private final float[] rotationMatrix = new float[16];

    public RotationVectorSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Does nothing on a device without the sensor. */
    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        // Removes this listener from all sensors, so it also works when start() registered none.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
