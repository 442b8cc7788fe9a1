/*
 * Shared helpers for the Robolectric tests. They clear static fields that would carry over between
 * tests, run work posted to the main looper, read and save the app's settings, start a screen
 * fully, and mark the app's accessibility service as enabled. Settings changes go through put so
 * they are saved before a screen is built and reads them.
 */
package com.lanvelin.statussaver.downloadstatus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.saved.StatusLoader;
import com.lanvelin.statussaver.downloadstatus.service.FloatingWidgetService;
import com.lanvelin.statussaver.downloadstatus.service.MyAccessibilityService;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/** Helpers the Robolectric tests share. */
final class TestSupport {

    private TestSupport() {
    }

    /** Resets the app's static state, which outlives a test in Robolectric's shared class loader. */
    static void resetStatics() {
        StatusLoader.filterMode = 11;
        AdManager.interstitialAd = null;
        AdManager.nativeAd = null;
        BaseActivity.isInForeground = false;
        MyAccessibilityService.lastText = null;
        FloatingWidgetService.running = false;
        FloatingWidgetService.listener = null;
    }

    /** Runs what is posted on the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Loads the settings anew on each call, so a change made to the returned object is kept only
     * if it is saved, as put does.
     */
    static Settings2 st() {
        return SettingsStore.getInstance(RuntimeEnvironment.getApplication()).loadSettings();
    }

    /**
     * Read, change, save: the consumer edits a freshly loaded copy, for example s ->
     * s.setDarkMode(true), and the whole copy is written back.
     */
    static void put(Consumer<Settings2> change) {
        Settings2 s = st();
        change.accept(s);
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).saveSettings(s);
    }

    static <T extends Activity> T start(Class<T> c) {
        // setup() takes the screen through create, start, resume and becoming visible, and idle()
        // then runs what those steps posted.
        T a = Robolectric.buildActivity(c).setup().get();
        idle();
        return a;
    }

    /** Enables the app's accessibility service in the secure settings. */
    static void accessibilityOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The value becomes exactly package/class of this one service, replacing any list that was
        // there before.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + MyAccessibilityService.class.getName());
    }
}
