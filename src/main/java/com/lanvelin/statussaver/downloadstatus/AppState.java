package com.lanvelin.statussaver.downloadstatus;

public class AppState {
    /**
     * Process-wide static flag. It starts false and is not persisted.
     */
    public static boolean enabled;
}
