/*
 * Robolectric tests of the settings screen, the auto-save service and the direct-chat screen. Each
 * test drives real activities or the service, then checks the stored settings, the components
 * started or stopped, the copies saved on the emulated external storage, or the intent handed to
 * WhatsApp. Screens opened through start are kept in open so that tearDown can take them down.
 * tearDown also destroys a service left in the service field and turns the default night mode off.
 * The dark-mode test expects each toggle to finish the screen and restart ConfigActivity with a
 * REFRESH extra, which the toggle helper hands back for the test to open. The auto-save tests poll
 * the storage, because a copy is not expected to appear at once.
 */
package com.lanvelin.statussaver.downloadstatus;

import static org.junit.Assert.*;
import static com.lanvelin.statussaver.downloadstatus.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.util.TypedValue;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.hbb20.CountryCodePicker;
import com.lanvelin.statussaver.downloadstatus.model.WhatsAppVariant;
import com.lanvelin.statussaver.downloadstatus.preferences.FolderConstants;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.service.AutoSaveService;
import com.lanvelin.statussaver.downloadstatus.uma_activities.ConfigActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.DirectWhatsChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    /**
     * Controllers built by start, kept so that close can take each screen down before a refreshed
     * screen is opened or the test ends.
     */
    private final java.util.List<ActivityController<?>> open = new java.util.ArrayList<>();
    /**
     * Set only by the tests that build the service; a test that destroys it itself sets this to
     * null so tearDown does not destroy it a second time.
     */
    private ServiceController<AutoSaveService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppCompat keeps live screens' delegates in a static set that outlives a test: screens
        // other tests left open would be recreated by the dark-mode switch here.
        ((java.util.Set<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
    }

    @After
    public void tearDown() {
        // A service still live here is destroyed, so it cannot copy files during later tests.
        if (service != null) service.destroy();
        close();
        // Night mode is a process-wide default, so it is reset to off; each test can then open its
        // first screen light, as the dark-mode test asserts at its start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private void close() {
        // Each screen goes through pause, stop and destroy in lifecycle order; the list is then
        // emptied so a later close does not destroy the same screens again.
        for (ActivityController<?> c : open) c.pause().stop().destroy();
        open.clear();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible, so its
        // views can be clicked at once; a null intent gets Robolectric's default intent.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        open.add(c);
        return c.get();
    }

    private Settings2 settings() {
        // Read after each action, so the assertion sees what the screen has just stored.
        return SettingsStore.getInstance(app).loadSettings();
    }

    private static boolean dark(Activity a) {
        TypedValue v = new TypedValue();
        // Resolving with resolveRefs set to true leaves the colour value itself in v.data, so it
        // can be compared with the dark_background colour.
        a.getTheme().resolveAttribute(android.R.attr.windowBackground, v, true);
        return v.data == ContextCompat.getColor(a, R.color.dark_background);
    }

    private Intent next(Activity a, Class<?> expected) {
        // A click that starts nothing leaves i null, and getComponent then throws, which fails the
        // test.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Toggles, lets AppCompat recreate the known screens, and returns the REFRESH restart. */
    private Intent toggle(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        // A toggle is expected to finish the current screen and restart ConfigActivity with
        // REFRESH set to true; both are asserted, so a toggle that left the screen as it was fails
        // here.
        assertTrue(a.isFinishing());
        Intent refresh = next(a, ConfigActivity.class);
        assertTrue(refresh.getBooleanExtra("REFRESH", false));
        // Every open screen is closed, so the caller's next start opens the refreshed screen on
        // its own.
        close();
        return refresh;
    }

    @Test
    public void darkModeSwitchRecreatesDarkAndBackRestartsMain() {
        // Opened with no REFRESH extra, and with the night mode reset, so this first screen is
        // light.
        ConfigActivity a = start(ConfigActivity.class, null);
        assertFalse(dark(a));
        ConfigActivity b = start(ConfigActivity.class, toggle(a, R.id.dark_mode_switch));
        assertTrue(settings().isDarkMode());
        assertTrue(dark(b));
        // back after the change restarts MainActivity, which is dark too
        b.findViewById(R.id.close).performClick();
        assertTrue(b.isFinishing());
        // The restart intent from the close button is launched to show that MainActivity also
        // takes up the dark setting.
        assertTrue(dark(start(MainActivity.class, next(b, MainActivity.class))));
        close();

        // a fresh visit toggling twice (row, then switch) ends unchanged: back just leaves
        ConfigActivity c = start(ConfigActivity.class, null);
        // Dark mode is true when this second visit begins. The row turns it false (d is light),
        // then the switch turns it back to true (e is dark), so nothing has changed when the user
        // goes back.
        ConfigActivity d = start(ConfigActivity.class, toggle(c, R.id.dark_mode));
        assertFalse(settings().isDarkMode());
        assertFalse(dark(d));
        ConfigActivity e = start(ConfigActivity.class, toggle(d, R.id.dark_mode_switch));
        assertTrue(dark(e));
        e.onBackPressed();
        assertTrue(e.isFinishing());
        // Because the value ends where this visit began, back only finishes the screen and
        // restarts nothing.
        assertNull(shadowOf(e).getNextStartedActivity());
    }

    @Test
    public void autoSaveSwitchStartsAndStopsService() {
        ConfigActivity a = start(ConfigActivity.class, null);
        // The row and the switch both toggle auto-save: the first click turns it on and records a
        // started AutoSaveService, the second turns it off and records a stop.
        a.findViewById(R.id.auto_save).performClick();
        assertTrue(settings().isAutoSave());
        assertEquals(AutoSaveService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        a.findViewById(R.id.auto_save_switch).performClick();
        assertFalse(settings().isAutoSave());
        assertEquals(AutoSaveService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private static File arrive(File dir, String name, String body) throws Exception {
        // The target folder is created if needed. Files.move is called without REPLACE_EXISTING,
        // so a name already present in dir makes this helper throw.
        dir.mkdirs();
        // The body is written to a .part file at the storage root, outside dir, so that the folder
        // sees the file appear fully written in one rename.
        File tmp = new File(Environment.getExternalStorageDirectory(), name + ".part");
        Files.write(tmp.toPath(), body.getBytes());
        // statuses arrive whole, as a rename into the folder
        return Files.move(tmp.toPath(), new File(dir, name).toPath()).toFile();
    }

    private static File waitForCopy(String name) throws Exception {
        // FolderConstants.folderName is joined to the name to give the path of the saved copy
        // under the storage root.
        File copy = new File(Environment.getExternalStorageDirectory(), FolderConstants.folderName + name);
        // The helper polls up to 150 times at 20 ms, about 3 s, then waits 100 ms more so that a
        // copy still being written can finish. The file is returned whether it exists or not, so a
        // check that no copy appears spends the whole wait.
        for (int i = 0; i < 150 && !copy.exists(); i++) Thread.sleep(20);
        Thread.sleep(100);
        return copy;
    }

    @Test
    public void autoSaveServiceCopiesArrivingStatuses() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The default variant's status folder is made before the service starts, because the test
        // expects files arriving there to be copied.
        new File(root, "WhatsApp/Media/.Statuses").mkdirs();
        // startCommand passes flags 0 and start id 1.
        service = Robolectric.buildService(AutoSaveService.class).create().startCommand(0, 1);
        assertTrue(AutoSaveService.running);
        // The foreground notification's title, read from the android.title extra, is expected to
        // be the app's auto_save string.
        assertEquals(app.getString(R.string.auto_save), shadowOf(service.get())
                .getLastForegroundNotification().extras.getString("android.title"));
        arrive(new File(root, "WhatsApp/Media/.Statuses"), "a.jpg", "status a");
        File copy = waitForCopy("a.jpg");
        assertEquals("status a", new String(Files.readAllBytes(copy.toPath())));

        // A status written in place is copied again once it is complete.
        File dir = new File(root, "in");
        dir.mkdirs();
        // An observer is built directly on a separate folder and given events by hand, so that
        // CREATE and CLOSE_WRITE come in an exact order; the path carries a trailing slash.
        AutoSaveService.DirectoryObserver observer = new AutoSaveService.DirectoryObserver(app, dir + "/", FileObserver.ALL_EVENTS);
        File c = new File(dir, "c.jpg");
        c.createNewFile();
        // CREATE comes while c.jpg is still empty; the copy must still end up holding "status c",
        // written before CLOSE_WRITE.
        observer.onEvent(FileObserver.CREATE, "c.jpg");
        Files.write(c.toPath(), "status c".getBytes());
        observer.onEvent(FileObserver.CLOSE_WRITE, "c.jpg");
        assertEquals("status c", new String(Files.readAllBytes(waitForCopy("c.jpg").toPath())));
    }

    @Test
    public void autoSaveFollowsVariantAndStopsWatchingWhenDestroyed() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File wb = new File(root, "WhatsApp Business/Media/.Statuses");
        wb.mkdirs();
        new File(root, "WhatsApp/Media/.Statuses").mkdirs();
        service = Robolectric.buildService(AutoSaveService.class).create().startCommand(0, 1);
        Settings2 s = settings();
        s.setWaType(WhatsAppVariant.WB);
        SettingsStore.getInstance(app).saveSettings(s);
        // Starts recorded earlier are cleared, so the null check below sees only the startService
        // call that follows.
        shadowOf(app).clearStartedServices();
        // a live service only moves its watch to the newly selected variant
        AutoSaveService.startService(app);
        assertNull(shadowOf(app).getNextStartedService());
        // a status saved before is kept as it is
        arrive(new File(root, FolderConstants.folderName), "old.jpg", "kept");
        arrive(wb, "old.jpg", "again");
        arrive(wb, "b.mp4", "status b");
        assertTrue(waitForCopy("b.mp4").exists());
        assertEquals("kept", new String(Files.readAllBytes(waitForCopy("old.jpg").toPath())));
        arrive(new File(root, "WhatsApp/Media/.Statuses"), "wa.jpg", "wa");
        // WhatsApp's folder is no longer watched after the switch to WB, so no copy of wa.jpg
        // appears, even after the full wait.
        assertFalse(waitForCopy("wa.jpg").exists());

        service.destroy();
        // Nulled so tearDown does not destroy the service again.
        service = null;
        assertFalse(AutoSaveService.running);
        arrive(wb, "c.mp4", "late");
        // A file arriving after destroy is not copied, which shows the watch has ended.
        assertFalse(waitForCopy("c.mp4").exists());
        // the next start launches the service afresh
        AutoSaveService.startService(app);
        // With running now false, startService is expected to record a new start.
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    private DirectWhatsChatActivity chat(String number, String message) {
        // The screen is opened, and the number and message fields are filled; the caller sets the
        // country code if needed and presses send.
        DirectWhatsChatActivity a = start(DirectWhatsChatActivity.class, null);
        ((EditText) a.findViewById(R.id.number)).setText(number);
        ((EditText) a.findViewById(R.id.messagetxt)).setText(message);
        return a;
    }

    @Test
    public void directChatOpensWhatsAppWithCodeNumberAndMessage() {
        DirectWhatsChatActivity a = chat("7911123456", "hi there & co");
        ((CountryCodePicker) a.findViewById(R.id.CodePicker)).setCountryForPhoneCode(44);
        a.findViewById(R.id.send_btn).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("whatsapp://send/?text=hi+there+%26+co&phone=447911123456", i.getDataString());
    }

    @Test
    public void directChatDefaultCodeEmptyNumberAndMissingApp() {
        DirectWhatsChatActivity a = chat("", "yo");
        a.findViewById(R.id.send_btn).performClick();
        assertEquals("Please enter number", ((EditText) a.findViewById(R.id.number)).getError().toString());
        assertNull(shadowOf(a).getNextStartedActivity());

        // The code is read from the picker itself, so the expected URL holds whatever default
        // country the picker picks.
        String code = ((CountryCodePicker) a.findViewById(R.id.CodePicker)).getDefaultCountryCode();
        ((EditText) a.findViewById(R.id.number)).setText("12345678");
        a.findViewById(R.id.send_btn).performClick();
        assertEquals("whatsapp://send/?text=yo&phone=" + code + "12345678",
                shadowOf(a).getNextStartedActivity().getDataString());

        // With checkActivities(true), the shadow throws ActivityNotFoundException for an intent no
        // installed activity handles. This is how a missing WhatsApp is simulated, and the screen
        // is expected to show the "Please install WhatsApp" toast.
        shadowOf(app).checkActivities(true);
        a.findViewById(R.id.send_btn).performClick();
        assertEquals("Please install WhatsApp", ShadowToast.getTextOfLatestToast());
    }
}
