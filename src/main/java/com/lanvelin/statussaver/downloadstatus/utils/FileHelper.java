/*
 * Static helpers for status files and sharing. They copy a file into the save folder under
 * external storage, delete files, share the app or status files through intents, and read the text
 * captured by MyAccessibilityService. saveMediaFile and saveSelected both go through copyFileTo
 * with FolderConstants.folderName as the target. fetchStatusText also stops FloatingWidgetService
 * while it sends the user to turn on accessibility.
 */
package com.lanvelin.statussaver.downloadstatus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lanvelin.statussaver.downloadstatus.BaseActivity;
import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.MainActivity;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.model.StatusFile;
import com.lanvelin.statussaver.downloadstatus.model.WhatsAppVariant;
import com.lanvelin.statussaver.downloadstatus.preferences.FolderConstants;
import com.lanvelin.statussaver.downloadstatus.service.FloatingWidgetService;
import com.lanvelin.statussaver.downloadstatus.service.MyAccessibilityService;
import com.lanvelin.statussaver.downloadstatus.widget.WidgetManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FileHelper {
    /**
     * Returns lastText only when the accessibility service is enabled and has captured something;
     * in every other case it shows a toast and returns null.
     */
    public static String fetchStatusText(Context context) {
        if (context == null)
            return null;
        if (!ServiceChecker.isServiceEnabled(context, MyAccessibilityService.class)) {
            Intent intent;
            // With an app activity in the foreground, the floating widget is stopped with its
            // listener cleared first, so onStop is not called, and the accessibility settings
            // open; otherwise MainActivity opens with actionKey set to true.
            if (BaseActivity.isInForeground) {
                FloatingWidgetService.listener = null;
                context.stopService(new Intent(context, FloatingWidgetService.class));
                intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            } else {
                intent = new Intent(context, MainActivity.class);
                intent.putExtra(IntentKeys.actionKey, true);
            }
            // NEW_TASK is needed because the context may be a service rather than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Toast.makeText(context, R.string.olease_enable_acc, Toast.LENGTH_LONG).show();
        } else {
            if (MyAccessibilityService.lastText != null) {
                return MyAccessibilityService.lastText;
            } else {
                Toast.makeText(context, R.string.view_text_status_first, Toast.LENGTH_SHORT).show();
            }
        }
        return null;
    }

    /**
     * dest is relative to the storage root; for example, source "/x/.Statuses/a.jpg" with dest
     * "Saved" gives "/storage/emulated/0/Saved/a.jpg". Returns false when the source is missing,
     * the folder cannot be created or the copy throws.
     */
    public static boolean copyFileTo(Context context, String source, String dest) {
        String storageRoot = Environment.getExternalStorageDirectory().toString();
        File sourceFile = new File(source);
        File destFile = new File(storageRoot + "/" + dest);
        boolean success;
        if (!sourceFile.exists()) {
            return false;
        }
        if (!destFile.exists()) {
            if(!destFile.mkdirs()) return false;
        }
        try {
            // Commons IO overwrites an existing file of the same name and by default keeps the
            // source's modified time, so the next line sets the copy's time to now.
            FileUtils.copyFileToDirectory(sourceFile, destFile);
            File targetFile = new File(destFile + "/" + sourceFile.getName());
            targetFile.setLastModified(System.currentTimeMillis());
            new MediaScanner(context, targetFile);
            success = true;
        } catch (IOException ex) {
            Log.d("MMMMM", "copyFileOrDirectory: " + ex.getMessage());
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Tries three deletions in turn: the path as given, then the canonical path with links
     * resolved, then Context.deleteFile by name, which only reaches the app's private files. A
     * scan broadcast for the original path then lets the media store update its entry.
     */
    public static void deleteMediaFile(Context context, String filePath) {
        try {
            File file = new File(filePath);
            file.delete();
            if (file.exists()) {
                file.getCanonicalFile().delete();
                if (file.exists()) {
                    context.deleteFile(file.getName());
                }
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each file is deleted on its own and no result is returned.
     */
    public static void deleteMediaFiles(Context context, List<StatusFile> files) {
        for (StatusFile statusFile : files) {
            deleteMediaFile(context, statusFile.getFilePath());
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY on N and above parses the same way as the older
            // single-argument fromHtml.
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void saveSelected(Context context, List<StatusFile> files) {
        for (StatusFile file : files) {
            // Only selected files are saved; the result of each copy is ignored.
            if (file.isSelected())
                saveMediaFile(context, file.getFilePath());
        }
    }

    public static boolean saveMediaFile(Context context, String filePath) {
        return copyFileTo(context, filePath, FolderConstants.folderName);
    }

    public static void shareAppText(Context context) {
        String shareBody = context.getString(R.string.share_app_string);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        context.startActivity(sendIntent);
    }

    public static void shareAppImage(Context context) {
        // An empty VmPolicy turns off every StrictMode VM check for the rest of the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        Bitmap banner = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner);
        // insertImage stores the banner in the media store and returns its URI string, or null on
        // failure, in which case only the text is shared.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), banner, null, null);
        Uri uri = path != null ? Uri.parse(path) : null;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // When a supported variant is installed, the share goes to that package only.
        if (WhatsAppVariant.findInstalledPackage(context) != null)
            intent.setPackage(WhatsAppVariant.findInstalledPackage(context));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (uri != null)
            intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_string));
        // From an activity the chooser is started for result with request code 100; any other
        // context starts it plainly.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, context.getString(R.string.share))
                    , 100);
        } else context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /**
     * With isOriginal false, only selected files are shared; with isOriginal true, every listed
     * file is shared and the intent targets the installed variant. Missing files are skipped in
     * both cases. URIs use the authority packageName + ".provider", and a file the provider cannot
     * serve throws, which shows a toast and skips that file.
     */
    public static void shareMediaFiles(Context context, List<StatusFile> statusFiles, boolean isOriginal) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (isOriginal && WhatsAppVariant.findInstalledPackage(context) != null)
            intent.setPackage(WhatsAppVariant.findInstalledPackage(context));
        Uri uri;
        ArrayList<Uri> files = new ArrayList<>();
        if (!isOriginal) {
            for (StatusFile file : statusFiles) {
                if (!file.isSelected()) continue;
                File f = new File(file.getFilePath());
                if (f.exists())
                    try {
                        uri = FileProvider.getUriForFile(context
                                , context.getApplicationContext().getPackageName()
                                + ".provider", f);
                        if (uri != null)
                            files.add(uri);
                    } catch (Exception ex) {
                        Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    }
            }
        } else {
            for (StatusFile file : statusFiles) {
                File f = new File(file.getFilePath());
                if (f.exists()) {
                    try {
                        uri = FileProvider.getUriForFile(context
                                , context.getApplicationContext().getPackageName()
                                + ".provider", f);
                        if (uri != null)
                            files.add(uri);
                    } catch (Exception ex) {
                        Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        // The list may be empty, and the intent is sent anyway.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        context.startActivity(intent);
    }

    public static void startFloatingWidget(Activity activity) {
        // Does nothing while the widget service is running; the cutout safe area extra is read
        // back in FloatingWidgetService.onStartCommand.
        if (!FloatingWidgetService.running) {
            Intent intentFloatingWidget = new Intent(activity, FloatingWidgetService.class);
            intentFloatingWidget.putExtra("cutout_safe_area", WidgetManager.getCutoutSafeArea(activity));
            ContextCompat.startForegroundService(activity.getApplicationContext(), intentFloatingWidget);
        }
    }
}
