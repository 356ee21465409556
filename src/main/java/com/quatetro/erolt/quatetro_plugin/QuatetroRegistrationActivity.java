/*
 * Collects first and last name, email, password and its confirmation, and moves on only when every
 * check passes. nextRegistration runs nameValid, emailValid and passwordValid, then hides the
 * form, shows a progress bar, and after 4000 ms opens QuatetroAboutMeActivity and finishes itself.
 * Each validator sets an error on its wrappers when its fields fail and clears them with null when
 * they pass. viewSourceInit must run after setContentView.
 */
package com.quatetro.erolt.quatetro_plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputLayout;
import com.quatetro.erolt.R;

import java.util.Objects;

public class QuatetroRegistrationActivity extends AppCompatActivity {

    private TextInputLayout firstNameContainer;
    private TextInputLayout lastNameContainer;
    private TextInputLayout emailContainer;

    private TextInputLayout passwordContainer;
    private TextInputLayout confirmPasswordContainer;

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;

    private AppCompatButton nextBtn;
    private ProgressBar progressBarRegistration;
    private LinearLayout registrationContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_quatetro);
        viewSourceInit();
        nextBtn.setOnClickListener(v -> nextRegistration());



    }
    private void nextRegistration(){
        // The && chain short-circuits, so an empty name returns before emailValid or passwordValid
        // run; errors they set on an earlier press stay shown until a later press reaches them.
        if(nameValid() && emailValid() && passwordValid()){
            registrationContainer.setVisibility(View.GONE);
            progressBarRegistration.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> {
                startActivity(new Intent(getApplicationContext(), QuatetroAboutMeActivity.class));
               finish();
            },4000);
        }
    }
    private void viewSourceInit(){
        firstNameContainer = findViewById(R.id.container_first_name_edit_text);
        lastNameContainer = findViewById(R.id.container_last_name_edit_text);
        emailContainer = findViewById(R.id.container_edit_text_email);
        passwordContainer = findViewById(R.id.container_password_edit_text);
        confirmPasswordContainer = findViewById(R.id.container_confirm_password_edit_text);
        firstNameEditText = findViewById(R.id.edit_text_first_name);
        lastNameEditText = findViewById(R.id.edit_text_last_name);
        emailEditText = findViewById(R.id.edit_text_email);
        passwordEditText = findViewById(R.id.edit_text_password);
        confirmPasswordEditText = findViewById(R.id.edit_text_confirm_password);
        nextBtn = findViewById(R.id.btn_next);
        progressBarRegistration = findViewById(R.id.progress_bar_registration);
        registrationContainer = findViewById(R.id.container_registration);
    }
    private boolean nameValid(){
        // Both names share one outcome: if either is empty, both wrappers show the error. A filled
        // first name with an empty last name still marks the first name.
        if(Objects.requireNonNull(firstNameEditText.getText()).length()==0 || Objects.requireNonNull(lastNameEditText.getText()).length()==0){
            firstNameContainer.setError("Error");
            lastNameContainer.setError("Error");
            return false;
        }

        firstNameContainer.setError(null);
        lastNameContainer.setError(null);
        return true;
    }
    private boolean emailValid(){
        // Only emptiness is checked, so any text of length one or more passes.
        if(Objects.requireNonNull(emailEditText.getText()).length()==0){
            emailContainer.setError("Error");
            return false;
        }
        emailContainer.setError(null);
        return true;
    }
    private boolean passwordValid(){
        // Fails when either field is empty or the strings differ. equals compares exact
        // characters, so "abc" against "abc " fails on the last test, while "abc" against "abc"
        // passes and clears both errors.
        if(Objects.requireNonNull(passwordEditText.getText()).length()==0 || Objects.requireNonNull(confirmPasswordEditText.getText()).length()==0 || !passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())){
            passwordContainer.setError("Error");
            confirmPasswordContainer.setError("Error");
            return false;

        }
        passwordContainer.setError(null);
        confirmPasswordContainer.setError(null);
        return true;
    }
}
