/*
 * Robolectric tests that feed made-up accessibility node trees to MyAccessibilityService, then
 * check what MainActivity's captured-text zone shows and what its buttons and menus launch. The
 * node helpers build AccessibilityNodeInfo trees whose class names copy a pager, a frame layout
 * and a text view. send() wraps a tree as an event's source and delivers it to a newly set-up
 * service, which leaves its result in the static MyAccessibilityService.lastText. MainActivity is
 * built only after text is captured or set, and each test first calls resetStatics(). Started
 * activities are taken one at a time from the application's shadow queue through next().
 */
package com.lanvelin.statussaver.downloadstatus;

import static org.junit.Assert.*;
import static com.lanvelin.statussaver.downloadstatus.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelin.statussaver.downloadstatus.dialogs.AccessibilityDialog;
import com.lanvelin.statussaver.downloadstatus.service.MyAccessibilityService;
import com.lanvelin.statussaver.downloadstatus.uma_activities.AccessibilityInfoActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.EditTextActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.HelpActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.HelpToAccessibilityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the status text the accessibility service captures, and MainActivity's captured zone. */
@RunWith(RobolectricTestRunner.class)
public class CapturedTextTest {
    /**
     * Fully qualified class names the service sees: PAGER is the event class that gets content
     * read, and FRAME over TEXT is the parent and child pair whose text is captured.
     */
    private static final String PAGER = "androidx.viewpager.widget.ViewPager";
    private static final String FRAME = "android.widget.FrameLayout";
    private static final String TEXT = "android.widget.TextView";
    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        resetStatics();
    }

    /**
     * Builds one node with the given class, text and visibility, then links each kid through the
     * Robolectric shadow, which joins node objects directly with no View behind them; a null text
     * makes a plain container node.
     */
    private static AccessibilityNodeInfo node(String cls, String text, boolean visible, AccessibilityNodeInfo... kids) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setClassName(cls);
        n.setText(text);
        n.setVisibleToUser(visible);
        for (AccessibilityNodeInfo k : kids) shadowOf(n).addChild(k);
        return n;
    }

    /**
     * Smallest tree the service takes as captured text: a visible frame layout holding one visible
     * text view.
     */
    private static AccessibilityNodeInfo frameText(String text) {
        return node(FRAME, null, true, node(TEXT, text, true));
    }

    /**
     * Builds an event of the given type and class, with the tree root as its source, and passes it
     * straight to onAccessibilityEvent of a newly set-up service, so no system binding is
     * involved; only the service's static side effect lasts past the call.
     */
    private static void send(int type, String cls, AccessibilityNodeInfo root) {
        AccessibilityEvent e = AccessibilityEvent.obtain(type);
        e.setClassName(cls);
        shadowOf(e).setSourceNode(root);
        Robolectric.setupService(MyAccessibilityService.class).onAccessibilityEvent(e);
    }

    /**
     * Each call builds a new MainActivity and runs idle() before any view is read, so a test can
     * rebuild the screen after changing a setting to see the new state.
     */
    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Each call removes one intent from the queue, so the reads must follow the order of the
     * clicks that started them.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void viewedStatusTextIsShownWithCopyEditAndRepost() {
        accessibilityOn();
        // A content change from the pager, whose frame holds one text view, is the capture path;
        // MainActivity is built afterwards so it reads the stored text when it is set up.
        send(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, PAGER, frameText("Hello status"));
        MainActivity main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.captured_text_content).getVisibility());
        assertEquals("Hello status", ((TextView) main.findViewById(R.id.content)).getText().toString());

        // Copy, edit and repost all use the captured text: as the clipboard's first item, as the
        // edit screen's data extra, and as EXTRA_TEXT of a plain ACTION_SEND.
        main.findViewById(R.id.copy).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello status", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_to_cli), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.edit).performClick();
        Intent edit = next();
        assertEquals(EditTextActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Hello status", edit.getStringExtra(IntentKeys.dataKey));
        main.findViewById(R.id.repost).performClick();
        Intent send = next();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Hello status", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void onlyVisibleTextViewsUnderFrameLayoutsOfPagerContentChangesCount() {
        int changed = AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
        // Neither a window-state change nor a content change from a non-pager class stores
        // anything, so lastText stays null.
        send(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, PAGER, frameText("Other event"));
        send(changed, "androidx.recyclerview.widget.RecyclerView", frameText("Other view"));
        assertNull(MyAccessibilityService.lastText);

        // The second text view has no frame parent and the third is not visible; of the two
        // visible framed ones, the expected result keeps "Status text" over the later "999".
        send(changed, PAGER, node("android.widget.LinearLayout", null, true,
                frameText("Status text"),
                node("android.widget.LinearLayout", null, true, node(TEXT, "Not under a frame", true)),
                node(FRAME, null, true, node(TEXT, "Hidden", false)),
                frameText("999")));
        assertEquals("Status text", MyAccessibilityService.lastText);
        // Here the framed text views sit inside an outer frame, and the later "1234" is expected
        // to win over "First".
        send(changed, PAGER, node(FRAME, null, true, frameText("First"), frameText("1234")));
        assertEquals("1234", MyAccessibilityService.lastText);
    }

    @Test
    public void emptyAndDisabledStatesLeadToTheAccessibilitySettings() {
        // With accessibility on and nothing captured, the empty hint shows and the disabled panel
        // stays hidden.
        accessibilityOn();
        MainActivity main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.captured_text_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.accessibility_disabled).getVisibility());

        // A null list of enabled services means accessibility is off; a new MainActivity is built
        // so the change is picked up.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, null);
        main = main();
        assertEquals(View.GONE, main.findViewById(R.id.captured_text_empty).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.accessibility_disabled).getVisibility());
        // The activation button goes through AccessibilityDialog, and its positive button leads to
        // the system accessibility settings.
        main.findViewById(R.id.acc_activation_button).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AccessibilityDialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next().getAction());

        // With accessibility off and nothing captured, the info button opens
        // HelpToAccessibilityActivity directly; in the next test, with text present, the same
        // button shows a popup menu instead.
        main.findViewById(R.id.acc_info).performClick();
        Intent help = next();
        assertEquals(HelpToAccessibilityActivity.class.getName(), help.getComponent().getClassName());
        // The help screen's own activation button goes to the settings with no dialog in between.
        HelpToAccessibilityActivity a = Robolectric.buildActivity(HelpToAccessibilityActivity.class, help).setup().get();
        a.findViewById(R.id.acc_activation_button).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next().getAction());
    }

    @Test
    public void infoMenuOpensTextOnlyHelpOrAccessibilityInfo() {
        accessibilityOn();
        // Text is put in the static field before MainActivity is built, so the info button shows
        // the popup menu.
        MyAccessibilityService.lastText = "Hello status";
        MainActivity main = main();
        main.findViewById(R.id.acc_info).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // action_how starts HelpActivity with an intent; built from that intent, the screen hides
        // the media section and lists four steps, and the first step's info button opens
        // HelpToAccessibilityActivity.
        menu.getMenu().performIdentifierAction(R.id.action_how, 0);
        Intent help = next();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        idle();
        assertEquals(View.GONE, h.findViewById(R.id.media_section).getVisibility());
        RecyclerView steps = h.findViewById(R.id.rv2);
        assertEquals(4, steps.getAdapter().getItemCount());
        steps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.info).performClick();
        assertEquals(HelpToAccessibilityActivity.class.getName(), next().getComponent().getClassName());
        // Built with no intent, the same help screen shows the media section and its three-item
        // rv1 list, so what the screen hides depends on the intent the menu sends.
        h = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(View.VISIBLE, h.findViewById(R.id.media_section).getVisibility());
        assertEquals(3, ((RecyclerView) h.findViewById(R.id.rv1)).getAdapter().getItemCount());

        // The popup menu object is still held, so its second item can be fired after the help
        // screens; action_what opens AccessibilityInfoActivity.
        menu.getMenu().performIdentifierAction(R.id.action_what, 0);
        assertEquals(AccessibilityInfoActivity.class.getName(), next().getComponent().getClassName());
    }
}
