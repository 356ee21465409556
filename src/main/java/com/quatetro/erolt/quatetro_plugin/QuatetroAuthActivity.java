/*
 * Presents a login form. Sign-in checks only that the email and password fields both hold text; if
 * so, it hides the form behind a progress bar and after 2000 ms brings the form back with error
 * text on both inputs. If either field is empty, both inputs get an error at once. Sign-up hides
 * the form, waits 2000 ms and replaces this screen with QuatetroRegistrationActivity.
 * initViewSource must run after setContentView and before the listeners fire, because every
 * handler dereferences the fields it fills.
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
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputLayout;
import com.quatetro.erolt.R;

import java.util.Objects;

public class QuatetroAuthActivity extends AppCompatActivity {

    private TextInputLayout containerEmailEditText;
    private TextInputLayout containerPasswordEditText;
    private AppCompatEditText emailEditText;
    private AppCompatEditText passwordEditText;
    private AppCompatButton signInButton;
    private AppCompatButton signUpButton;
    private LinearLayout authFieldContainer;
    private ProgressBar authActivityProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_oreop);
        initViewSource();
        signInButton.setOnClickListener(view -> signInApp());
        signUpButton.setOnClickListener(view -> signUpApp());
    }
    private void signUpApp(){
        authFieldContainer.setVisibility(View.GONE);
        authActivityProgressBar.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() ->{
            startActivity(new Intent(getApplicationContext(),QuatetroRegistrationActivity.class));
            // Finishing inside the delayed callback keeps this screen, with its progress bar,
            // visible for the full 2000 ms before the registration screen takes over.
            finish();
        },2000);
    }
    private void signInApp(){
        // AppCompatEditText.getText is nullable, so requireNonNull turns a null into a
        // NullPointerException. With email "a" and password "", the second length is 0 and the
        // else branch runs.
        if(Objects.requireNonNull(emailEditText.getText()).length()!=0 && Objects.requireNonNull(passwordEditText.getText()).length()!=0 ){
            authFieldContainer.setVisibility(View.GONE);
            authActivityProgressBar.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> {
                authActivityProgressBar.setVisibility(View.GONE);
                authFieldContainer.setVisibility(View.VISIBLE);
                // The errors go on the TextInputLayout wrappers rather than the edit texts, so
                // each message appears beneath its field; this class never resets them to null.
                containerEmailEditText.setError("Invalid email");
                containerPasswordEditText.setError("Invalid login");
            },2000);
        }
        else{
            containerEmailEditText.setError("The field cannot be empty");
            containerPasswordEditText.setError("The field cannot be empty");
        }
    }

    private void initViewSource(){
        containerEmailEditText = findViewById(R.id.container_edit_text_email);
        containerPasswordEditText = findViewById(R.id.container_edit_text_password);
        emailEditText = findViewById(R.id.edit_text_email);
        passwordEditText = findViewById(R.id.edit_text_password);
        signInButton = findViewById(R.id.btn_sign_in);
        signUpButton = findViewById(R.id.btn_sign_up);
        authFieldContainer = findViewById(R.id.container_auth_field);
        authActivityProgressBar = findViewById(R.id.progress_bar_auth_activity);
    }
}
