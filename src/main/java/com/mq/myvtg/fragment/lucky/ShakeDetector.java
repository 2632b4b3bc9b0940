/*
 * Turns accelerometer readings into shake events. A reading whose magnitude exceeds 2.7 g calls
 * the listener, readings within a second of the last shake are dropped, and each call passes a
 * running count.
 */
package com.mq.myvtg.fragment.lucky;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    public interface ShakeListener {
        void onShake(int count);
    }

    private ShakeListener listener;
    private int shakeCount;
    private long lastShakeTime;

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null)
            return;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;

        // gForce will be close to 1 when there is no movement.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        // For example, readings of 20, 20 and 9.81 m/s² give about 2.04, 2.04 and 1 g, a magnitude
        // near 3.05, which counts as a shake; a phone at rest gives about 1.
        if (gForce > 2.7f) {
            long now = System.currentTimeMillis();

            // Less than 1000 ms after the last shake the reading is dropped, and more than 1000 ms
            // resets the count, so the count only goes past 1 when the gap is exactly 1000 ms.
            if (lastShakeTime + 1000 > now) {
                return;
            }
            if (lastShakeTime + 1000 < now) {
                shakeCount = 0;
            }
            lastShakeTime = now;
            shakeCount++;

            listener.onShake(shakeCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
