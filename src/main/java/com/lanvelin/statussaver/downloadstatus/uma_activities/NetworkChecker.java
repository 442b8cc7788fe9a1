package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.preferences.FolderConstants;
import com.lanvelin.statussaver.downloadstatus.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Network check and screen capture helpers for the editor and the web client.
 */
public class NetworkChecker {
    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Saves a PNG of the view into the app folder under a time-stamped name and tells the user
     * where it went. A failure shows the save error toast.
     */
    public static void saveToStorage(Activity activity, View view) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/"
                + FolderConstants.folderName);
        File file = new File(dir, "web_" + System.currentTimeMillis() + ".png");
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            Bitmap bitmap = BitmapUtils.captureView(view);
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            Toast.makeText(activity, activity.getString(R.string.maker_saved_to,
                    file.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(activity, R.string.save_error, Toast.LENGTH_SHORT).show();
        }
    }
}
