/*
 * Robolectric tests of the floating copy widget: MainActivity's switch, the overlay permission
 * round trip, FloatingWidgetService's window and how it handles touches. service() builds and
 * starts the service, and widget() finds its view among the window manager shadow's views by
 * content description, so a test can reach the window only while the service has it added. Touches
 * are made-up MotionEvents sent to the widget view, and drag() and tap() play a down, any moves
 * and an up. The window's LayoutParams x and y record where it sits. The saved floating flag is
 * read back through SettingsStore, and resetStatics() runs before each test.
 */
package com.lanvelin.statussaver.downloadstatus;

import static org.junit.Assert.*;
import static com.lanvelin.statussaver.downloadstatus.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvelin.statussaver.downloadstatus.dialogs.AccessibilityDialog;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.service.FloatingWidgetService;
import com.lanvelin.statussaver.downloadstatus.service.MyAccessibilityService;
import com.lanvelin.statussaver.downloadstatus.uma_activities.CopyActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.EditTextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** Job 1: the floating copy widget, from MainActivity's switch to the widget's tap, trash and moves. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetTest {
    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        resetStatics();
    }

    /**
     * Uses the given start intent, or an explicit one when it is null, and delivers one
     * onStartCommand with flags 0 and start id 1 before idle().
     */
    private ServiceController<FloatingWidgetService> service(Intent intent) {
        ServiceController<FloatingWidgetService> c = Robolectric.buildService(FloatingWidgetService.class,
                intent != null ? intent : new Intent(app, FloatingWidgetService.class)).create().startCommand(0, 1);
        idle();
        return c;
    }

    /** The widget's window: the overlay view the service added. */
    private View widget() {
        // Returns null once the view is removed, which the tests use to check that destroying the
        // service takes the window away.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (app.getString(R.string.floating_widget_desc).equals(v.getContentDescription())) return v;
        }
        return null;
    }

    private WindowManager.LayoutParams place(View widget) {
        // The window's LayoutParams; x and y are the offsets that a drag changes.
        return (WindowManager.LayoutParams) widget.getLayoutParams();
    }

    private void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0; the event is recycled right after dispatch, so a
        // handler must not keep it.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags the widget by dx, dy in raw screen pixels and lets go. */
    private void drag(View v, int dx, int dy) {
        // The move halfway gives the handler a position between the start and the end; the final
        // offset from the down point is exactly dx, dy.
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, MotionEvent.ACTION_MOVE, 10 + dx / 2f, 10 + dy / 2f);
        touch(v, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy);
        touch(v, MotionEvent.ACTION_UP, 10 + dx, 10 + dy);
        idle();
    }

    private void tap(View v) {
        // Down and up at the same point, with no move between them, so the gesture reads as a tap.
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, MotionEvent.ACTION_UP, 10, 10);
        idle();
    }

    private String status(Activity main) {
        return ((TextView) main.findViewById(R.id.floating_status)).getText().toString();
    }

    private boolean floatingSaved() {
        // The stored floating flag; the trash test writes the same setting directly as FLOATING in
        // conf_prefs.
        return SettingsStore.getInstance(app).loadSettings().isFloating();
    }

    @Test
    public void switchAsksOverlayPermissionThenRunsWidgetInForeground() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Without overlay permission, the switch asks for it under request code 1222 and changes
        // nothing else: the status stays Disabled, nothing is saved and no service starts.
        main.findViewById(R.id.floating).performClick();
        idle();
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(1222, ask.requestCode);
        assertEquals("Disabled", status(main));
        assertFalse(floatingSaved());
        assertNull(shadowOf(app).getNextStartedService());

        // The permission is granted before the result comes back, and even a RESULT_CANCELED
        // result starts the service, so the outcome follows the permission, not the result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FloatingWidgetService.class.getName(), start.getComponent().getClassName());
        assertEquals("Enabled", status(main));
        assertTrue(floatingSaved());

        // Running the start intent adds the widget and puts the service in the foreground with the
        // floating-copy notification title.
        FloatingWidgetService s = service(start).get();
        assertTrue(FloatingWidgetService.running);
        assertNotNull(widget());
        assertEquals(app.getString(R.string.copieuse_flotante), shadowOf(shadowOf(s).getLastForegroundNotification())
                .getContentTitle());

        // Turning the switch off stops the service, shows Disabled and clears the saved flag.
        main.findViewById(R.id.floating).performClick();
        idle();
        assertEquals(FloatingWidgetService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Disabled", status(main));
        assertFalse(floatingSaved());
    }

    @Test
    public void tapWithCapturedTextOpensCopyScreenThatCopiesEditsAndReposts() {
        accessibilityOn();
        MyAccessibilityService.lastText = "Good morning";
        ServiceController<FloatingWidgetService> c = service(null);
        // With accessibility on and text captured, a tap opens CopyActivity carrying that text.
        tap(widget());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CopyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Good morning", open.getStringExtra(IntentKeys.dataKey));

        ActivityController<CopyActivity> screen = Robolectric.buildActivity(CopyActivity.class, open).setup();
        idle();
        CopyActivity copy = screen.get();
        // The widget hides while the dialog shows and comes back when it closes.
        assertEquals(FloatingWidgetService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The controller destroys the service to follow the stop request checked above.
        c.destroy();
        assertEquals("Good morning", ((TextView) copy.findViewById(R.id.content)).getText().toString());
        // A later capture while the dialog shows must not change what its buttons use.
        MyAccessibilityService.lastText = "Another status";
        copy.findViewById(R.id.copy).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Good morning", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_to_cli), ShadowToast.getTextOfLatestToast());

        copy.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(copy).getNextStartedActivity();
        assertEquals(EditTextActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Good morning", edit.getStringExtra(IntentKeys.dataKey));

        copy.findViewById(R.id.repost).performClick();
        Intent send = shadowOf(copy).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // With no target package installed, repost leaves the package unset; once it is installed,
        // repost targets it.
        assertNull(send.getPackage());
        assertEquals("Good morning", send.getStringExtra(Intent.EXTRA_TEXT));
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(wa);
        copy.findViewById(R.id.repost).performClick();
        assertEquals("com.whatsapp", shadowOf(copy).getNextStartedActivity().getPackage());
        // Overlay permission is granted before close, so the widget service is started again once
        // the screen is destroyed.
        ShadowSettings.setCanDrawOverlays(true);
        copy.findViewById(R.id.close).performClick();
        screen.pause().stop().destroy();
        assertEquals(FloatingWidgetService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tapWithoutTextOrServiceTellsWhatToDo() {
        accessibilityOn();
        service(null);
        View w = widget();
        // With nothing captured, a tap only shows a toast and opens nothing.
        tap(w);
        assertEquals(app.getString(R.string.view_text_status_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // An empty list of enabled services means accessibility is off; while isInForeground is
        // not set, a tap shows a toast and opens MainActivity with actionKey true.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        MyAccessibilityService.lastText = "Good morning";
        tap(w);
        assertEquals(app.getString(R.string.olease_enable_acc), ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra(IntentKeys.actionKey, false));

        // With the app in the foreground, the same tap goes straight to the system accessibility
        // settings and stops the widget service.
        BaseActivity.isInForeground = true;
        tap(w);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(FloatingWidgetService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // MainActivity started from the actionKey intent shows AccessibilityDialog by itself.
        Robolectric.buildActivity(MainActivity.class, back).setup();
        idle();
        assertTrue(ShadowAlertDialog.getLatestDialog() instanceof AccessibilityDialog);
    }

    @Test
    public void droppingOnTrashStopsServiceAndSwitchesOff() {
        ShadowSettings.setCanDrawOverlays(true);
        // The flag is written straight into conf_prefs, so MainActivity starts the service at
        // setup without the switch.
        android.content.SharedPreferences.Editor e = app.getSharedPreferences("conf_prefs", 0).edit();
        e.putBoolean("FLOATING", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("Enabled", status(main));
        // The service runs from the intent MainActivity started.
        ServiceController<FloatingWidgetService> c = service(shadowOf(app).getNextStartedService());
        View w = widget();
        WindowManager.LayoutParams lp = place(w);
        android.graphics.Point screen = new android.graphics.Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(screen);
        // trash is 64 dp in pixels; the drag puts the widget's centre at half the screen width and
        // 1.5 trash heights above the bottom, e.g. at density 1, 96 px above the bottom edge.
        float trash = 64 * app.getResources().getDisplayMetrics().density;
        drag(w, (int) (screen.x / 2f - lp.x - w.getMeasuredWidth() / 2f),
                (int) (screen.y - 1.5f * trash - lp.y - w.getMeasuredHeight() / 2f));
        // The service stops itself; destroying it removes the window, clears running, and the open
        // MainActivity shows Disabled with the saved flag off.
        assertTrue(shadowOf(c.get()).isStoppedBySelf());

        c.destroy();
        assertNull(widget());
        assertFalse(FloatingWidgetService.running);
        assertEquals("Disabled", status(main));
        assertFalse(floatingSaved());
    }

    @Test
    public void movedWidgetStartsAtItsSavedPlaceInsideTheScreen() {
        ServiceController<FloatingWidgetService> c = service(null);
        View w = widget();
        int x = place(w).x, y = place(w).y;
        // 7 dp in pixels, the gap kept between the widget and the screen edges.
        int margin = (int) (7 * app.getResources().getDisplayMetrics().density);
        // First start: at the right edge, kept a margin inside the screen.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels - w.getMeasuredWidth() - margin, x);
        // A drag of (-100, -150) moves the window by exactly that much and, far from the trash,
        // leaves the service running.
        drag(w, -100, -150);
        assertFalse(shadowOf(c.get()).isStoppedBySelf());
        assertEquals(x - 100, place(w).x);
        assertEquals(y - 150, place(w).y);
        c.destroy();
        assertNull(widget());

        // The system restarts a sticky service with no intent.
        c = Robolectric.buildService(FloatingWidgetService.class).create();
        // A null intent with START_FLAG_RETRY puts the widget back at the place saved after the
        // earlier drag.
        c.get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
        idle();
        w = widget();
        assertEquals(x - 100, place(w).x);
        assertEquals(y - 150, place(w).y);
        // A drag far past the top-left corner leaves both coordinates at the margin, not off the
        // screen.
        drag(w, -5000, -5000);
        assertEquals(margin, place(w).x);
        assertEquals(margin, place(w).y);
    }
}
