package com.quatetro.erolt.quatetro_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.quatetro.erolt.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuatetroPluginTest {
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertOpensAfter(Activity activity, int millis, Class<?> next) {
        wait(millis - 1);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        wait(1);
        assertOpens(activity, next);
    }

    private static void assertOpens(Activity activity, Class<?> next) {
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInFlagsEmptyFieldsElseRefusesAfterTwoSeconds() {
        Activity auth = Robolectric.setupActivity(QuatetroAuthActivity.class);
        type(auth, R.id.edit_text_email, "me@example.com");
        auth.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("The field cannot be empty", error(auth, R.id.container_edit_text_email));
        assertEquals("The field cannot be empty", error(auth, R.id.container_edit_text_password));

        type(auth, R.id.edit_text_password, "secret");
        auth.findViewById(R.id.btn_sign_in).performClick();
        assertEquals(View.GONE, visibility(auth, R.id.container_auth_field));
        assertEquals(View.VISIBLE, visibility(auth, R.id.progress_bar_auth_activity));
        wait(2000);
        assertEquals(View.VISIBLE, visibility(auth, R.id.container_auth_field));
        assertEquals(View.GONE, visibility(auth, R.id.progress_bar_auth_activity));
        assertEquals("Invalid email", error(auth, R.id.container_edit_text_email));
        assertEquals("Invalid login", error(auth, R.id.container_edit_text_password));
    }

    @Test
    public void signUpOpensRegistrationAfterTwoSeconds() {
        Activity auth = Robolectric.setupActivity(QuatetroAuthActivity.class);
        auth.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(View.VISIBLE, visibility(auth, R.id.progress_bar_auth_activity));
        assertOpensAfter(auth, 2000, QuatetroRegistrationActivity.class);
    }

    @Test
    public void registrationChecksNamesEmailPasswordsInTurn() {
        Activity registration = Robolectric.setupActivity(QuatetroRegistrationActivity.class);
        type(registration, R.id.edit_text_first_name, "Ann");
        registration.findViewById(R.id.btn_next).performClick();
        assertEquals("Error", error(registration, R.id.container_first_name_edit_text));
        assertEquals("Error", error(registration, R.id.container_last_name_edit_text));
        assertNull(error(registration, R.id.container_edit_text_email));

        type(registration, R.id.edit_text_last_name, "Lee");
        registration.findViewById(R.id.btn_next).performClick();
        assertEquals("Error", error(registration, R.id.container_edit_text_email));
        assertNull(error(registration, R.id.container_password_edit_text));

        type(registration, R.id.edit_text_email, "ann@example.com");
        type(registration, R.id.edit_text_password, "abc");
        type(registration, R.id.edit_text_confirm_password, "abC");
        registration.findViewById(R.id.btn_next).performClick();
        assertEquals("Error", error(registration, R.id.container_password_edit_text));
        assertEquals("Error", error(registration, R.id.container_confirm_password_edit_text));

        type(registration, R.id.edit_text_confirm_password, "abc");
        registration.findViewById(R.id.btn_next).performClick();
        assertEquals(View.GONE, visibility(registration, R.id.container_registration));
        assertEquals(View.VISIBLE, visibility(registration, R.id.progress_bar_registration));
        assertOpensAfter(registration, 4000, QuatetroAboutMeActivity.class);
    }

    @Test
    public void aboutMeSignUpShowsSuccessAfterThreeSecondsAndSignInOpensAuth() {
        Activity aboutMe = Robolectric.setupActivity(QuatetroAboutMeActivity.class);
        aboutMe.findViewById(R.id.sign_up_about_me).performClick();
        assertEquals(View.GONE, visibility(aboutMe, R.id.container_about_me));
        assertEquals(View.VISIBLE, visibility(aboutMe, R.id.progress_bar_about_me));
        wait(3000);
        assertEquals(View.GONE, visibility(aboutMe, R.id.progress_bar_about_me));
        assertEquals(View.VISIBLE, visibility(aboutMe, R.id.container_successfulRegistration));

        aboutMe.findViewById(R.id.sign_in_about_me).performClick();
        assertOpens(aboutMe, QuatetroAuthActivity.class);
    }
}
