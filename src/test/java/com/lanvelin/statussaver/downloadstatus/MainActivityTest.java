/*
 * Robolectric tests for MainActivity's drawer items, WhatsApp variant switch, toolbar buttons,
 * premium restart, in-app update results and back-press order, plus InfoActivity. Drawer items are
 * reached by walking the NavigationView's view tree to the row whose menu item has the wanted id
 * and clicking it, as a user would. setUp also clears AutoSaveService's static binder by
 * reflection, so a binder set by an earlier test cannot carry over. HideCounter subclasses
 * MainActivity only to count onHide calls. Many checks read the next started activity or service
 * from the shadows, so those queues are drained or cleared before the action under test.
 */
package com.lanvelin.statussaver.downloadstatus;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static com.lanvelin.statussaver.downloadstatus.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.view.menu.MenuView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.*;

import com.google.android.material.navigation.NavigationView;
import com.lanvelin.statussaver.downloadstatus.dialogs.*;
import com.lanvelin.statussaver.downloadstatus.model.WhatsAppVariant;
import com.lanvelin.statussaver.downloadstatus.preferences.*;
import com.lanvelin.statussaver.downloadstatus.saved.StatusLoader;
import com.lanvelin.statussaver.downloadstatus.service.AutoSaveService;
import com.lanvelin.statussaver.downloadstatus.uma_activities.*;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;

/** Drawer, variant switch, in-app update and back-press order of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // tall enough for every drawer item to be laid out
public class MainActivityTest {
    private Application app;

    /** Records onHide calls, which MainActivity itself leaves empty. */
    public static class HideCounter extends MainActivity {
        /**
         * The number of onHide calls so far; the update test compares it with exact counts.
         */
        int hides;

        @Override
        public void onHide() {
            hides++;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetStatics();
        // The binder is a private static field, so it is nulled by reflection on the class with a
        // null target.
        java.lang.reflect.Field binder = AutoSaveService.class.getDeclaredField("binder");
        binder.setAccessible(true);
        binder.set(null, null);
    }

    private static String started(Activity a) {
        // Reads and removes the next started activity, so each call checks a fresh start.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps the drawer row of the item, as a user does. */
    private static void nav(Activity a, int id) {
        // The search starts from nav_view; the h1200dp qualifier keeps every row laid out, so none
        // is missing from the tree.
        View row = find(a.findViewById(R.id.nav_view), id);
        assertNotNull("row " + id, row);
        row.performClick();
        idle();
    }

    private static View find(View v, int id) {
        // A depth-first search that returns the first menu item view whose item has the id, or
        // null if the tree has none.
        if (v instanceof MenuView.ItemView && ((MenuView.ItemView) v).getItemData() != null
                && ((MenuView.ItemView) v).getItemData().getItemId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void variantSwitchSavesChecksReloadsTabsAndRestartsAutoSave() {
        // With auto-save on, every variant switch must start AutoSaveService again.
        put(s -> s.setAutoSave(true));
        MainActivity a = start(MainActivity.class);
        ViewPager pager = a.findViewById(R.id.viewPager);
        int[] ids = {R.id.nav_wb, R.id.nav_gb, R.id.nav_fm, R.id.nav_wa};
        WhatsAppVariant[] variants = {WhatsAppVariant.WB, WhatsAppVariant.GB, WhatsAppVariant.FM, WhatsAppVariant.WA};
        for (int i = 0; i < ids.length; i++) {
            PagerAdapter before = pager.getAdapter();
            while (shadowOf(app).getNextStartedService() != null) ;
            nav(a, ids[i]);
            assertEquals(variants[i], st().getWaType());
            assertTrue(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(ids[i]).isChecked());
            // A different adapter instance shows that the tabs were rebuilt for the new variant.
            assertNotSame(before, pager.getAdapter());
            assertEquals(AutoSaveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            // A new launch checks the saved variant.
            NavigationView nv = start(MainActivity.class).findViewById(R.id.nav_view);
            assertTrue(nv.getMenu().findItem(ids[i]).isChecked());
        }
        // With auto-save off, switching to a variant must start no service.
        put(s -> s.setAutoSave(false));
        a = start(MainActivity.class);
        while (shadowOf(app).getNextStartedService() != null) ;
        nav(a, R.id.nav_gb);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void drawerAndTopButtonsOpenTheirScreens() {
        MainActivity a = start(MainActivity.class);
        int[] ids = {R.id.nav_make_status, R.id.nav_direct_chat, R.id.nav_whats_web, R.id.nav_info};
        // Parallel to ids: each drawer item must start the activity at the same index.
        Class<?>[] screens = {EditTextActivity.class, DirectWhatsChatActivity.class, LoadWebs.class, InfoActivity.class};
        for (int i = 0; i < ids.length; i++) {
            nav(a, ids[i]);
            assertEquals(screens[i].getName(), started(a));
        }
        nav(a, R.id.nav_share);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(a.getString(R.string.share_app_string), share.getStringExtra(Intent.EXTRA_TEXT));
        nav(a, R.id.nav_more_app);
        assertEquals("market://dev?id=DEVELOPER_ID", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.menu_help).performClick();
        assertEquals(HelpActivity.class.getName(), started(a));
        a.findViewById(R.id.menu_config).performClick();
        assertEquals(ConfigActivity.class.getName(), started(a));
        nav(a, R.id.nav_premium);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The premium screen is started for a result with request code 20, the code
        // premiumResultRestartsOnlyWhenPremiumWasSaved sends back.
        assertEquals(20, r.requestCode);
        assertEquals(GetPremiumActivity.class.getName(), r.intent.getComponent().getClassName());
    }

    @Test
    public void rateDialogOpensStoreAndEitherAnswerStopsAsking() {
        put(s -> s.setRateRequest(true));
        MainActivity a = start(MainActivity.class);
        nav(a, R.id.nav_rate);
        RateDialog d = (RateDialog) ShadowDialog.getLatestDialog();
        d.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        // The positive answer opens the store page and stores FALSE, so the user is not asked
        // again.
        assertEquals(Boolean.FALSE, st().getRateRequest());
        // Set back to TRUE so the effect of the negative answer can be seen on its own.
        put(s -> s.setRateRequest(true));
        nav(a, R.id.nav_rate);
        d = (RateDialog) ShadowDialog.getLatestDialog();
        d.getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(Boolean.FALSE, st().getRateRequest());
    }

    @Test
    public void feedbackRefusesEmptyTextAndMailsTheMessage() {
        MainActivity a = start(MainActivity.class);
        nav(a, R.id.nav_feedback);
        FeedbackDialog d = (FeedbackDialog) ShadowDialog.getLatestDialog();
        EditText field = d.findViewById(R.id.feedback_text);
        // With an empty field the dialog shows the error, stays open and starts nothing.
        d.getButton(BUTTON_POSITIVE).performClick();
        assertEquals(a.getString(R.string.main_feedback_empty), String.valueOf(field.getError()));
        assertTrue(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The spaces around the text are trimmed before it goes into the mail.
        field.setText("  Great app  ");
        d.getButton(BUTTON_POSITIVE).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Great app", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(d.isShowing());
    }

    @Test
    public void premiumResultRestartsOnlyWhenPremiumWasSaved() {
        MainActivity a = start(MainActivity.class);
        a.findViewById(R.id.menu_premium).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(20, r.requestCode);
        shadowOf(a).clearNextStartedActivities();
        // RESULT_OK alone does nothing while the stored premium flag is still false.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        put(s -> s.setPremium(true));
        // With premium saved, the same result restarts MainActivity and finishes this one.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Building a screen from the restart intent shows that the premium button is hidden for a
        // premium user.
        MainActivity p = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(View.GONE, p.findViewById(R.id.menu_premium).getVisibility());
    }

    @Test
    public void survivesBeingRecreated() {
        // a dark-mode switch in ConfigActivity makes AppCompat recreate the main screen behind it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertNotNull(main.findViewById(R.id.viewPager));
    }

    @Test
    public void infoShowsVersionAndOpensLicences() {
        InfoActivity i = start(InfoActivity.class);
        assertEquals("1.12", ((TextView) i.findViewById(R.id.version)).getText().toString());
        i.findViewById(R.id.licences).performClick();
        assertEquals("https://licenses.example/", shadowOf(i).getNextStartedActivity().getDataString());
    }

    private static int playCoreLogs() {
        // Log entries under the PlayCore tag serve as the sign that an update check ran.
        return ShadowLog.getLogsForTag("PlayCore").size();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times with 20 ms pauses and asserts at the end, so a timeout fails the
        // test.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void updateCheckFailsQuietlyOnCreateAndResumeAndCancelledResultHides() throws Exception {
        ActivityController<HideCounter> c = Robolectric.buildActivity(HideCounter.class).setup();
        HideCounter a = c.get();
        // The create check fails without a store and hides; create and resume each ask.
        waitFor(() -> a.hides == 1 && playCoreLogs() >= 2);
        int asked = playCoreLogs();
        // Pausing and resuming must trigger another check, seen as at least one more PlayCore log.
        c.pause().resume();
        waitFor(() -> playCoreLogs() > asked);
        // RESULT_OK for request code 530 leaves hides at 1.
        a.onActivityResult(530, Activity.RESULT_OK, null);
        assertEquals(1, a.hides);
        a.onActivityResult(530, Activity.RESULT_CANCELED, null);
        assertEquals(3, a.hides); // cancelUpdate tells the listener, then onHide
        assertFalse(a.isFinishing());
    }

    @Test
    public void backClosesDrawerThenSelectionThenRatesBeforeFinishing() throws Exception {
        // Creates one status image in the statuses folder, so the grid has exactly one item to
        // select.
        File dir = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        assertTrue(dir.mkdirs() && new File(dir, "a.jpg").createNewFile());
        // Called after the folder exists and before the screen starts, so the screen loads that
        // folder.
        StatusLoader.initFolderPaths(app);
        put(s -> s.setRateRequest(true));
        MainActivity a = start(MainActivity.class);
        ViewGroup bar = a.findViewById(R.id.toolbar_config_container);
        // The pager's first page holds the grid whose id is rv.
        RecyclerView grid = ((ViewPager) a.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.rv);
        waitFor(() -> grid.getChildCount() == 1);
        // A long click selects the item, and the selection adds one view to the toolbar container.
        grid.getChildAt(0).performLongClick();
        assertEquals(1, bar.getChildCount());
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        // The drawer closes with an animation; twenty 50 ms steps, about one second, let it
        // settle.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll(); // the settle step a drawn frame would run
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer and leaves the selection in place.
        assertEquals(1, bar.getChildCount());
        a.onBackPressed();
        // The second press clears the selection and shows no dialog.
        assertEquals(0, bar.getChildCount());
        assertNull(ShadowDialog.getLatestDialog());
        // With the rate request TRUE, the third press shows RateDialog instead of finishing;
        // dismissing the dialog then finishes the screen.
        a.onBackPressed();
        RateDialog d = (RateDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(a.isFinishing());
        d.dismiss();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backShowsExitSheetWithLoadedInterstitialElseFinishes() {
        MainActivity a = start(MainActivity.class);
        // The exit sheet depends on a loaded interstitial, so this check guards the rest of the
        // test.
        assertTrue(AdManager.interstitialAd.isLoaded());
        a.onBackPressed();
        idle();
        NativeAdBottomSheet sheet = (NativeAdBottomSheet) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NativeAdBottomSheet).findFirst().orElse(null);
        assertNotNull(sheet);
        assertFalse(a.isFinishing());
        sheet.getView().findViewById(R.id.exit).performClick();
        assertFalse(AdManager.interstitialAd.isLoaded()); // shown on the way out
        idle();
        assertTrue(a.isFinishing());

        // A premium user gets no exit sheet: back finishes the screen directly.
        put(s -> s.setPremium(true));
        MainActivity p = start(MainActivity.class);
        p.onBackPressed();
        idle();
        assertTrue(p.isFinishing());
        assertTrue(p.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof NativeAdBottomSheet));
    }
}
