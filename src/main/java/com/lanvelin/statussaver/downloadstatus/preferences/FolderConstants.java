/*
 * Holds one folder name, stored with a trailing slash.
 */
package com.lanvelin.statussaver.downloadstatus.preferences;

public class FolderConstants {

    public static String folderName = "Acme Saver/";
}
