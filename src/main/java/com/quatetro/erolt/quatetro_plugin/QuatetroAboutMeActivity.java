/*
 * Shows an about-me screen with two actions. Sign-up hides the about content behind a progress bar
 * and, after a fixed 3000 ms delay, reveals a registration-success container. Sign-in opens
 * QuatetroAuthActivity and closes this screen. No input is read; the outcome comes only from the
 * timed swap of view visibility.
 */
package com.quatetro.erolt.quatetro_plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.quatetro.erolt.R;

public class QuatetroAboutMeActivity extends AppCompatActivity {

    private AppCompatButton signUpBtn;
    private AppCompatButton signInBtn;
    private LinearLayout containerAbout;
    private LinearLayout containerRegistrationSuccess;
    private ProgressBar aboutProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        signUpBtn = findViewById(R.id.sign_up_about_me);
        signInBtn = findViewById(R.id.sign_in_about_me);
        containerAbout = findViewById(R.id.container_about_me);
        containerRegistrationSuccess = findViewById(R.id.container_successfulRegistration);
        aboutProgressBar = findViewById(R.id.progress_bar_about_me);

        signUpBtn.setOnClickListener(v -> {
            aboutProgressBar.setVisibility(View.VISIBLE);
            containerAbout.setVisibility(View.GONE);
        // The no-argument Handler binds to the current thread's looper, here the main thread that
        // runs click listeners, so the delayed visibility changes run on the UI thread; each tap
        // posts another callback.
        new Handler().postDelayed(() -> {
                aboutProgressBar.setVisibility(View.GONE);
                containerRegistrationSuccess.setVisibility(View.VISIBLE);
            }, 3000);
        });

        signInBtn.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), QuatetroAuthActivity.class));
            // Finishing removes this screen from the back stack, so Back from the auth screen does
            // not return here.
            finish();
        });
    }
}
