/*
 * An activity that only runs the base onCreate and sets no content view.
 */
package com.velrotia.rhive.gcm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Main2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
