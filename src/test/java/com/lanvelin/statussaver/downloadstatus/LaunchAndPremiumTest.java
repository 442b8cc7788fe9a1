/*
 * Robolectric tests that drive SplashActivity, GetPremiumActivity and MainActivity, then read the
 * stored preferences through TestSupport's st() and seed them with put(). The splash tests grant
 * or deny storage and wait for the splash's background task to start the next screen. The premium
 * tests feed billing response codes and hand-built Purchase objects straight into
 * onPurchasesUpdated. The share tests click through the top toast's dialog and return the
 * chooser's result. The free-day tests seed a shared time around now and check whether a
 * FreeEndDialog shows.
 */
package com.lanvelin.statussaver.downloadstatus;

import static org.junit.Assert.*;
import static com.lanvelin.statussaver.downloadstatus.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import android.view.View;

import com.android.billingclient.api.*;
import com.lanvelin.statussaver.downloadstatus.dialogs.*;
import com.lanvelin.statussaver.downloadstatus.preferences.*;
import com.lanvelin.statussaver.downloadstatus.uma_activities.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Launch counting, buying premium and the day of premium for sharing. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndPremiumTest {
    /**
     * The one permission the splash is expected to request; the same array also grants it on the
     * shadow application.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, and the count assertions depend on it: one granted launch must
        // give a count of 1.
        resetStatics();
    }

    /** Waits for the splash's background task to hand over. */
    private static Intent handedOver(Activity splash) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about five seconds, because the task runs off
        // the main thread and its started activity only shows once the main looper is idled.
        // Returns null if nothing started in time, and the callers' assertions then fail.
        Intent next = null;
        for (int i = 0; i < 250 && next == null; i++) {
            idle();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        return next;
    }

    private static BillingResult result(int code) {
        // Only the response code is set, since that is all the code under test is given to read
        // here.
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** A purchase of the premium product in the given state, built in test code only. */
    private static Purchase purchase(int state) throws Exception {
        // In the billing library, purchase state 1 is purchased and 2 is pending; the JSON carries
        // only the product id, the state and a token.
        return new Purchase("{\"productId\":\"uma_status_saver_pro_new\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"tok\"}", "sig");
    }

    @Test
    public void splashAsksStorageAndAGrantCountsTheLaunchAndOpensMain() throws Exception {
        SplashActivity s = start(SplashActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(s).getLastRequestedPermission();
        // The splash asks on start with request code 8, and the same code is passed back to
        // onRequestPermissionsResult below.
        assertEquals(8, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        // Clearing the queue lets handedOver read the activity the splash itself starts rather
        // than the permission screen.
        shadowOf(s).clearNextStartedActivities(); // the system's permission screen
        shadowOf(app).grantPermissions(STORAGE);
        s.onRequestPermissionsResult(8, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), handedOver(s).getComponent().getClassName());
        assertTrue(s.isFinishing());
        // Counting from 0 gives 1, which is not 9, so no rate request is stored.
        assertEquals(1, st().getCount());
        assertNull(st().getRateRequest());
    }

    @Test
    public void splashDenialClosesWithoutCounting() throws Exception {
        SplashActivity s = start(SplashActivity.class);
        shadowOf(s).clearNextStartedActivities();
        s.onRequestPermissionsResult(8, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(s.isFinishing());
        // The 200 ms wait plus idle gives the background task time to start an activity if it were
        // going to, so the null below shows that none was started.
        Thread.sleep(200);
        idle();
        assertNull(shadowOf(s).getNextStartedActivity());
        assertEquals(0, st().getCount());
    }

    @Test
    public void startUpTaskOfACollectedSplashEndsWithoutCounting() throws Exception {
        // Reaches the private nested task by reflection so that it can be built with a null
        // splash.
        Constructor<?> init = Class.forName(SplashActivity.class.getName() + "$InitTask")
                .getDeclaredConstructor(SplashActivity.class);
        init.setAccessible(true);
        // its weak reference reads null, as once the splash has been collected
        AsyncTask<Void, ?, ?> task = ((AsyncTask<Void, ?, ?>) init.newInstance((Object) null)).execute();
        // get waits up to five seconds for the background work; a null result and a count still at
        // 0 show that the task returned before counting.
        assertNull(task.get(5, TimeUnit.SECONDS));
        assertEquals(0, st().getCount());
    }

    @Test
    public void launchCountStopsAt19AndTheNinthAsksForARating() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Each pair is the stored count and the expected count after one launch: 8 becomes 9 and
        // asks for a rating, 9 becomes 10, 18 becomes 19, and 19 stays at 19.
        int[][] counts = {{8, 9}, {9, 10}, {18, 19}, {19, 19}};
        for (int[] c : counts) {
            put(s -> {
                s.setCount(c[0]);
                // The rate request is cleared each round, so a TRUE seen below can only come from
                // this launch.
                s.setRateRequest(null);
            });
            SplashActivity s = start(SplashActivity.class);
            assertNotNull(handedOver(s));
            assertEquals(c[1], st().getCount());
            // Only the launch that lands on 9 stores TRUE; every other launch leaves the cleared
            // null.
            assertEquals(c[1] == 9 ? Boolean.TRUE : null, st().getRateRequest());
        }
    }

    @Test
    public void buyButtonShowsOnceListedAndACancelledFlowStaysUnpaid() {
        GetPremiumActivity g = start(GetPremiumActivity.class);
        View buy = g.findViewById(R.id.get);
        // The check comes right after start, so the product must be listed by the time start
        // returns.
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(View.GONE, g.findViewById(R.id.progress).getVisibility());
        // The flow started by this click ends with no purchase: premium stays false, the screen
        // stays open and no toast is shown.
        buy.performClick();
        idle();
        assertFalse(st().isPremium());
        assertFalse(g.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void acknowledgedPurchaseSavesPremiumAndReturnsOk() throws Exception {
        GetPremiumActivity g = start(GetPremiumActivity.class);
        Purchase paid = purchase(1);
        // Code 0 is OK in the billing library; with a purchased item the screen saves premium,
        // sets RESULT_OK and finishes.
        g.onPurchasesUpdated(result(0), Collections.singletonList(paid));
        idle();
        assertTrue(st().isPremium());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertTrue(g.isFinishing());
    }

    @Test
    public void pendingPurchaseAndErrorsDoNotGrantButOwnedDoes() throws Exception {
        GetPremiumActivity g = start(GetPremiumActivity.class);
        Purchase pending = purchase(2);
        // Code OK with a pending purchase (state 2) must not grant premium.
        g.onPurchasesUpdated(result(0), Collections.singletonList(pending));
        idle();
        // Code 6 is the billing library's ERROR; it shows the unknown-error toast and leaves the
        // screen open.
        g.onPurchasesUpdated(result(6), null);
        assertEquals(g.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertFalse(st().isPremium());
        assertFalse(g.isFinishing());
        // Code 7 is ITEM_ALREADY_OWNED, so premium is granted even though the purchase list is
        // null.
        g.onPurchasesUpdated(result(7), null);
        assertTrue(st().isPremium());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
    }

    private static void share(MainActivity a) {
        // Opens the top toast's dialog, confirms it with the positive button and idles so the
        // share chooser is started before the caller reads it.
        a.findViewById(R.id.top_toast).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof TopToastDialog);
        ((TopToastDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void sharingTwiceFromTheTopToastGrantsADayOfPremium() {
        // A count of 2 shows the top toast; topToastRules shows that a count of 1 hides it.
        put(s -> s.setCount(2));
        MainActivity a = start(MainActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_toast).getVisibility());
        ShadowActivity.IntentForResult chooser = null;
        for (int shares = 1; shares <= 2; shares++) {
            share(a);
            chooser = shadowOf(a).getNextStartedActivityForResult();
            // Each share is started for a result through a chooser with request code 100, and each
            // one adds one to the stored share count.
            assertEquals(100, chooser.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            assertEquals(shares, st().getShareCount());
        }
        shadowOf(a).clearNextStartedActivities();
        long before = System.currentTimeMillis();
        // Returning the chooser's result after two shares, even a cancelled one, grants premium,
        // stores the current time and restarts MainActivity.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertTrue(st().isPremium());
        // Bracketing the stored time between before and now shows it was written when the result
        // arrived.
        assertTrue(st().getSharedTime() >= before && st().getSharedTime() <= System.currentTimeMillis());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void topToastRules() {
        put(s -> {
            s.setCount(2);
            s.setShareCount(1);
        });
        MainActivity a = start(MainActivity.class);
        // Request code 100 with a share count of 1 falls short of the two shares needed.
        a.onActivityResult(100, Activity.RESULT_CANCELED, null); // one share is not enough
        assertFalse(st().isPremium());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.close_toast).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.top_toast).getVisibility());
        // Closing the toast sets the share count to 99, which keeps the toast hidden on the next
        // launch.
        assertEquals(99, st().getShareCount());
        assertEquals(View.GONE, start(MainActivity.class).findViewById(R.id.top_toast).getVisibility());
        put(s -> {
            s.setCount(1);
            s.setShareCount(0);
        });
        // A count of 1 with no shares also keeps the toast hidden.
        assertEquals(View.GONE, start(MainActivity.class).findViewById(R.id.top_toast).getVisibility());
    }

    private boolean freeEndShownAt(long sharedTime) {
        // Seeds premium with the given shared time, dismisses any dialog left from an earlier call
        // so it cannot pass as showing, starts MainActivity and reports whether a FreeEndDialog is
        // showing.
        put(s -> {
            s.setPremium(true);
            s.setSharedTime(sharedTime);
        });
        Dialog old = ShadowDialog.getLatestDialog();
        if (old != null) old.dismiss();
        start(MainActivity.class);
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof FreeEndDialog && d.isShowing();
    }

    @Test
    public void freeDayEndsAfterADayOrWithASharedTimeInTheFuture() {
        long now = System.currentTimeMillis();
        // One hour ago is within the day, so no dialog appears and premium is kept.
        assertFalse(freeEndShownAt(now - 3_600_000L));
        assertTrue(st().isPremium());
        // A day plus one minute ago is past 86,400,000 ms, so premium is cleared and the shared
        // time is reset to 0.
        assertTrue(freeEndShownAt(now - 86_400_000L - 60_000L));
        assertFalse(st().isPremium());
        assertEquals(0, st().getSharedTime());
        // A shared time one hour ahead of now is treated as expired too.
        assertTrue(freeEndShownAt(now + 3_600_000L));
        assertFalse(st().isPremium());
    }

    @Test
    public void premiumDialogOnlyOnTheSixteenthLaunch() {
        // Pairs of launch count and share count; only 16 with no shares shows the dialog, so a
        // share count of 99 left by closing the top toast also suppresses it.
        int[][] cases = {{15, 0}, {16, 0}, {17, 0}, {16, 99}};
        for (int[] c : cases) {
            put(s -> {
                s.setCount(c[0]);
                s.setShareCount(c[1]);
            });
            start(MainActivity.class);
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(c[0] == 16 && c[1] == 0, d instanceof GetPremiumDialog && d.isShowing());
            // Dismissing the dialog means that if the next round shows no new dialog, the latest
            // dialog it reads is not showing.
            if (d != null) d.dismiss();
        }
    }
}
