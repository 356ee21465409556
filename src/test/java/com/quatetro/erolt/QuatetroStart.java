package com.quatetro.erolt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import checker.CheckerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (see README): the app as Android's launcher starts it, under Robolectric. The checker stand-in answers
 * -Danswer (default "0"); the launcher activity opens, then each activity that the app starts, in turn.
 * It prints each screen it reaches and the URL that the WebView loads. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class QuatetroStart {
    @Test
    public void start() throws Exception {
        CheckerStub.start(System.getProperty("answer", "0"), 0);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null) {
            Activity screen = launch(intent);
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            WebView webView = webView(screen);
            if (webView != null && shadowOf(webView).getLastLoadedUrl() != null) {
                System.out.println("WebView loads: " + shadowOf(webView).getLastLoadedUrl());
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /** Starts the activity of the intent, as the host does, and lets the main screen's check end. */
    public static Activity launch(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        long deadline = System.currentTimeMillis() + 20000;
        while (webView(activity) != null && !activity.isFinishing()
                && shadowOf(webView(activity)).getLastLoadedUrl() == null) {
            assertTrue("the main screen neither moved on nor loaded a link", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** The WebView that QuatetroMainActivity puts in its container, or null on other screens. */
    public static WebView webView(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.quatetro_wv_container);
        return container == null ? null : (WebView) container.getChildAt(0);
    }
}
