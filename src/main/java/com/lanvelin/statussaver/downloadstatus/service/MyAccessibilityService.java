/*
 * Captures status text from the listed messaging apps through accessibility. When a ViewPager's
 * content changes, it walks the visible node tree and stores qualifying TextView text in the
 * static lastText, which FileHelper.fetchStatusText reads. onServiceConnected limits events to
 * those packages.
 */
package com.lanvelin.statussaver.downloadstatus.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class MyAccessibilityService extends AccessibilityService {
    /**
     * Overwritten at every qualifying node, so after a walk it holds the last match in depth-first
     * order; null until the first match.
     */
    public static String lastText = null;

    private String logTag = "PPPPPPP";

    /**
     * A node qualifies when it is a visible TextView with text whose parent is a FrameLayout; each
     * child is then visited in order.
     */
    private void collectText(AccessibilityNodeInfo accessibilityNodeInfo) {
        if (accessibilityNodeInfo == null || accessibilityNodeInfo.getClassName() == null) return;
        // Hidden nodes are skipped together with their whole subtree.
        if (!accessibilityNodeInfo.isVisibleToUser())
            return;
        if (accessibilityNodeInfo.getParent() != null && accessibilityNodeInfo.getParent().getClassName() == null)
            return;
        if (accessibilityNodeInfo.getParent() != null && accessibilityNodeInfo.getParent().getClassName() != null
                && "android.widget.TextView".contentEquals(accessibilityNodeInfo.getClassName())
                && "android.widget.FrameLayout".contentEquals(accessibilityNodeInfo.getParent().getClassName())
                && accessibilityNodeInfo.getText() != null
        ) {
            // Digit-only texts of up to three characters are skipped, such as "12" or "345", while
            // "1234" and "12a" are kept; TextUtils.isDigitsOnly("") is true, so empty text is
            // skipped as well.
            if (accessibilityNodeInfo.getText().toString().length() <= 3
                    && TextUtils.isDigitsOnly(accessibilityNodeInfo.getText().toString())) {
                return;
            }
            lastText = accessibilityNodeInfo.getText().toString();
        }
        if (accessibilityNodeInfo.getChildCount() < 1) return;
        for (int i = 0; i < accessibilityNodeInfo.getChildCount(); i++) {
            collectText(accessibilityNodeInfo.getChild(i));
        }
        accessibilityNodeInfo.recycle();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getClassName() == null)
            return;
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                // Only content changes inside a ViewPager start a walk; all other events are
                // ignored.
                if (event.getClassName().equals("androidx.viewpager.widget.ViewPager")) {
                    collectText(event.getSource());
                }
                break;
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)disableSelf();
        Log.d(logTag, "onServiceDestroy");
        super.onDestroy();
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.flags = AccessibilityServiceInfo.DEFAULT;
        //Must be specified as only accessibility nodes on whatsApp are required
        info.packageNames = new String[]{"com.whatsapp", "com.whatsapp.w4b", "com.fmwhatsapp", "com.gbwhatsapp"};
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
        // This second assignment is the value that takes effect, so every event type is delivered
        // and onAccessibilityEvent does the filtering.
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_VISUAL;
        // Events of the same type are delivered at most once every 100 ms.
        info.notificationTimeout = 100;
        this.setServiceInfo(info);
    }

}
