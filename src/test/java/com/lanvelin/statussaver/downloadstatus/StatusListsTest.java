/*
 * Robolectric tests of the status lists: the New and Saved tabs of MainActivity, their selection
 * toolbar, and the preview, video and multi-repost screens, together with the StatusLoader calls
 * behind them. Each test writes three-byte files with chosen modification times under the emulated
 * external storage. It then opens screens through Robolectric controllers and polls with waitFor,
 * running the main looper, until the grids, the selection count or the files reach the expected
 * state. Several screens share static fields, so setUp sets each of them to a known value: filter
 * mode, selection count, the Saved refresh flag, the last request code and the two ad fields.
 * setUp also reloads the folder paths and empties FileProvider's path cache.
 */
package com.lanvelin.statussaver.downloadstatus;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.navigation.NavigationView;
import com.lanvelin.statussaver.downloadstatus.adapter.SmallMediaAdapter;
import com.lanvelin.statussaver.downloadstatus.adapter.StatusAdapter;
import com.lanvelin.statussaver.downloadstatus.adapter.TabsPagerAdapter;
import com.lanvelin.statussaver.downloadstatus.dialogs.InfoBottomSheet;
import com.lanvelin.statussaver.downloadstatus.model.StatusFile;
import com.lanvelin.statussaver.downloadstatus.model.StatusFileList;
import com.lanvelin.statussaver.downloadstatus.preferences.FolderConstants;
import com.lanvelin.statussaver.downloadstatus.saved.SavedFragment;
import com.lanvelin.statussaver.downloadstatus.saved.StatusLoader;
import com.lanvelin.statussaver.downloadstatus.uma_activities.MultiRepostActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.SampleImagePreviewActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.StatusPreviewActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.VideoActivity;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StatusListsTest {
    /**
     * Status folder of the default variant, relative to the storage root, with a trailing slash so
     * a file name can be appended.
     */
    private static final String WA = "WhatsApp/Media/.Statuses/";
    /**
     * A second folder for the same variant; the first test expects files from both to be merged
     * into one list.
     */
    private static final String WA2 = "Android/media/com.whatsapp/WhatsApp/Media/.Statuses/";
    private static final String SAVE = FolderConstants.folderName;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Under mode 11 the loader test expects every kind of file to be listed; that test sets 33
        // for videos and 22 for images, so the mode is reset here.
        StatusLoader.filterMode = 11;
        // A static count of selected items, shared by the screens; it is reset so that the counts
        // "1" and "2" asserted below start from zero.
        StatusFile.selectedCount = 0;
        // Set true so the Saved tab loads on its first display.
        SavedFragment.shouldRefresh = true;
        MainActivity.lastRequestCode = 0;
        // The ad fields are cleared so that no test starts with ad objects left by another.
        AdManager.interstitialAd = null;
        AdManager.nativeAd = null;
        StatusLoader.initFolderPaths(app); // the storage root is new in every test
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // so is FileProvider's
    }

    /**
     * Writes three bytes and sets the modification time, which decides the newest-first order; the
     * file is returned for the existence checks.
     */
    private static File put(String dir, String name, long time) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), dir + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        f.setLastModified(time);
        return f;
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 50 ms of Robolectric's clock, moving that
        // clock forward.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(BooleanSupplier cond) throws Exception {
        // Up to 200 rounds, each with one idle and 10 ms of real sleep, which gives about 2 s of
        // wall time and 10 s of looper time.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // The condition is checked once more, so a timeout fails the test here.
        assertTrue(cond.getAsBoolean());
    }

    private static Fragment tab(MainActivity a, int i) {
        // The tests use index 0 as the New tab and index 1 as the Saved tab.
        return ((TabsPagerAdapter) ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter()).getFragmentAt(i);
    }

    private static RecyclerView grid(Fragment f) {
        // Null until the fragment's view exists; names then returns an empty list, so waitFor
        // keeps polling instead of throwing.
        return f.getView() == null ? null : f.getView().findViewById(R.id.rv);
    }

    private static List<String> names(Fragment f) {
        List<String> names = new ArrayList<>();
        if (grid(f) != null) for (Object o : ((StatusAdapter) grid(f).getAdapter()).getItems())
            names.add(((StatusFile) o).getFileName());
        return names;
    }

    private static List<String> names(List<StatusFile> files) {
        List<String> names = new ArrayList<>();
        for (StatusFile s : files) names.add(s.getFileName());
        return names;
    }

    private static RecyclerView.ViewHolder holder(RecyclerView rv, int pos) {
        // The grid is measured and laid out at exactly 480 by 600, so that it binds item views.
        // Without a layout, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 600);
        return rv.findViewHolderForAdapterPosition(pos);
    }

    private static void tap(Fragment f, int pos, boolean longPress) {
        View cell = holder(grid(f), pos).itemView;
        // A long press starts the selection; a plain click is then expected to toggle an item, and
        // outside selection mode to open the preview.
        if (longPress) cell.performLongClick(); else cell.performClick();
        idle();
    }

    private static String count(Activity a) {
        return ((TextView) a.findViewById(R.id.selection_count)).getText().toString();
    }

    /** Opens the selection toolbar's "more" popup and picks an item. */
    private static PopupMenu more(Activity a, int itemId) {
        a.findViewById(R.id.config_more).performClick();
        PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item is picked through the popup's listener, as a tap on it would do.
        shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(itemId));
        idle();
        return pm;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ActivityController<MainActivity> savedTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) c.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        return c;
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static List<Uri> streams(Intent i) {
        assertEquals(Intent.ACTION_SEND_MULTIPLE, i.getAction());
        // The shared files travel as a list of URIs under EXTRA_STREAM, after the action has been
        // checked to be ACTION_SEND_MULTIPLE.
        return i.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    private void installWhatsApp() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.whatsapp";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = "com.whatsapp";
        // Registers com.whatsapp with the shadow package manager; once it is installed, the tests
        // expect repost intents to name that package.
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    // Job 1: the New tab lists the variant's statuses from both folders, newest first, and the
    // title menu filters them; a variant with no folder shows the empty view.
    @Test
    public void newTabMergesBothFoldersNewestFirstAndFilters() throws Exception {
        // Expected order by time: b.mp4 (3,000,000), c.png (2,000,000), a.jpg (1,000,000), then
        // d.jpg (500,000) from the second root. The .nomedia file and the WhatsApp Business x.jpg
        // are left out.
        put(WA, "a.jpg", 1_000_000);
        put(WA, ".nomedia", 5_000_000);
        put(WA2, "b.mp4", 3_000_000);
        put(WA2, "c.png", 2_000_000);
        put("WhatsApp Business/Media/.Statuses/", "x.jpg", 4_000_000);
        // a second storage root (as an SD card would be) is scanned too
        String card = app.getExternalFilesDir(null).getPath().split("/Android/data")[0];
        File d = new File(card, WA + "d.jpg");
        d.getParentFile().mkdirs();
        d.createNewFile();
        d.setLastModified(500_000);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> names(tab(a, 0)).equals(asList("b.mp4", "c.png", "a.jpg", "d.jpg")));

        TextView title = a.findViewById(R.id.title);
        // Each pair holds a title-menu item and the title string it is expected to show.
        int[][] filters = {{R.id.action_videos, R.string.videos}, {R.id.action_images, R.string.images}};
        // Videos leave only b.mp4; images keep c.png, a.jpg and d.jpg in the same newest-first
        // order.
        List<?>[] expected = {asList("b.mp4"), asList("c.png", "a.jpg", "d.jpg")};
        for (int i = 0; i < 2; i++) {
            title.performClick();
            PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(filters[i][0]));
            List<?> want = expected[i];
            waitFor(() -> names(tab(a, 0)).equals(want));
            assertEquals(a.getString(filters[i][1]), title.getText().toString());
        }

        NavigationView nav = a.findViewById(R.id.nav_view);
        // The nav_gb item switches the list to another variant; no folder was made for it, so the
        // empty view is expected.
        a.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_gb));
        Fragment gb = tab(a, 0);
        waitFor(() -> gb.getView() != null
                && gb.getView().findViewById(R.id.empty_pan).getVisibility() == View.VISIBLE);
        assertEquals(0, names(gb).size());
    }

    // Job 1: long press starts a selection; download copies the selected status into the save folder.
    @Test
    public void newTabLongPressDownloadSavesSelected() throws Exception {
        put(WA, "a.jpg", 1_000_000);
        put(WA, "b.jpg", 2_000_000);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> names(tab(a, 0)).size() == 2);
        // Grid order is b.jpg then a.jpg, so the long press at position 1 selects a.jpg alone.
        tap(tab(a, 0), 1, true);
        assertEquals("1", count(a));
        a.findViewById(R.id.config_download).performClick();
        idle();
        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, SAVE + "a.jpg").exists());
        assertFalse(new File(root, SAVE + "b.jpg").exists());
        assertEquals(a.getString(R.string.save_seccess_ok), ShadowToast.getTextOfLatestToast());
        // An empty toolbar container shows that selection mode closed after the download.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.toolbar_config_container)).getChildCount());
    }

    // Job 2: select all / unselect all, share sends the selected files, rearrange opens
    // MultiRepostActivity with the selection.
    @Test
    public void savedTabSelectAllShareAndRearrange() throws Exception {
        put(SAVE, "x.jpg", 1_000_000);
        put(SAVE, "y.mp4", 2_000_000);
        MainActivity a = savedTab().get();
        Fragment f = tab(a, 1);
        // y.mp4 is newer than x.jpg, so it comes first.
        waitFor(() -> names(f).equals(asList("y.mp4", "x.jpg")));

        tap(f, 0, true);
        PopupMenu pm = more(a, R.id.action_select_all);
        assertEquals("2", count(a));
        // After select all, the popup is expected to offer unselect all.
        assertTrue(pm.getMenu().findItem(R.id.action_unselect_all).isVisible());
        more(a, R.id.action_unselect_all);
        waitFor(() -> StatusFile.selectedCount == 0);
        // A plain tap at position 1 selects x.jpg alone, so the share carries only that file.
        tap(f, 1, false);
        assertEquals("1", count(a));
        a.findViewById(R.id.config_share).performClick();
        List<Uri> shared = streams(next(a));
        assertEquals(1, shared.size());
        assertTrue(shared.get(0).toString().endsWith("x.jpg"));
        // After the share the selection is expected to clear.
        waitFor(() -> StatusFile.selectedCount == 0);

        tap(f, 0, true);
        more(a, R.id.action_select_all);
        more(a, R.id.action_rearrange);
        Intent r = next(a);
        assertEquals(MultiRepostActivity.class.getName(), r.getComponent().getClassName());
        // MultiRepostActivity receives the selection in grid order.
        assertEquals(asList("y.mp4", "x.jpg"),
                names(((StatusFileList) r.getSerializableExtra(IntentKeys.dataKey)).items));
    }

    // Job 2: delete asks, removes the files, shows the toast and the empty view when none is left.
    @Test
    public void savedTabDeleteAllAfterConfirm() throws Exception {
        File x = put(SAVE, "x.jpg", 1_000_000);
        File y = put(SAVE, "y.jpg", 2_000_000);
        MainActivity a = savedTab().get();
        Fragment f = tab(a, 1);
        waitFor(() -> names(f).size() == 2);
        // The long press starts selection mode, and select all then marks both files before the
        // delete.
        tap(f, 1, true);
        more(a, R.id.action_select_all);
        a.findViewById(R.id.config_delete).performClick();
        idle();
        confirm();
        waitFor(() -> !x.exists() && !y.exists()
                && f.getView().findViewById(R.id.empty_pan).getVisibility() == View.VISIBLE);
        // The toast is a custom one, so the check looks for status_deleted in its toast_text view.
        assertTrue(ShadowToast.showedCustomToast(a.getString(R.string.status_deleted), R.id.toast_text));
        assertEquals(0, names(f).size());
    }

    // Selection count rules as the toolbar shows them: taps add and remove, the last one closes it.
    @Test
    public void savedTabSelectionCountFollowsTaps() throws Exception {
        put(SAVE, "x.jpg", 1_000_000);
        put(SAVE, "y.jpg", 2_000_000);
        MainActivity a = savedTab().get();
        Fragment f = tab(a, 1);
        waitFor(() -> names(f).size() == 2);
        // Trace of the count: long press at 0 gives 1, a tap at 1 gives 2, a tap at 0 drops it to
        // 1, and a tap at 1 leaves none and closes the toolbar.
        tap(f, 0, true);
        tap(f, 1, false);
        assertEquals("2", count(a));
        tap(f, 0, false);
        assertEquals("1", count(a));
        tap(f, 1, false);
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.toolbar_config_container)).getChildCount() == 0);
        assertEquals(0, StatusFile.selectedCount);
        tap(f, 0, false); // out of selection mode a tap opens the preview
        assertEquals(StatusPreviewActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // Job 3: the preview opens at the tapped status, shows its info, deletes and moves on; back
    // returns RESULT_OK and the Saved grid reloads.
    @Test
    public void previewFromSavedDeletesAndGridReloads() throws Exception {
        put(SAVE, "a.jpg", 1_000_000);
        File b = put(SAVE, "b.jpg", 2_000_000);
        put(SAVE, "c.jpg", 3_000_000);
        MainActivity a = savedTab().get();
        Fragment f = tab(a, 1);
        waitFor(() -> names(f).size() == 3);
        tap(f, 1, false);
        // peek leaves the intent queued, and the same intent object is passed to receiveResult
        // below.
        Intent open = shadowOf(a).peekNextStartedActivityForResult().intent;
        StatusPreviewActivity p = Robolectric.buildActivity(StatusPreviewActivity.class, open).setup().get();
        // Grid order is c, b, a, so the tapped b.jpg is page 1; a saved status offers no download.
        assertEquals(1, ((ViewPager) p.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(View.GONE, p.findViewById(R.id.download).getVisibility());

        p.findViewById(R.id.info).performClick();
        idle();
        assertTrue(infoName(p).contains("b.jpg"));

        p.findViewById(R.id.delete).performClick();
        idle();
        confirm();
        assertFalse(b.exists());
        p.findViewById(R.id.info).performClick(); // the info now tells of the status that followed
        idle();
        // Once b.jpg is deleted, a.jpg moves into page 1, so the info now names it.
        assertTrue(infoName(p).contains("a.jpg"));
        p.onBackPressed();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, new Intent());
        idle();
        // Receiving RESULT_OK reloads the grid, which now lists c.jpg and a.jpg.
        assertEquals(asList("c.jpg", "a.jpg"), names(f));
    }

    private static String infoName(StatusPreviewActivity p) {
        String last = null;
        // The fragments are scanned in order, so the last InfoBottomSheet found, the one opened
        // most recently, supplies the name.
        for (Fragment s : p.getSupportFragmentManager().getFragments())
            if (s instanceof InfoBottomSheet)
                last = ((TextView) s.requireView().findViewById(R.id.info_name)).getText().toString();
        return last;
    }

    private StatusPreviewActivity preview(List<StatusFile> files, int pos) {
        // The preview takes its files as a StatusFileList under dataKey and its starting page
        // under positionKey.
        Intent i = new Intent(app, StatusPreviewActivity.class)
                .putExtra(IntentKeys.dataKey, new StatusFileList(files))
                .putExtra(IntentKeys.positionKey, pos);
        return Robolectric.buildActivity(StatusPreviewActivity.class, i).setup().get();
    }

    // Preview of new statuses: download copies into the save folder, share and repost carry the
    // file (repost targets the installed variant), deleting the last page ends with RESULT_OK.
    @Test
    public void previewOfNewStatusSavesSharesRepostsAndDeletes() throws Exception {
        File a1 = put(WA, "a.jpg", 1_000_000);
        File b1 = put(WA, "b.jpg", 2_000_000);
        // loadStatusesFromFolders lists b.jpg before a.jpg, so page 1 is a.jpg.
        StatusPreviewActivity p = preview(StatusLoader.loadStatusesFromFolders(app), 1);
        assertEquals(View.VISIBLE, p.findViewById(R.id.download).getVisibility());
        p.findViewById(R.id.download).performClick();
        assertTrue(new File(Environment.getExternalStorageDirectory(), SAVE + "a.jpg").exists());
        assertEquals(p.getString(R.string.save_seccess_ok), ShadowToast.getTextOfLatestToast());

        p.findViewById(R.id.send).performClick();
        // The share is wrapped in a chooser, so the real SEND intent is read from EXTRA_INTENT;
        // its stream is a content URI, not a file path.
        Intent send = next(p).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri u = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", u.getScheme());
        assertTrue(u.getPath().endsWith("a.jpg"));
        installWhatsApp();
        p.findViewById(R.id.repost).performClick();
        Intent repost = next(p).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", repost.getPackage());
        u = repost.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", u.getScheme());
        // The repost must also grant read access to that URI, so WhatsApp can open it.
        assertTrue(u.getPath().endsWith("a.jpg") && (repost.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        p.findViewById(R.id.delete).performClick();
        idle();
        confirm();
        assertFalse(a1.exists());
        // One page, b.jpg, remains, so the screen stays open; deleting that last page finishes it
        // with RESULT_OK.
        assertFalse(p.isFinishing());
        p.findViewById(R.id.delete).performClick(); // the remaining page is b.jpg
        idle();
        confirm();
        assertFalse(b1.exists());
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
    }

    // shouldRefresh: a preview skips the Saved tab's next refresh, unless it deleted a file.
    @Test
    public void savedTabSkipsOneRefreshAfterPreviewUnlessDeleted() throws Exception {
        put(SAVE, "a.jpg", 1_000_000);
        ActivityController<MainActivity> c = savedTab();
        Fragment f = tab(c.get(), 1);
        waitFor(() -> names(f).size() == 1);
        put(SAVE, "b.jpg", 2_000_000);
        // b.jpg is written after the grid loaded, so only a reload can show it.
        StatusPreviewActivity p = preview(StatusLoader.loadStatuses(app), 0);
        p.finish();
        c.pause().resume();
        // About ten rounds run without the grid changing, showing that the first resume after a
        // preview skipped its reload.
        for (int i = 0; i < 10; i++) { idle(); Thread.sleep(10); }
        assertEquals(1, names(f).size());
        c.pause().resume();
        // The second resume reloads, and b.jpg appears.
        waitFor(() -> names(f).size() == 2);

        p = preview(StatusLoader.loadStatuses(app), 0);
        // The loader lists b.jpg first, so page 0, b.jpg, is deleted; the next resume reloads even
        // though it directly follows a preview.
        p.findViewById(R.id.delete).performClick();
        idle();
        confirm();
        c.pause().resume();
        waitFor(() -> names(f).size() == 1);
    }

    // Job 4: a video page's play mark opens VideoActivity, which builds and attaches the player
    // and releases it on destroy; with no extra it finishes.
    @Test
    public void videoPlayerAttachedAndReleased() throws Exception {
        put(WA, "v.mp4", 1_000_000);
        StatusPreviewActivity p = preview(StatusLoader.loadStatusesFromFolders(app), 0);
        ViewPager vp = p.findViewById(R.id.viewPager);
        View play = vp.getChildAt(0).findViewById(R.id.play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        ActivityController<VideoActivity> vc = Robolectric.buildActivity(VideoActivity.class, next(p)).setup();
        Player player = ((PlayerView) vc.get().findViewById(R.id.player_view)).getPlayer();
        assertNotNull(player);
        assertFalse(vc.get().isFinishing());
        vc.pause().stop().destroy();
        // The player's private playerReleased field is read by reflection to show that destroy
        // released it.
        assertTrue((Boolean) ReflectionHelpers.getField(player, "playerReleased"));

        // Built with no intent extra and only created; the activity is expected to finish during
        // create.
        ActivityController<VideoActivity> none = Robolectric.buildActivity(VideoActivity.class).create();
        assertTrue(none.get().isFinishing());
        none.destroy();
    }

    private MultiRepostActivity multi(String... names) throws Exception {
        List<StatusFile> list = new ArrayList<>();
        // Each file is written with an older time than the one before it (9,000,000, then
        // 8,999,000, and so on), so the loader lists them in argument order.
        for (int i = 0; i < names.length; i++) put(SAVE, names[i], 9_000_000 - i * 1000);
        list.addAll(StatusLoader.loadStatuses(app));
        // The raw List cast lets the list be passed to selectAll.
        StatusFile.selectAll((List) list); // they arrive selected from the Saved tab
        Intent i = new Intent(app, MultiRepostActivity.class)
                .putExtra(IntentKeys.dataKey, new StatusFileList(list));
        return Robolectric.buildActivity(MultiRepostActivity.class, i).setup().get();
    }

    private static SmallMediaAdapter.SmallMediaViewHolder thumb(MultiRepostActivity m, int pos) {
        return (SmallMediaAdapter.SmallMediaViewHolder) holder(m.findViewById(R.id.rv), pos);
    }

    // Job 5: shows the first item, a thumbnail tap previews it, send and repost share the list,
    // close removes items and closes the screen with the last.
    @Test
    public void multiRepostPreviewsSharesAndCloses() throws Exception {
        MultiRepostActivity m = multi("i.jpg", "v.mp4");
        View play = m.findViewById(R.id.play_ic);
        // The first item, i.jpg, is shown, so the play mark stays hidden; selecting v.mp4 shows
        // it.
        assertEquals(View.GONE, play.getVisibility());
        m.findViewById(R.id.previewImage).performClick();
        Intent img = next(m);
        assertEquals(SampleImagePreviewActivity.class.getName(), img.getComponent().getClassName());
        // An image preview receives the file path as a string, while VideoActivity receives the
        // StatusFile itself.
        assertTrue(img.getStringExtra(IntentKeys.dataKey).endsWith("i.jpg"));
        thumb(m, 1).imageView.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        m.findViewById(R.id.previewImage).performClick();
        Intent vid = next(m);
        assertEquals(VideoActivity.class.getName(), vid.getComponent().getClassName());
        assertEquals("v.mp4", ((StatusFile) vid.getSerializableExtra(IntentKeys.dataKey)).getFileName());

        m.findViewById(R.id.send).performClick();
        Intent send = next(m);
        assertEquals(2, streams(send).size());
        // With no package set, send leaves the choice of app open; repost targets com.whatsapp
        // once it is installed.
        assertNull(send.getPackage());
        installWhatsApp();
        m.findViewById(R.id.repost).performClick();
        Intent repost = next(m);
        assertEquals(2, streams(repost).size());
        assertEquals("com.whatsapp", repost.getPackage());

        thumb(m, 0).closeView.performClick();
        assertEquals(asList("v.mp4"), names(m.mediaItems));
        assertFalse(m.isFinishing());
        // Closing the last remaining item finishes the screen.
        thumb(m, 0).closeView.performClick();
        assertTrue(m.isFinishing());
    }

    // Job 5: a long-press drag moves a thumbnail along the strip; its close then removes that item.
    @Test
    public void multiRepostDragReordersAndCloseFollowsTheMovedItem() throws Exception {
        MultiRepostActivity m = multi("a.jpg", "b.jpg", "c.jpg");
        RecyclerView rv = m.findViewById(R.id.rv);
        View first = thumb(m, 0).itemView;
        float x = first.getWidth() / 2f, y = first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // One second of looper time passes the long-press timeout, so the item touch helper picks
        // up the thumbnail.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // long press picks it up
        // The target is 1.2 widths to the right, past the middle of the second thumbnail, so a.jpg
        // swaps places with b.jpg.
        float to = x + first.getWidth() * 1.2f;
        for (int i = 1; i <= 3; i++)
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + i, MotionEvent.ACTION_MOVE, to, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(asList("b.jpg", "a.jpg", "c.jpg"), names(m.mediaItems));

        // Position 1 now holds a.jpg, so its close removes a.jpg rather than b.jpg.
        thumb(m, 1).closeView.performClick();
        assertEquals(asList("b.jpg", "c.jpg"), names(m.mediaItems));
    }

    // Loader rules for the Saved tab: filter modes pick videos or images, newest first.
    @Test
    public void savedLoaderFiltersByModeNewestFirst() throws Exception {
        put(SAVE, "old.jpg", 1_000_000);
        put(SAVE, "mid.mp4", 2_000_000);
        put(SAVE, "new.png", 3_000_000);
        put(SAVE, ".nomedia", 4_000_000);
        // Under mode 11 all three are listed newest first, and .nomedia is left out; 33 keeps only
        // mid.mp4, and 22 keeps new.png and old.jpg.
        assertEquals(asList("new.png", "mid.mp4", "old.jpg"), names(StatusLoader.loadStatuses(app)));
        StatusLoader.filterMode = 33;
        List<StatusFile> videos = StatusLoader.loadStatuses(app);
        assertEquals(asList("mid.mp4"), names(videos));
        assertTrue(videos.get(0).isVideo());
        StatusLoader.filterMode = 22;
        assertEquals(asList("new.png", "old.jpg"), names(StatusLoader.loadStatuses(app)));
    }
}
