package com.jalroza.fivestar;

import android.app.Activity;
import android.os.Bundle;

import com.jalroza.sstt.R;

/**
 * Launcher screen: hosts ActivationFragment, which activates the box and then opens the main screen.
 */
public class ActivationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
    }
}
