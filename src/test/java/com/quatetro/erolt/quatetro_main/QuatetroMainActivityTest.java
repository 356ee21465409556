package com.quatetro.erolt.quatetro_main;

import static com.quatetro.erolt.QuatetroStart.launch;
import static com.quatetro.erolt.QuatetroStart.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.quatetro.erolt.R;
import com.quatetro.erolt.quatetro_plugin.QuatetroAuthActivity;

import checker.CheckerStub;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuatetroMainActivityTest {
    private static final String LINK = "https://example.com/landing?id=7";

    private static Activity launchMain() throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), QuatetroMainActivity.class));
    }

    private static String keptLink() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("quatetro_shared_preferences",
                Context.MODE_PRIVATE).getString("quatetro_app_actual_link", null);
    }

    private static void keep(String link) {
        RuntimeEnvironment.getApplication().getSharedPreferences("quatetro_shared_preferences",
                Context.MODE_PRIVATE).edit().putString("quatetro_app_actual_link", link).commit();
    }

    /** A failed request of the page itself, or of one of its parts. */
    private static WebResourceRequest request(boolean forMainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> forMainFrame);
    }

    private static void assertOpensAuth(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuatetroAuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashOpensMainAndFinishes() {
        Activity splash = Robolectric.setupActivity(QuatetroSplashActivity.class);
        assertEquals(QuatetroMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void checkerZeroOpensAuthAndIsKept() throws Exception {
        CheckerStub.start("0", 0);
        assertOpensAuth(launchMain());
        assertEquals("0", keptLink());
    }

    @Test
    public void checkerLinkIsKeptAndLoaded() throws Exception {
        CheckerStub.start(LINK, 0);
        Activity main = launchMain();
        assertEquals(LINK, shadowOf(webView(main)).getLastLoadedUrl());
        assertEquals(LINK, keptLink());
    }

    @Test
    public void unreachableCheckerOpensAuth() throws Exception {
        CheckerStub.start(LINK, 0).close();
        assertOpensAuth(launchMain());
    }

    @Test
    public void laterLaunchesUseTheKeptAnswer() throws Exception {
        keep(LINK);
        assertEquals(LINK, shadowOf(webView(Robolectric.setupActivity(QuatetroMainActivity.class))).getLastLoadedUrl());
        keep("0");
        assertOpensAuth(Robolectric.setupActivity(QuatetroMainActivity.class));
    }

    @Test
    public void recreatedScreenKeepsItsPage() {
        keep(LINK);
        ActivityController<QuatetroMainActivity> main = Robolectric.buildActivity(QuatetroMainActivity.class).setup();
        shadowOf(webView(main.get())).pushEntryToHistory(LINK);
        assertEquals(LINK, webView(main.recreate().get()).getUrl());
    }

    @Test
    public void finishedPageIsKeptAndProgressShowsWhileLoading() throws Exception {
        keep(LINK);
        Activity main = launchMain();
        WebView webView = webView(main);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com/next");
        assertEquals("https://example.com/next", keptLink());

        View progressBar = ((ViewGroup) main.findViewById(R.id.quatetro_wv_container)).getChildAt(1);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 90);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 91);
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void loadErrorOffersTryOrFallsBackToAuthOnFirstStart() throws Exception {
        keep(LINK);
        WebView webView = webView(launchMain());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(false), null);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(true), null);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(true), null);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.VISIBLE, webView.getVisibility());

        keep(null);
        Activity recreated = Robolectric.buildActivity(QuatetroMainActivity.class).setup(new Bundle()).get();
        shadowOf(webView(recreated)).getWebViewClient().onReceivedError(webView(recreated), request(true), null);
        assertOpensAuth(recreated);
    }

    @Test
    public void fileChooserHandsThePickToThePage() throws Exception {
        keep(LINK);
        Activity main = launchMain();
        WebView webView = webView(main);
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> page = uris -> received[0] = uris;
        Uri picked = Uri.parse("content://media/external/images/1");

        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void backGoesBackInTheWebViewElseFinishes() throws Exception {
        keep(LINK);
        Activity main = launchMain();
        shadowOf(webView(main)).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
        assertFalse(main.isFinishing());
        shadowOf(webView(main)).setCanGoBack(false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
