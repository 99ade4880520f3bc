package com.velrotia.rhive;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Counts the day's steps with the step-counter sensor and records them, with the distance walked
 * in metres, as "steps" and "distance" in the default preferences, where FitUpdateService reads
 * them.
 */
public class FitnessActivity extends AppCompatActivity implements SensorEventListener {

    /** Average stride length, in metres. */
    static final double STRIDE_METRES = 0.762;

    Utils utils;
    SensorManager sensorManager;
    Sensor counter;
    TextView stepsText, distanceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness);

        stepsText = (TextView) findViewById(R.id.stepsText);
        distanceText = (TextView) findViewById(R.id.distanceText);
        utils = new Utils(this);

        if (today().equals(utils.preferences.getString("stepsDay", ""))) {
            show(utils.preferences.getLong("steps", 0), utils.preferences.getLong("distance", 0));
        } else {
            show(0, 0);
        }

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter == null) {
            Toast.makeText(this, "Step counter unavailable", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (counter != null) {
            sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    /**
     * The sensor counts every step since the phone started. The day's steps are counted from
     * "stepsBase", its value at the day's first reading; after a restart (a reading below the last)
     * the sensor counts from 0 again, so the day's steps are those already counted plus its total.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        long total = (long) event.values[0];
        long base = utils.preferences.getLong("stepsBase", 0);
        long steps = utils.preferences.getLong("steps", 0);
        if (!today().equals(utils.preferences.getString("stepsDay", ""))) {
            base = total;
        } else if (total < base + steps) {
            base = -steps;
        }
        steps = total - base;
        long distance = Math.round(steps * STRIDE_METRES);
        utils.preferences.edit()
                .putString("stepsDay", today())
                .putLong("stepsBase", base)
                .putLong("steps", steps)
                .putLong("distance", distance)
                .apply();
        show(steps, distance);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void show(long steps, long distance) {
        stepsText.setText(steps + " steps");
        distanceText.setText(distance + " m");
    }

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }
}
