package com.lanvelin.statussaver.downloadstatus.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands a newly written file to the system media scanner so galleries see it.
 */
public class MediaScanner {

    public MediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{file.getAbsolutePath()}, null, null);
    }
}
