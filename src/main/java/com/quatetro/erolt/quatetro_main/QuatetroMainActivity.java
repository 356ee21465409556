/*
 * Hosts a full-screen WebView whose start address is decided once and then kept in
 * SharedPreferences under one key. On first launch that key still holds the default marker, so a
 * background thread fetches the checker page with Jsoup and treats its text as the answer. An
 * answer of "0" stores the plugin marker and hands off to QuatetroAuthActivity. Any other answer
 * becomes the base link, optionally extended with a deferred app link's query, and is loaded.
 * Later launches reopen either the plugin screen or the stored link, and each finished page
 * overwrites that link. The chrome client also serves page file inputs through a camera or image
 * chooser whose result returns via onActivityResult.
 */
package com.quatetro.erolt.quatetro_main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.applinks.AppLinkData;
import com.quatetro.erolt.R;
import com.quatetro.erolt.quatetro_plugin.QuatetroAuthActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class QuatetroMainActivity extends AppCompatActivity {
    /**
     * Output Uri for the camera in the legacy openFileChooser path; it is returned when the
     * capture finishes with no data intent.
     */
    private Uri quatetroMCapturedImageURI = null;

    /**
     * Pending single-Uri callback from the legacy chooser; it is answered once in onActivityResult
     * and then cleared.
     */
    private ValueCallback<Uri> quatetroMUploadMessage;
    /**
     * Pending multi-Uri callback from onShowFileChooser; it must be answered exactly once, with
     * null on cancel, or the page's file input stays waiting.
     */
    private ValueCallback<Uri[]> quatetroMFilePathCallback;

    /**
     * Both request codes equal 1, so onActivityResult tells the two chooser paths apart by SDK
     * level, not by code.
     */
    private static final int QUATETRO_INPUT_FILE_REQUEST_CODE = 1;
    private static final int QUATETRO_FILECHOOSER_REQUEST_CODE = 1;
    private static final String QUATETRO_TAG = QuatetroMainActivity.class.getSimpleName();
    /**
     * Path of the temp photo with a "file:" prefix, so Uri.parse yields a file Uri when the camera
     * returns no data.
     */
    private String quatetroMCameraPhotoPath;

    private SharedPreferences.Editor quatetroSharedPreferencesEditor;
    private SharedPreferences quatetroSharedPreferences;
    private final String QUATETRO_SHARED_PREFERENCES = "quatetro_shared_preferences";
    /**
     * Marker returned when no link is stored yet; seeing it means the start address has never been
     * decided.
     */
    private final String QUATETRO_SHARED_PREFERENCES_DEFAULT = "quatetro_shared_preferences_default";
    private final String QUATETRO_APP_ACTUAL_LINK = "quatetro_app_actual_link";
    /**
     * Stored in place of a link to mean the plugin screen was chosen; it never equals the default
     * marker, so it also ends the first-start state.
     */
    private final String QUATETRO_APP_PLUGIN = "0";
    private final String QUATETRO_CHECK_URL = "https://link-check.example/seterr.php";

    /**
     * Keeps at most one error dialog up; the first main-frame error sets it, and Try or a new
     * checker link clears it.
     */
    private boolean isErrorQuatetro = false;


    private RelativeLayout quatetroWvContainer;
    private ProgressBar quatetroWvProgressBar;
    private AlertDialog.Builder quatetroAlertDialog;
    private ImageView quatetroCheckInAccessImageView;
    private WebView quatetroWebView;
    private ImageView quatetroStartLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_quatetro);

        quatetroSharedPreferencesInit();
        quatetroCreateResources();
        quatetroSettingWebView();

        // Only a fresh start consults the stored link; a recreated activity restores the WebView
        // history instead.
        if (savedInstanceState == null){
            if (quatetroIsFirstStartApplication()){
                // First launch: the checker page decides between the web content and the plugin screen
                new Thread(() -> {
                    try {
                        Document quatetroDoc = Jsoup.connect(QUATETRO_CHECK_URL).get();
                        // The whole visible text of the page is the answer, either "0" or a link.
                        String quatetroCheckLink = quatetroDoc.text();
                        quatetroOpenCheckerAnswer(quatetroCheckLink);
                    } catch (IOException quatetroException){
                        quatetroSharedPreferencesEditor.putString(QUATETRO_APP_ACTUAL_LINK,QUATETRO_APP_PLUGIN);
                        quatetroSharedPreferencesEditor.apply();
                        quatetroShowPlugin();
                    }
                }).start();
            } else {
                // Any stored value other than the plugin marker is a URL saved earlier, either by
                // the checker or by onPageFinished.
                if (!quatetroGetActualLink().equals(QUATETRO_APP_PLUGIN)){
                    quatetroWebView.loadUrl(quatetroGetActualLink());
                } else {
                    quatetroShowPlugin();
                }
            }
        } else {
            quatetroWebView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the back/forward list so restoreState in onCreate can resume it after recreation.
        quatetroWebView.saveState(outState);
    }

    private void quatetroSharedPreferencesInit(){
        quatetroSharedPreferences = getSharedPreferences(QUATETRO_SHARED_PREFERENCES,Context.MODE_PRIVATE);
        quatetroSharedPreferencesEditor = quatetroSharedPreferences.edit();
    }

    private String quatetroGetActualLink(){
        // Falls back to the default marker when the key is absent, which is how
        // quatetroIsFirstStartApplication detects a first start.
        return quatetroSharedPreferences.getString(QUATETRO_APP_ACTUAL_LINK,QUATETRO_SHARED_PREFERENCES_DEFAULT);
    }

    private boolean quatetroIsFirstStartApplication(){
        return quatetroGetActualLink().equals(QUATETRO_SHARED_PREFERENCES_DEFAULT);
    }

    private void quatetroCreateResources(){
        quatetroWvContainer = findViewById(R.id.quatetro_wv_container);
        quatetroAlertDialog = new AlertDialog.Builder(this);
        quatetroCheckInAccessImageView = new ImageView(this);
        quatetroWebView = new WebView(this);
        quatetroWebView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        quatetroWebView.setFitsSystemWindows(true);
        quatetroWebView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        quatetroWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        // The WebView is created in code and added to the layout container rather than inflated
        // from XML.
        quatetroWvContainer.addView(quatetroWebView);

        quatetroWvProgressBar = new ProgressBar(new ContextThemeWrapper(this, R.style.Widget_AppCompat_ProgressBar));
        RelativeLayout.LayoutParams quatetroParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        quatetroParams.setMargins(0,0,0,150);
        quatetroParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        quatetroParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Added after the WebView so it draws on top of it, centred horizontally and 150 px above
        // the bottom edge.
        quatetroWvContainer.addView(quatetroWvProgressBar,quatetroParams);
    }

    private void quatetroSettingWebView(){
        quatetroWebView.getSettings().setDomStorageEnabled(true);
        quatetroWebView.getSettings().setJavaScriptEnabled(true);
        quatetroWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        quatetroWebView.getSettings().setLoadWithOverviewMode(true);
        quatetroWebView.getSettings().setAppCacheEnabled(true);
        quatetroWebView.getSettings().setAllowContentAccess(true);
        quatetroWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        quatetroWebView.getSettings().setGeolocationEnabled(true);
        quatetroWebView.getSettings().setAppCachePath(getCacheDir().getAbsolutePath());
        quatetroWebView.getSettings().setBlockNetworkImage(false);
        quatetroWebView.getSettings().setAllowFileAccess(true);
        quatetroWebView.getSettings().setLoadsImagesAutomatically(true);
        // Safe browsing exists only from API 26, and the gesture setting only from API 17, hence
        // the version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            quatetroWebView.getSettings().setSafeBrowsingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            quatetroWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        quatetroWebView.getSettings().setUseWideViewPort(true);
        quatetroWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        quatetroWebView.getSettings().setSupportMultipleWindows(true);
        quatetroWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        createWebViewChromeClient();
        createWebViewClient();
    }

    private void createWebViewClient(){
        quatetroWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                quatetroSharedPreferencesEditor.putString(QUATETRO_APP_ACTUAL_LINK,url);
                quatetroSharedPreferencesEditor.apply();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors from images, scripts and other subresources are ignored; only a failed
                // page load reacts.
                if (!request.isForMainFrame()) return;
                // A main-frame error while the link is still undecided, before any page has
                // finished, is treated like a plugin answer.
                if(quatetroGetActualLink().equals(QUATETRO_SHARED_PREFERENCES_DEFAULT)){
                    quatetroOpenCheckerAnswer(QUATETRO_APP_PLUGIN);
                } else if (!isErrorQuatetro) {
                    isErrorQuatetro = true;
                    quatetroWebView.setVisibility(View.GONE);
                    quatetroAlertDialog.setTitle("Error Internet Connection");
                    quatetroAlertDialog.setMessage("connection error occurred, try again");
                    // The builder is shared, so each error overwrites the previous title, message
                    // and button before show.
                    quatetroAlertDialog.setPositiveButton("Try", (dialog, which) -> {
                        quatetroWebView.setVisibility(View.VISIBLE);
                        view.reload();
                        isErrorQuatetro = false;
                    });
                    quatetroAlertDialog.setCancelable(false);
                    quatetroAlertDialog.show();
                }
            }
        });
    }

    /**
     * "0" stores the plugin marker and leaves for the plugin screen; any other answer is treated
     * as the base link to load.
     */
    private void quatetroOpenCheckerAnswer(String quatetroUrl){
        if (quatetroUrl.equals(QUATETRO_APP_PLUGIN)){
            quatetroSharedPreferencesEditor.putString(QUATETRO_APP_ACTUAL_LINK,QUATETRO_APP_PLUGIN);
            quatetroSharedPreferencesEditor.apply();
            quatetroShowPlugin();
            finish();
        } else {
            quatetroLoadCheckerLink(quatetroUrl);
        }
    }

    // Appends the query of the deferred app link, if any, to the base link
    private void quatetroLoadCheckerLink(String quatetroBaseLink){
        // If the callback gets no link data, or reading its target fails, the catch stores the
        // base link unchanged.
        AppLinkData.fetchDeferredAppLinkData(this, appLinkData -> {
            try {
                String quatetroTarget = appLinkData.getTargetUri().toString();
                String quatetroQuery = Uri.parse(quatetroTarget).getQuery();
                // Appends the target's query to the base link, so a base of B?x=1 and a target
                // query of c=2 give B?x=1&c=2.
                String quatetroLink = quatetroBaseLink + "&"+ quatetroQuery;
                quatetroSharedPreferencesEditor.putString(QUATETRO_APP_ACTUAL_LINK,quatetroLink);
                quatetroSharedPreferencesEditor.apply();
                // Cleared so that an error on the newly chosen link can raise the dialog again.
                isErrorQuatetro = false;
                reloadWv();
            } catch (Exception e){
                quatetroSharedPreferencesEditor.putString(QUATETRO_APP_ACTUAL_LINK,quatetroBaseLink);
                quatetroSharedPreferencesEditor.apply();
                isErrorQuatetro = false;
                reloadWv();
            }
        });
    }

    private void createWebViewChromeClient(){
        quatetroWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Shown until progress passes 90, so 90 keeps the bar visible and 91 hides it.
                quatetroWvProgressBar.setVisibility(newProgress > 90 ? View.GONE : View.VISIBLE);
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {

                // Answers any earlier, still pending request with null so it is not left waiting
                // before being replaced.
                if (quatetroMFilePathCallback != null) {
                    quatetroMFilePathCallback.onReceiveValue(null);
                }
                quatetroMFilePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is offered only when some activity can handle image capture.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = quatetroCreateImageFile();
                        takePictureIntent.putExtra("PhotoPath", quatetroMCameraPhotoPath);
                    } catch (IOException ex) {
                    }

                    if (photoFile != null) {
                        // Remembered so onActivityResult can return the photo when the camera
                        // writes to EXTRA_OUTPUT and returns no data.
                        quatetroMCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        // If no temp file could be created, the camera is dropped from the chooser
                        // and only picking remains.
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                // The image picker is the chooser's main intent, and the camera, if any, appears
                // as an extra initial option.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, QUATETRO_INPUT_FILE_REQUEST_CODE);

                // Returning true tells the WebView the app will answer filePathCallback itself.
                return true;

            }

            // No @Override is present because the public WebChromeClient API does not declare
            // these overloads. They feed the single-Uri callback that the KITKAT-and-below branch
            // of onActivityResult answers.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                quatetroMUploadMessage = uploadMsg;
                File imageStorageDir = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES)
                        , "AndroidExampleFolder");

                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }

                // The name is timestamped, such as IMG_<millis>.jpg, so successive captures do not
                // overwrite each other.
                File file = new File(
                        imageStorageDir + File.separator + "IMG_"
                                + System.currentTimeMillis()
                                + ".jpg");
                quatetroMCapturedImageURI = Uri.fromFile(file);

                final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, quatetroMCapturedImageURI);
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
                startActivityForResult(chooserIntent, QUATETRO_FILECHOOSER_REQUEST_CODE);
            }

            // Both short overloads forward to the two-argument version, and acceptType is unused
            // there.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                openFileChooser(uploadMsg, "");

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }
        });
    }

    /**
     * Creates an empty file named JPEG_yyyyMMdd_HHmmss_<random digits>.jpg in public Pictures. It
     * throws IOException when the file cannot be created, and the caller then drops the camera
     * option.
     */
    private File quatetroCreateImageFile() throws IOException {

        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and only closes the activity when none is left.
        if (quatetroWebView.canGoBack()){
            quatetroWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // From API 21 results go to the array callback from onShowFileChooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Other request codes, or no pending callback, fall through to the default handling.
            if (requestCode != QUATETRO_INPUT_FILE_REQUEST_CODE || quatetroMFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                // A camera capture with EXTRA_OUTPUT returns no data intent, so the remembered
                // photo path is used. A cancel leaves results null, and that null is still
                // delivered.
                if (data == null) {
                    if (quatetroMCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(quatetroMCameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            quatetroMFilePathCallback.onReceiveValue(results);
            // Cleared after answering so the next onShowFileChooser does not answer this request a
            // second time.
            quatetroMFilePathCallback = null;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (requestCode == QUATETRO_FILECHOOSER_REQUEST_CODE && this.quatetroMUploadMessage != null) {

                Uri result = null;

                try {
                    if (resultCode != RESULT_OK) {

                        result = null;

                    } else {
                        // A null data intent means the camera was used, so the URI set before
                        // capture is returned; otherwise the picked content's URI is used.
                        result = (data == null) ? quatetroMCapturedImageURI : data.getData();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "activity :" + e,
                            Toast.LENGTH_LONG).show();
                }

                quatetroMUploadMessage.onReceiveValue(result);
                quatetroMUploadMessage = null;
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void quatetroShowPlugin(){
        startActivity(new Intent(QuatetroMainActivity.this, QuatetroAuthActivity.class));
        // Finishes this activity so back from the plugin screen does not return to the WebView.
        finish();
    }

    private void reloadWv(){
        // Posting runs loadUrl on the WebView's thread, needed because callers such as the checker
        // thread run elsewhere; the link is read fresh from preferences when it runs.
        quatetroWebView.post(() -> quatetroWebView.loadUrl(quatetroGetActualLink()));
    }
}
