/*
 * Initializes two analytics SDKs when the process starts. onCreate first enables auto-init and
 * fully initializes the Facebook SDK. It then builds an AppMetrica config from the stored key,
 * activates it with the application context and turns on automatic activity tracking.
 */
package com.quatetro.erolt;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class QuatetroApp extends Application {
    private String API_key = "00000000-0000-0000-0000-000000000000";

    @Override
    public void onCreate() {
        super.onCreate();
        quatetroFacebookInit();
        quatetroAppMetricaInit();
    }

    private void quatetroFacebookInit(){
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
    }

    private void quatetroAppMetricaInit() {
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(API_key).build();
        YandexMetrica.activate(getApplicationContext(),config);
        // Passing the Application lets AppMetrica follow activity lifecycles on its own, without
        // tracking calls in each activity.
        YandexMetrica.enableActivityAutoTracking(QuatetroApp.this);
    }
}
