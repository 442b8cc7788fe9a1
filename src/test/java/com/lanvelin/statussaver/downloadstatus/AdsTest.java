/*
 * Runs Robolectric tests that check ad behaviour through MainActivity, its ad views, and
 * AdManager's and MyApp's static fields, which are read and written by reflection where they are
 * private. setUp calls resetStatics from TestSupport before each test. The tests check a bound
 * native banner and an interstitial that reloads after it is shown, the fallback to an AdView when
 * the native banner has no fill, an app-open ad across background and foreground, and premium
 * users getting no ads.
 */
package com.lanvelin.statussaver.downloadstatus;

import static org.junit.Assert.*;
import static com.lanvelin.statussaver.downloadstatus.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import android.view.*;

import com.facebook.ads.*;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.*;
import com.google.android.material.navigation.NavigationView;
import com.lanvelin.statussaver.downloadstatus.preferences.*;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

/** Ads for users who are not premium, and none for premium users. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Application app;

    /** A native banner with no fill: the load reports an error, as the real SDK may. */
    @Implements(NativeBannerAd.class)
    public static class NoFillBanner {
        @Implementation
        protected void loadAd(NativeBannerAd.LoadConfig config) throws Exception {
            // The name must match the SDK's private field; otherwise getDeclaredField throws and
            // the load fails with that exception instead.
            Field f = NativeBannerAd.LoadConfig.class.getDeclaredField("listener");
            f.setAccessible(true);
            NativeAdListener listener = (NativeAdListener) f.get(config);
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(null, new AdError(1001, "No fill")));
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resetStatics();
    }

    /**
     * Loads, changes and saves through SettingsStore, so code that reads the settings later sees
     * premium.
     */
    private void setPremium() {
        Settings2 s = SettingsStore.getInstance(app).loadSettings();
        s.setPremium(true);
        SettingsStore.getInstance(app).saveSettings(s);
    }

    private static MainActivity main() {
        // setup drives the activity through create, start, resume and visible.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    /**
     * Gives access to the private static field, so get(null) and set(null, …) work without an
     * instance.
     */
    private static Field appOpenManager() throws Exception {
        Field f = MyApp.class.getDeclaredField("appOpenManager");
        f.setAccessible(true);
        return f;
    }

    @Test
    public void nativeBannerBoundAndInterstitialShownThenReloaded() {
        MainActivity a = main();
        ViewGroup nativeBanner = a.findViewById(R.id.native_banner_ad_container);
        assertEquals(View.VISIBLE, nativeBanner.getVisibility());
        assertNotNull(nativeBanner.findViewById(R.id.native_ad_title));
        // With the native banner filled, the adaptive banner container stays empty.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.adContainerView)).getChildCount());
        assertNotNull(AdManager.nativeAd);
        InterstitialAd ad = AdManager.interstitialAd;
        assertTrue(ad.isLoaded());
        // The test expects showing the ad to clear isLoaded, and expects the close handler, run
        // while idling, to load the next one.
        AdManager.onNavigation(a);
        assertFalse(ad.isLoaded()); // shown
        idle();
        assertTrue(ad.isLoaded()); // closed, and the next one loaded
    }

    @Test
    @Config(shadows = NoFillBanner.class, instrumentedPackages = "com.facebook.ads")
    public void failedNativeBannerFallsBackToAdaptiveBanner() {
        MainActivity a = main();
        ViewGroup banner = a.findViewById(R.id.adContainerView);
        // On a native error the activity is expected to add exactly one AdView and hide the native
        // container.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, a.findViewById(R.id.native_banner_ad_container).getVisibility());
    }

    @Test
    public void appOpenAdLoadsOnFirstStartAndShowsOnReturnToForeground() throws Exception {
        // Robolectric does not create the manifest's providers, so the test starts the declared
        // ProcessLifecycleOwner initializer itself, as Android does before MyApp.onCreate.
        ProviderInfo info = app.getPackageManager().resolveContentProvider(app.getPackageName() + ".lifecycle-process", 0);
        // Starts the provider whose class name was resolved from the manifest under that
        // authority.
        Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
        AppOpenManager manager = (AppOpenManager) appOpenManager().get(null);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(manager.isAdAvailable());
        // Idling for a second lets ProcessLifecycleOwner's delayed stop event fire, so the process
        // counts as backgrounded.
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clearing the log leaves only messages from the return to the foreground for the check
        // below.
        ShadowLog.clear();
        c.start().resume();
        idle();
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").stream().anyMatch(l -> l.msg.equals("Will show ad.")));
        assertTrue(manager.isAdAvailable()); // dismissed, and the next one loaded
        c.pause().stop(); // leave the process in the background for later tests
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void premiumUserGetsNoAdsNoPremiumEntryAndNoAppOpenManager() throws Exception {
        // A loaded interstitial is prepared before premium is set, to stand for an ad cached from
        // an earlier session.
        InterstitialAd loaded = new InterstitialAd(app);
        loaded.loadAd(null);
        idle();
        setPremium();
        MainActivity a = main();
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.adContainerView)).getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.native_banner_ad_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.drawer_ads).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.menu_premium).getVisibility());
        assertFalse(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_premium).isVisible());
        assertNull(AdManager.interstitialAd);
        AdManager.interstitialAd = loaded; // one loaded before premium was bought
        AdManager.showAd(a);
        // Still loaded means showAd did not show it, because the premium check at show time
        // blocked it.
        assertTrue(loaded.isLoaded());
        // The field is cleared and onCreate is run again, to check that a premium user gets no
        // app-open manager.
        appOpenManager().set(null, null);
        ((MyApp) app).onCreate();
        assertNull(appOpenManager().get(null));
    }
}
