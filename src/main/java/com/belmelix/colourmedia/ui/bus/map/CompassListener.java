/*
 * Turns accelerometer and magnetometer readings into a compass heading and broadcasts it on the
 * default EventBus. The latest vector from each sensor is kept in fields. Every reading from
 * either sensor rebuilds the rotation matrix from both vectors, remaps it for the current display
 * rotation, and posts the azimuth in degrees as an AzimuthEvent. Callers construct the listener,
 * call startListening, and call stopListening to end the posts.
 */
package com.belmelix.colourmedia.ui.bus.map;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import org.greenrobot.eventbus.EventBus;

public class CompassListener implements SensorEventListener {
    /**
     * One event is posted for every sensor change, carrying the azimuth already shifted to be
     * non-negative.
     */
    public static class AzimuthEvent {
        public AzimuthEvent(float degrees) {
            this.degrees = degrees;
        }

        public float degrees;
    }

    private final float[] rotationMatrix = new float[9];
    private final float[] remappedMatrix = new float[9];
    /**
     * The latest readings. They stay all zeros until the matching sensor first reports.
     */
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    private final float[] orientationAngles = new float[3];
    private float azimuth;

    private final SensorManager sensorManager;
    private final Activity activity;
    private Sensor accelerometer;
    private Sensor magnetometer;

    public CompassListener(Activity activity) {
        this.activity = activity;
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without that sensor type.
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void startListening() {
        this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        this.sensorManager.registerListener(this, this.magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopListening() {
        this.sensorManager.unregisterListener(this, this.accelerometer);
        this.sensorManager.unregisterListener(this, this.magnetometer);
    }

    private void storeSensorValues(SensorEvent event) {
        final int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER) {
            this.gravity = event.values;
        } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            this.geomagnetic = event.values;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Order matters: the new vector is stored first, so the matrix is built from this reading
        // plus the other sensor's most recent one.
        storeSensorValues(event);
        SensorManager.getRotationMatrix(this.rotationMatrix, null, this.gravity, this.geomagnetic);
        remapForRotation();
        SensorManager.getOrientation(this.remappedMatrix, this.orientationAngles);

        // orientationAngles[0] is in radians within [-π, π]. Negative results are shifted up by
        // 360, so -90 becomes 270.
        this.azimuth = (float) Math.toDegrees(this.orientationAngles[0]);
        if (this.azimuth < 0) {
            this.azimuth = 360 + this.azimuth;
        }

        EventBus.getDefault().post(new AzimuthEvent(azimuth));
    }

    /**
     * rotationMatrix->getRemappedMatrix->getOrientationAngles->azimuth
     */
    private void remapForRotation() {
        // The remapping depends on how the screen is rotated, so the heading follows the displayed
        // orientation rather than the device's natural axes.
        final int screenOrientation = this.activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (screenOrientation) {//need to remap the values
            case Surface.ROTATION_0:
                SensorManager.remapCoordinateSystem(this.rotationMatrix, SensorManager.AXIS_Z, SensorManager.AXIS_Y, this.remappedMatrix);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(this.rotationMatrix, SensorManager.AXIS_MINUS_Z, SensorManager.AXIS_MINUS_Y, this.remappedMatrix);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(this.rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_Z, this.remappedMatrix);
                break;
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(this.rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_Z, this.remappedMatrix);
                break;
            default:
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
