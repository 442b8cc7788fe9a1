package com.lanvelin.statussaver.downloadstatus.utils;

/**
 * Implemented by a fragment that wants the back press before its activity.
 */
public interface BackPressListener {

    /**
     * Returns true when the press was consumed.
     */
    boolean onBackPressed();
}
