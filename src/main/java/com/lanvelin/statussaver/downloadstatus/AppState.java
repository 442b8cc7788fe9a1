package com.lanvelin.statussaver.downloadstatus;

public class AppState {
    /**
     * True while CopyActivity is open. It starts false and is not persisted.
     */
    public static boolean copyScreenOpen;
}
