/*
 * Robolectric tests of the text-status editor: EditTextActivity is started with or without text,
 * its panels and lists are clicked, and the tests check styling, premium locks, saving and
 * leaving. The main looper is never drained outright; frames() moves it forward in 50 ms steps, so
 * delayed work such as the keyboard only runs once enough steps have passed. All helpers read from
 * the field a, which start() replaces. cell() scrolls a RecyclerView so the wanted holder is laid
 * out before it is clicked. Premium prompts are found among the activity's added fragments, and
 * saved output is checked as a JPEG file in the app's save folder.
 */
package com.lanvelin.statussaver.downloadstatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelin.statussaver.downloadstatus.dialogs.PremiumRequestBottomSheet;
import com.lanvelin.statussaver.downloadstatus.preferences.FolderConstants;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.uma_activities.*;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditTextActivityTest {
    private Application app;
    /**
     * Whichever activity the test built last; every helper reads views and started intents from
     * it.
     */
    private Activity a;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The ad fields are static, so they are cleared to keep an earlier test's ads out of this
        // one.
        AdManager.interstitialAd = null;
        AdManager.nativeAd = null;
    }

    /**
     * Writes premium through the same SettingsStore the app reads, using load, change, save so the
     * other stored settings stay as they were.
     */
    private void premium() {
        SettingsStore st = SettingsStore.getInstance(app);
        Settings2 s = st.loadSettings();
        s.setPremium(true);
        st.saveSettings(s);
    }

    /**
     * A null text starts the editor with no data extra at all, which the first test treats as a
     * new status; two frames then let posted work run.
     */
    private void start(String text) {
        Intent i = new Intent(app, EditTextActivity.class);
        if (text != null) i.putExtra(IntentKeys.dataKey, text);
        a = Robolectric.buildActivity(EditTextActivity.class, i).setup().get();
        frames(2);
    }

    /**
     * Each step moves the paused main looper's clock 50 ms forward and runs what falls due, so n
     * steps cover n*50 ms; for example, start() gives 100 ms, and frames(20) adds 1000 ms more,
     * past the one-second keyboard delay.
     */
    private static void frames(int n) {
        for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    /**
     * Eight frames (400 ms) give delayed UI work time to finish before the next check.
     */
    private void click(int id) {
        v(id).performClick();
        frames(8);
    }

    /**
     * Scrolling first makes sure the holder at pos is laid out; findViewHolderForAdapterPosition
     * returns null for a position that is not laid out yet.
     */
    private View cell(int rv, int pos) {
        RecyclerView r = v(rv);
        r.scrollToPosition(pos);
        frames(2);
        return r.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Background cells take the click on their inner image view; other lists take it on the whole
     * cell.
     */
    private void pick(int rv, int pos) {
        View c = cell(rv, pos);
        (rv == R.id.backgrounds_rv ? c.findViewById(R.id.image) : c).performClick();
        frames(2);
    }

    /**
     * isAdded makes only a sheet that is currently attached count, so a dismissed one gives null.
     */
    private PremiumRequestBottomSheet sheet() {
        for (Fragment f : ((EditTextActivity) a).getSupportFragmentManager().getFragments())
            if (f instanceof PremiumRequestBottomSheet && f.isAdded()) return (PremiumRequestBottomSheet) f;
        return null;
    }

    /**
     * Clicks one of the sheet's unlock options; it fails with a NullPointerException if no sheet
     * is attached.
     */
    private void choose(int option) {
        sheet().requireView().findViewById(option).performClick();
        frames(8);
    }

    private AlertDialog dialog() {
        // The dialog must still be showing, so one left over from an earlier step cannot pass.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private int bg() {
        // Reads the scene's plain colour; this throws ClassCastException once the background is
        // another kind of drawable, which is why the premium test checks instanceof instead.
        return ((ColorDrawable) v(R.id.sceen).getBackground()).getColor();
    }

    /**
     * A result intent must target EditingResultActivity with a path directly inside the external
     * save folder, and the file must begin with the JPEG start-of-image bytes FF D8.
     */
    private File saved(Intent i) throws Exception {
        assertEquals(EditingResultActivity.class.getName(), i.getComponent().getClassName());
        File f = new File(i.getStringExtra(IntentKeys.dataKey));
        assertEquals(new File(Environment.getExternalStorageDirectory(), FolderConstants.folderName), f.getParentFile());
        try (FileInputStream in = new FileInputStream(f)) {
            assertTrue(in.read() == 0xFF && in.read() == 0xD8);
        }
        return f;
    }

    private int badge() {
        // Visibility of the premium badge on background 10, the locked colour used in the unlock
        // tests.
        return cell(R.id.backgrounds_rv, 10).findViewById(R.id.premium).getVisibility();
    }

    private Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void openedEmptyFocusesTextShowsKeyboardAfterASecondAndPassesIsNew() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(null);
        // With no text, the field has focus at once, but the soft keyboard only appears after the
        // delay that frames(20) covers.
        assertTrue(v(R.id.text).hasFocus());
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        frames(20);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        ((TextView) v(R.id.text)).setText("Hi");
        click(R.id.done);
        // isNewKey is true because the editor was opened without text; the next test, opened with
        // text, expects false.
        assertTrue(next().getBooleanExtra(IntentKeys.isNewKey, false));
    }

    @Test
    public void doneSavesSceneAsJpegInSaveFolderAndOpensResult() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start("Hello");
        click(R.id.done);
        Intent i = next();
        saved(i);
        assertFalse(i.getBooleanExtra(IntentKeys.isNewKey, true));
    }

    @Test
    public void longTextStartsSmaller() {
        // A string of 600 'x' characters; each case takes a prefix of that length and checks the
        // starting text size that getTextSize reports.
        String s = new String(new char[600]).replace('\0', 'x');
        // The pairs sit on both sides of each threshold: 399 characters give 22, 400 and 550 give
        // 17, and 551 gives 15.
        int[][] cases = {{399, 22}, {400, 17}, {550, 17}, {551, 15}};
        for (int[] c : cases) {
            start(s.substring(0, c[0]));
            assertEquals(c[1], ((TextView) v(R.id.text)).getTextSize(), 0.01);
        }
    }

    @Test
    public void coloursSetBackgroundAndTextColour() {
        start("Hi");
        click(R.id.menu_color);
        // The colour panel takes the place of the main menu container, which is hidden.
        assertEquals(View.VISIBLE, v(R.id.color_tools).getVisibility());
        assertEquals(View.GONE, v(R.id.menu_container).getVisibility());
        // Background 3 is the red swatch; the two text colour buttons switch between the dark and
        // the white colour.
        pick(R.id.backgrounds_rv, 3);
        assertEquals(a.getColor(R.color.red_color_picker), bg());
        click(R.id.text_color_dark);
        assertEquals(a.getColor(R.color.dark_gay), ((TextView) v(R.id.text)).getCurrentTextColor());
        click(R.id.text_color_white);
        assertEquals(a.getColor(R.color.white), ((TextView) v(R.id.text)).getCurrentTextColor());
    }

    @Test
    public void textToolsChangeFontAlignmentAndSizeWithinLimits() {
        start("Hi");
        click(R.id.menu_fonts);
        TextView t = v(R.id.text);
        // Font position 1 gives typeface f02.
        pick(R.id.font_rv, 1);
        assertSame(ResourcesCompat.getFont(a, R.font.f02), t.getTypeface());
        assertNotSame(ResourcesCompat.getFont(a, R.font.f01), t.getTypeface());
        int[][] align = {{R.id.text_align_left, Gravity.START | Gravity.CENTER_VERTICAL},
                {R.id.text_align_right, Gravity.END | Gravity.CENTER_VERTICAL},
                {R.id.text_align_center, Gravity.CENTER}};
        for (int[] c : align) {
            click(c[0]);
            assertEquals(c[1], t.getGravity());
            // Only the clicked alignment button may stay selected; o == c compares the rows by
            // reference, which here means the same button.
            for (int[] o : align) assertEquals(o == c, v(o[0]).isSelected());
        }
        // The extra clicks must leave the size at the limits 12 and 35, not past them.
        for (int i = 0; i < 15; i++) v(R.id.font_m).performClick();
        assertEquals(12, t.getTextSize(), 0.01);
        for (int i = 0; i < 30; i++) v(R.id.font_p).performClick();
        assertEquals(35, t.getTextSize(), 0.01);
    }

    @Test
    public void imagesShowRemoteBackgroundAndFirstCellPicksFromDevice() {
        start("Hi");
        click(R.id.menu_image);
        // Cell 0 of the image list picks from the device, so it first asks for
        // READ_EXTERNAL_STORAGE.
        pick(R.id.image_rv, 0);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(88, r.requestCode);
        assertEquals("image/*", ((Intent) r.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The image container stays hidden until a picked URI comes back with RESULT_OK.
        assertEquals(View.GONE, v(R.id.image_container).getVisibility());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(View.VISIBLE, v(R.id.image_container).getVisibility());
        // Picking a remote background marks its cell as selected; choosing a plain colour
        // afterwards hides the image container again.
        pick(R.id.image_rv, 1);
        assertEquals(View.VISIBLE, cell(R.id.image_rv, 1).findViewById(R.id.selection).getVisibility());
        click(R.id.apply);
        click(R.id.menu_color);
        pick(R.id.backgrounds_rv, 2);
        assertEquals(View.GONE, v(R.id.image_container).getVisibility());
    }

    @Test
    public void premiumColourOnApplyAsksAndSharingTheAppUnlocksIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start("Hi");
        click(R.id.menu_color);
        // Picking locked background 10 shows its badge but no sheet; only apply raises the sheet
        // with the locked-colour message.
        pick(R.id.backgrounds_rv, 10);
        assertEquals(View.VISIBLE, badge());
        assertNull(sheet());
        click(R.id.apply);
        assertEquals(a.getString(R.string.this_color_is_locked),
                ((TextView) sheet().requireView().findViewById(R.id.message)).getText().toString());
        // The share option starts a chooser for result under code 100; no result is ever sent
        // back, yet done then saves and the badge is gone, so starting the share is enough to
        // unlock.
        choose(R.id.option_share);
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, r.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, r.intent.getAction());
        click(R.id.done);
        assertNull(sheet());
        saved(next());
        click(R.id.menu_color);
        assertEquals(View.GONE, badge());
    }

    @Test
    public void premiumFontOnDoneAsksAndRewardedAdUnlocksIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start("Hi");
        click(R.id.menu_fonts);
        // Font position 2 is locked; done starts nothing and shows the locked-font sheet instead.
        pick(R.id.font_rv, 2);
        click(R.id.done);
        assertNull(next());
        assertEquals(a.getString(R.string.this_font_is_locked),
                ((TextView) sheet().requireView().findViewById(R.id.message)).getText().toString());
        // After the ad option the locked typeface f04 stays applied, and apply and done then go
        // through with no sheet.
        choose(R.id.option_ad);
        assertSame(ResourcesCompat.getFont(a, R.font.f04), ((TextView) v(R.id.text)).getTypeface());
        click(R.id.apply);
        assertNull(sheet());
        click(R.id.done);
        saved(next());
    }

    @Test
    public void getPremiumUnpaidOrClosingTheSheetUndoesTheStyle() {
        start("Hi");
        click(R.id.menu_color);
        pick(R.id.backgrounds_rv, 10);
        click(R.id.apply);
        // Get Premium starts GetPremiumActivity for result under code 80; a cancelled result
        // restores the default colorAccentLight background.
        choose(R.id.option_premium);
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(80, r.requestCode);
        assertEquals(GetPremiumActivity.class.getName(), r.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        frames(2);
        assertEquals(a.getColor(R.color.colorAccentLight), bg());
        click(R.id.menu_color);
        pick(R.id.backgrounds_rv, 11);
        click(R.id.apply);
        // Dismissing the sheet undoes background 11 in the same way.
        sheet().dismiss();
        frames(2);
        assertEquals(a.getColor(R.color.colorAccentLight), bg());
        click(R.id.menu_color);
        pick(R.id.backgrounds_rv, 12);
        click(R.id.apply);
        choose(R.id.option_premium);
        // Premium is saved before RESULT_OK arrives, so background 12, which is not a
        // ColorDrawable, stays, and the badge on 10 is gone.
        premium();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        frames(2);
        assertFalse(v(R.id.sceen).getBackground() instanceof ColorDrawable);
        click(R.id.menu_color);
        assertEquals(View.GONE, badge());
    }

    @Test
    public void watermarkAsksThenGoesAfterUnlockChoiceOrAtOnceForPremium() {
        start("Hi");
        // Tapping the banner asks first in a dialog; confirming without premium opens the sheet
        // with its message hidden, and the banner stays until an unlock option is chosen.
        click(R.id.app_baner);
        AlertDialog d = dialog();
        assertEquals(a.getString(R.string.remove_wm), message(d));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(2);
        assertEquals(View.GONE, sheet().requireView().findViewById(R.id.message).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.app_baner).getVisibility());
        choose(R.id.option_ad);
        frames(4);
        assertEquals(View.GONE, v(R.id.app_baner).getVisibility());
        premium();
        // With premium saved, a new editor removes the banner right after the dialog is confirmed,
        // with no sheet.
        start("Hi");
        click(R.id.app_baner);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(2);
        assertNull(sheet());
        assertEquals(View.GONE, v(R.id.app_baner).getVisibility());
    }

    @Test
    public void blankDoneWarnsAndBackLeavesPanelThenAsksToDiscard() {
        // Text made only of spaces counts as empty: done shows a warning dialog and starts
        // nothing.
        start("   ");
        click(R.id.done);
        assertEquals(a.getString(R.string.status_content_empty_message), message(dialog()));
        assertNull(next());
        click(R.id.menu_fonts);
        // The first back press closes the open tool panel and brings back the menu; the second
        // asks whether to discard, and the negative button finishes the activity.
        a.onBackPressed();
        frames(8);
        assertEquals(View.VISIBLE, v(R.id.menu_container).getVisibility());
        assertEquals(View.GONE, v(R.id.text_tools).getVisibility());
        a.onBackPressed();
        AlertDialog d = dialog();
        assertEquals(a.getString(R.string.discard_changes), message(d));
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        frames(1);
        assertTrue(a.isFinishing());
    }

    @Test
    public void audioMakerDoneSavesSceneAndOpensResult() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The audio maker uses the same done path: it saves an image, whose name gives an image
        // MIME type, in the save folder and opens the result screen.
        a = Robolectric.buildActivity(AudioStatusMakerActivity.class,
                new Intent(app, AudioStatusMakerActivity.class)).setup().get();
        click(R.id.done);
        File f = saved(next());
        assertTrue(URLConnection.guessContentTypeFromName(f.getName()).startsWith("image"));
    }
}
