/*
 * Callback interface with one method for show events and one for hide events.
 */
package com.lanvelin.statussaver.downloadstatus;

public interface VisibilityListener {
    void onShow();
    void onHide();
}
