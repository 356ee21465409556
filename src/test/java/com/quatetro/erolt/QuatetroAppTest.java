package com.quatetro.erolt;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuatetroAppTest {
    @Test
    public void startStartsFacebookAndAppMetrica() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(FacebookSdk.isFullyInitialized());
        assertTrue(FacebookSdk.getAutoInitEnabled());
        // The app's own setting, kept apart from the SDK's default.
        assertTrue(app.getSharedPreferences("com.facebook.sdk.USER_SETTINGS", Context.MODE_PRIVATE)
                .contains("com.facebook.sdk.AutoInitEnabled"));
        // Activated with its key, AppMetrica makes its client database in the background.
        File metricaDatabase = new File(app.getNoBackupFilesDir(), "metrica_client_data.db");
        for (int wait = 0; wait < 200 && !metricaDatabase.exists(); wait++) {
            Thread.sleep(50);
        }
        assertTrue(metricaDatabase.exists());
    }
}
