/*
 * Drives the in-app web screen under Robolectric. It covers the web view's settings and first
 * load, the snackbar shown with no network, the toolbar and overflow menu actions, and the
 * two-press exit on back. It also covers the page's file chooser and the blob-download bridge,
 * which writes files and announces them to the media scanner. Each test builds the screen through
 * open(), and tearDown relies on that to take it down again. Tests that check which URLs get
 * loaded first swap in a recording web view with record().
 */
package com.lanvelin.statussaver.downloadstatus;

import static org.junit.Assert.*;
import static com.lanvelin.statussaver.downloadstatus.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lanvelin.statussaver.downloadstatus.dialogs.HelpDialog;
import com.lanvelin.statussaver.downloadstatus.preferences.FolderConstants;
import com.lanvelin.statussaver.downloadstatus.uma_activities.LoadWebs;
import com.lanvelin.statussaver.downloadstatus.uma_activities.WebDownloadBridge;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WebClientTest {
    /**
     * The address the screen loads first, ending in the default locale's language code, for
     * example "en" in an English locale.
     */
    private static final String HOME = "https://web.whatsapp.com/\uD83C\uDF10/" + Locale.getDefault().getLanguage();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<LoadWebs> controller;
    /**
     * Filled by the web view that record() installs, in the order loadUrl is called.
     */
    private final List<String> urls = new ArrayList<>();

    /**
     * Material's SnackbarManager is a singleton that outlives a test. A snackbar that an earlier test left current
     * would hold this test's one back until its hide animation ends, and idle() advances no time.
     */
    @Before
    public void forgetEarlierSnackbars() throws Exception {
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        // With the static field nulled, no manager is left holding an earlier test's snackbar as
        // the current one.
        manager.set(null, null);
    }

    @After
    public void tearDown() {
        // This assumes open() ran, since controller is set only there; every test here calls it.
        controller.pause().stop().destroy();
    }

    private LoadWebs open() {
        controller = Robolectric.buildActivity(LoadWebs.class).setup();
        idle();
        return controller.get();
    }

    /** Puts a web view that records each loaded URL in place of the screen's one. */
    private void record(LoadWebs a) {
        // Only loads made through a.webView after this swap are recorded; the clients and bridge
        // set up on the first view stay with that view. Calling super keeps the shadow's own
        // record of the last URL.
        a.webView = new WebView(a) {
            @Override
            public void loadUrl(String url) {
                urls.add(url);
                super.loadUrl(url);
            }
        };
    }

    private static TextView find(View v, String text) {
        // Depth-first search of the tree under v for the first TextView whose text equals the
        // given string; contentEquals compares the characters of any CharSequence, so styled text
        // matches too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    private static TextView shown(LoadWebs a, String text) {
        // Snackbars and toasts are posted, so the looper is idled before the tree is searched; a
        // miss fails with the text as its message.
        idle();
        TextView t = find(a.findViewById(android.R.id.content), text);
        assertNotNull(text, t);
        return t;
    }

    @Test
    public void webClientIsSetUpAndLoaded() {
        LoadWebs a = open();
        WebView w = a.webView;
        assertTrue(w.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(w).getJavascriptInterface("Android") instanceof WebDownloadBridge);
        assertTrue(w.getSettings().getUserAgentString().startsWith("Mozilla/5.0 (Macintosh"));
        assertEquals(HOME, shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void withoutNetworkSnackbarBackCloses() {
        // The active network is set to disconnected before open(), so the screen starts without a
        // connection: it loads no URL and shows the snackbar.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        LoadWebs a = open();
        assertNull(shadowOf(a.webView).getLastLoadedUrl());
        shown(a, "No Internet Available");
        shown(a, "BACK").performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void logoutClearsStorageAndReloadsAndHelpOpens() {
        LoadWebs a = open();
        record(a);
        a.findViewById(R.id.menu_logout).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the logout dialog must load the storage-clearing script and then the home
        // address, exactly these two and in that order.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("javascript:localStorage.clear()", HOME), urls);
        a.findViewById(R.id.menu_help).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backAsksOnceWithinTwoSeconds() {
        LoadWebs a = open();
        a.onBackPressed();
        shown(a, app.getString(R.string.backToExit));
        assertFalse(a.isFinishing());
        // 2100 ms is past the two-second window, so the next press only asks again; the press
        // right after it falls inside the new window and finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void barMenuRefreshesAndSavesScreenshotAndUpGoesBack() {
        LoadWebs a = open();
        Toolbar bar = a.findViewById(R.id.toolbar);
        assertTrue(bar.showOverflowMenu());
        Menu menu = bar.getMenu();
        assertEquals("Refresh", menu.findItem(R.id.action_refresh).getTitle().toString());
        record(a);
        // Refresh must load the home address again through the swapped view and leave JavaScript
        // on.
        assertTrue(menu.performIdentifierAction(R.id.action_refresh, 0));
        assertTrue(urls.contains(HOME));
        assertTrue(a.webView.getSettings().getJavaScriptEnabled());

        File dir = new File(Environment.getExternalStorageDirectory(), FolderConstants.folderName);
        // Run without write permission, this action must leave the external-storage folder
        // missing; once permission is granted, the folder must hold exactly one non-empty .png.
        menu.performIdentifierAction(R.integer.mtrl_btn_anim_delay_ms, 0);
        assertFalse(dir.exists());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu.performIdentifierAction(R.integer.mtrl_btn_anim_delay_ms, 0);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);

        for (int i = 0; i < bar.getChildCount(); i++) {
            // The up button is the toolbar child whose content description matches the navigation
            // one, and clicking it must set exitPending.
            if (bar.getNavigationContentDescription().equals(bar.getChildAt(i).getContentDescription())) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(a.exitPending);
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        LoadWebs a = open();
        List<Uri[]> picked = new ArrayList<>();
        // Minimal chooser parameters: a catch-all GET_CONTENT intent in single-file open mode,
        // with no accept types, capture, title or name hint.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        // Returning true means the screen took over the chooser. It must then start a pick for
        // result, and an OK result carrying a Uri hands the callback an array holding just that
        // Uri.
        assertTrue(shadowOf(a.webView).getWebChromeClient().onShowFileChooser(a.webView, picked::add, params));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        Uri file = Uri.parse("content://docs/1");
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked.get(0));
    }

    @Test
    public void blobDownloadsAreFetchedAndSaved() throws Exception {
        LoadWebs a = open();
        String script = WebDownloadBridge.buildBlobScript("blob:https://web.whatsapp.com/a'b");
        // A single quote in the blob URL is backslash-escaped inside the generated script, and the
        // fetched data is passed back through Android.getBase64FromBlobData.
        assertTrue(script.contains("xhr.open('GET', 'blob:https://web.whatsapp.com/a\\'b', true);"));
        assertTrue(script.contains("Android.getBase64FromBlobData(base64data);"));
        // A URL that is not a blob gets only a console-message script.
        assertEquals("javascript: console.log('Something Goes Wrong Please Try Again Later');",
                WebDownloadBridge.buildBlobScript("https://x/a.pdf"));
        // A blob download shows a toast and loads the fetch script for that URL into the web view.
        shadowOf(a.webView).getDownloadListener().onDownloadStart("blob:https://w/1", "ua", "", "application/pdf", 3);
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
        assertEquals(WebDownloadBridge.buildBlobScript("blob:https://w/1"), shadowOf(a.webView).getLastLoadedUrl());

        WebDownloadBridge bridge = (WebDownloadBridge) shadowOf(a.webView).getJavascriptInterface("Android");
        String path = Files.createTempDirectory("web").toString() + "/WhatWeb PDF";
        // The Base64 text is decoded and written under the given folder and name; the file is then
        // broadcast for media scanning, and a snackbar names the folder.
        bridge.saveBase64File(Base64.encodeToString("%PDF".getBytes(), Base64.DEFAULT), path, "f.pdf");
        File file = new File(path, "f.pdf");
        assertEquals("%PDF", new String(Files.readAllBytes(file.toPath())));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
        shown(a, "Download complete, Saved in " + path);

        // A spreadsheet's data-URL header is stripped too. The bridge writes to the device's fixed
        // DCIM folder, so the test removes that folder tree when it made it.
        File storage = new File("/storage");
        // Recorded before the call, so the finally block deletes /storage only if it did not exist
        // beforehand, even when the assertion fails.
        boolean had = storage.exists();
        try {
            // Only the part after the comma is decoded, so the saved file holds exactly the bytes
            // of "PK".
            bridge.getBase64FromBlobData("data:application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;base64,"
                    + Base64.encodeToString("PK".getBytes(), Base64.NO_WRAP));
            File[] sheets = new File("/storage/emulated/0/DCIM/" + bridge.appFolderName + "/WhatWeb Files").listFiles();
            assertEquals("PK", new String(Files.readAllBytes(sheets[0].toPath())));
        } finally {
            if (!had) FileUtils.deleteDirectory(storage);
        }
    }
}
