/*
 * Public static string fields named as intent keys; a sender and a receiver must use the same
 * field for a value to match.
 */
package com.lanvelin.statussaver.downloadstatus;

public class IntentKeys {
    public static String fastPreviewKey = "FASTPREVIEW";
    public static String dataKey = "DATA";
    public static String positionKey = "POSITION";
    public static String onlyTextKey = "ONLY_TEXT";
    public static String actionKey = "ACTION";
    public static String savedKey = "SAVED";
    public static String isNewKey = "IS_NEW";
}
