/*
 * Acts only as a launch trampoline: it starts QuatetroMainActivity and finishes itself at once, so
 * it never stays in the back stack.
 */
package com.quatetro.erolt.quatetro_main;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class QuatetroSplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(getApplicationContext(), QuatetroMainActivity.class));
        finish();
    }
}
