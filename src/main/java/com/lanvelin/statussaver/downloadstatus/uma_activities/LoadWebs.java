/*
 * Hosts a web page in a WebView with a toolbar, an optional banner ad, logout and help actions,
 * and a two-press back-to-exit. onCreate applies the theme, reads the title and site from the
 * extras, and loads the banner unless the user is premium. It configures the WebView only when the
 * network check passes. setupWebView then applies settings from shared preferences, registers a
 * JavaScript bridge named Android, loads the fixed home URL and installs the clients. The page's
 * file picker goes through startFileChooser and onActivityResult, which share the static
 * filePathCallback, and each progress update injects the asset stylesheet again.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.dialogs.HelpDialog;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;

import java.io.InputStream;
import java.util.Locale;

public class LoadWebs extends AppCompatActivity
{


    /**
     * Set by the first back press and cleared 2 seconds later through resetBackPressed; while it
     * is true, back leaves the screen.
     */
    public boolean exitPending = false;
    public String pageTitle = "";
    public String webSiteUrl = "";
    public WebView webView;
    /**
     * Static; holds the page's pending file chooser callback between startFileChooser and
     * onActivityResult. At most one is kept, and a replaced one is first answered with null.
     */
    public static ValueCallback<Uri[]> filePathCallback;
    public View rootView;
    /**
     * Assigned near the end of onCreate, before setupWebView, which reads it along with
     * onBackPressed.
     */
    public SharedPreferences prefs;
    private Settings2 themeConfig;
    private AdView adView;
    FrameLayout adContainer;

    private static final String userAgent = "Linux; U; Android " + Build.VERSION.RELEASE;

    /**
     * Built once at class load from a fixed prefix plus the default locale's language code as the
     * last path segment, e.g. "en". onPermissionRequest also uses its host.
     */
    private static final String whatsappUrl = "https://web.whatsapp.com/\uD83C\uDF10/" + Locale.getDefault().getLanguage();


    /**
     * Pixels divided by density, truncated to whole dp; e.g. 720 px at density 2.0 gives 360 dp.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Uses adContainer, so onCreate assigns that first. It is only called for non-premium users;
     * otherwise adView stays null, which onDestroy checks.
     */
    private void loadBanner() {
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.BANNER_HOME));
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(createAdSize());
        adView.loadAd(adRequest);
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @SuppressLint({"NewApi", "RestrictedApi"})
    public boolean startFileChooser(ValueCallback<Uri[]> filePathCallback, Intent intent) {
        // A chooser still pending is answered with null before the new callback takes its place,
        // so the earlier request does not stay open.
        if (LoadWebs.filePathCallback != null) {
            LoadWebs.filePathCallback.onReceiveValue(null);
            LoadWebs.filePathCallback = null;
        }
        LoadWebs.filePathCallback = filePathCallback;
        try {
            // Request code 1001 is the one onActivityResult matches.
            startActivityForResult(intent, 1001, new Bundle());
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            if (LoadWebs.filePathCallback != null) {
                LoadWebs.filePathCallback.onReceiveValue(null);
                LoadWebs.filePathCallback = null;
            }
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page's file chooser gets the picked file, or null when nothing was picked.
        if (requestCode == 1001 && LoadWebs.filePathCallback != null) {
            Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
            LoadWebs.filePathCallback.onReceiveValue(picked != null ? new Uri[]{picked} : null);
            // Cleared so a later startFileChooser does not answer this callback a second time.
            LoadWebs.filePathCallback = null;
        }
    }

    /**
     * Below API 23 the permission is granted at install, so it returns true. Otherwise, if not yet
     * granted, it starts a request with code 1 and returns false, so the caller's action does not
     * run on this attempt.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
    }

    /**
     * Only the URL is used: WebDownloadBridge.buildBlobScript turns it into a string, which is
     * loaded into the WebView. The other download details are ignored.
     */
    public void downloadFile(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Toast.makeText(this, "Downloading...", Toast.LENGTH_SHORT).show();
        webView.loadUrl(WebDownloadBridge.buildBlobScript(url));
    }


    public void resetBackPressed() {
        exitPending = false;
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (this.prefs.getBoolean("webSounds", true)) {
            this.webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        }
        // With hideKeyboard on, the soft keyboard stays hidden and the WebView cannot take focus.
        if (this.prefs.getBoolean("hideKeyboard", false)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            this.webView.setFocusable(false);
            this.webView.setFocusableInTouchMode(false);
        }

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSaveFormData(false);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setAllowFileAccessFromFileURLs(true);
        this.webView.getSettings().setBlockNetworkImage(false);
        this.webView.getSettings().setBlockNetworkLoads(false);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        this.webView.getSettings().setSupportMultipleWindows(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setNeedInitialFocus(false);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setGeolocationEnabled(true);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setAllowContentAccess(true);
        this.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);


        // Maps the preset name to a percentage of normal text size; e.g. LARGE sets 125, so 16 px
        // text renders at 20 px.
        String textSize = this.prefs.getString("textSize", "NORMAL");
        switch (textSize) {
            case "LARGER":
                this.webView.getSettings().setTextZoom(150);
                break;
            case "LARGE":
                this.webView.getSettings().setTextZoom(125);
                break;
            case "NORMAL":
                this.webView.getSettings().setTextZoom(100);
                break;
            case "SMALL":
                this.webView.getSettings().setTextZoom(75);
                break;
            default:
                // one further size preset is matched only by its hash code
                if (textSize.hashCode() == -1379792940) {
                    this.webView.getSettings().setTextZoom(50);
                } else {
                    // Any other value leaves the text zoom as it was.
                    System.out.println("Something goes wrong");
                }
                break;
        }

        // Registered before loadUrl, because an added interface becomes visible to the page only
        // on the next load.
        webView.addJavascriptInterface(new WebDownloadBridge(this, getWindow().getDecorView().findViewById(android.R.id.content)), "Android");
        // Set before loadUrl so the first request already carries this desktop browser string.
        this.webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 11.1; rv:84.0) Gecko/20100101 Firefox/84.0");
        this.webView.loadUrl(whatsappUrl);


        // Downloads the page starts are routed to downloadFile.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> downloadFile(url, userAgent, contentDisposition, mimeType, contentLength));

        // Having a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        this.webView.setWebViewClient(new SimpleWebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @SuppressLint("NewApi")
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return LoadWebs.this.startFileChooser(filePathCallback, fileChooserParams.createIntent());
            }

            // Requests such as camera or microphone are granted in full only for an https origin
            // whose host matches the home URL's host. Any other origin is denied; e.g. an http
            // origin on that same host is refused.
            public void onPermissionRequest(PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri origin = request.getOrigin();
                    String homeHost = Uri.parse(whatsappUrl).getHost();
                    if (origin != null && "https".equalsIgnoreCase(origin.getScheme())
                            && homeHost != null && homeHost.equalsIgnoreCase(origin.getHost())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }

            // Runs many times per load, and each call appends another style element.
            public void onProgressChanged(WebView view, int newProgress) {
                LoadWebs.this.injectStyleSheet();
            }
        });
    }

    /**
     * Loads the fixed home URL; logout calls it after clearing local storage.
     */
    public void reloadHome() {
        this.webView.loadUrl(whatsappUrl);
    }

    /**
     * Reads the whole style.css asset and base64-encodes it, so quotes and newlines cannot break
     * the single-quoted JavaScript string. It then runs a script that appends the decoded CSS as a
     * style element to the page head. Any failure, such as a missing asset, is only printed.
     */
    public void injectStyleSheet() {
        try {
            // get file and into buffer
            InputStream is = getAssets().open("style.css");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            //convert to b64encoded string
            String base64Css = Base64.encodeToString(buffer, Base64.NO_WRAP);

            //inject to page as <style> tag
            String js = "javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    // the browser base64-decodes the stylesheet
                    "style.innerHTML = window.atob('" + base64Css + "');" +
                    "parent.appendChild(style)" +
                    "})();";
            this.webView.loadUrl(js, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With backExit off, or on a second press within 2 seconds, the screen closes. Otherwise the
     * first press shows a hint and sets exitPending. E.g. presses at 0 s and 1.5 s exit, but
     * presses at 0 s and 2.5 s show the hint twice.
     */
    public void onBackPressed() {
        if (!this.prefs.getBoolean("backExit", true) || this.exitPending) {
            super.onBackPressed();
            return;
        }
        Snackbar.make(this.rootView, getResources().getString(R.string.backToExit), Snackbar.LENGTH_SHORT).show();
        this.exitPending = true;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                LoadWebs.this.resetBackPressed();
            }
        }, 2000);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.themeConfig = SettingsStore.getInstance(getApplicationContext())
                .loadSettings();
        setTheme(themeConfig.isDarkMode() ? R.style.DarkTheme : R.style.LightTheme);
        setContentView(R.layout.web_main_activity);
        // Extras are optional; without them the title stays an empty string.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.pageTitle = extras.getString("title");
            this.webSiteUrl = extras.getString("webSite");
        }
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(pageTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }
        this.webView = findViewById(R.id.Webview);
        adContainer = findViewById(R.id.adContainerView);
        // Premium users get no banner, so adView stays null.
        if (!themeConfig.isPremium()) {
            loadBanner();
        }

        findViewById(R.id.close).setOnClickListener(v -> onBackPressed());

        // After confirmation, the page's localStorage is cleared by a script, the home URL is
        // reloaded, and AdManager is notified.
        findViewById(R.id.menu_logout).setOnClickListener((View view) -> {
            final AlertDialog dialog = new AlertDialog.Builder(LoadWebs.this)
                    .setMessage(R.string.web_logout)
                    .setPositiveButton(R.string.logout, (dialogInterface, which) -> {
                        Snackbar.make(view, "logging out...", Snackbar.LENGTH_LONG)
                                .setTextColor(ContextCompat.getColor(this, R.color.colorAccentLight))
                                .setBackgroundTint(ContextCompat.getColor(this, R.color.colorAccent)).show();
                        this.webView.loadUrl("javascript:localStorage.clear()");
                        reloadHome();
                        AdManager.onNavigation(getApplicationContext());
                    })
                    .setNegativeButton(R.string.no, null).create();
            // The negative button is recoloured in the show listener because the dialog's buttons
            // exist only once it is shown.
            dialog.setOnShowListener(shownDialog -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY));
            dialog.show();
        });
        findViewById(R.id.menu_help).setOnClickListener((View view) -> new HelpDialog(LoadWebs.this).show());

        this.rootView = findViewById(android.R.id.content);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Without a connection the WebView is not configured here, and the indefinite snackbar
        // offers only BACK, which finishes the activity.
        if (NetworkChecker.isConnected(LoadWebs.this)) {
            setupWebView();
        } else {
            Snackbar snackbar = Snackbar.make(rootView, "No Internet Available", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("BACK", (View view) -> {
                finish();
            });
            snackbar.show();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu_whatweb, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // adView is null when a premium user skipped the banner.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                setupWebView();
                Snackbar.make(this.rootView, "Refreshing ...", Snackbar.LENGTH_LONG).show();
                return true;
            case R.integer.mtrl_btn_anim_delay_ms:
                // Saving runs only when permission is already held; without it, the tap only asks
                // for permission.
                if (hasStoragePermission()) {
                    NetworkChecker.saveToStorage(LoadWebs.this, getWindow().getDecorView().getRootView());
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Its overrides only defer to the base class or do nothing, so load errors are ignored.
     */
    public static class SimpleWebViewClient extends WebViewClient {

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }
    }

}
