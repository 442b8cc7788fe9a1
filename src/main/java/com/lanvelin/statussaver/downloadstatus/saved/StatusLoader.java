/*
 * Builds lists of StatusFile entries by scanning folders on external storage and sorts them newest
 * first. loadStatuses scans a single folder under the external storage root.
 * loadStatusesFromFolders scans every pairing of a root in folderPaths with a status subpath taken
 * from the saved settings. Both methods keep only files whose name yields a MIME type, filter them
 * by the shared filterMode, and flag them as video when the type starts with "video". folderPaths
 * is built by initFolderPaths on first use and kept in a static field for later calls.
 */
package com.lanvelin.statussaver.downloadstatus.saved;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lanvelin.statussaver.downloadstatus.preferences.FolderConstants;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.model.StatusFile;
import com.lanvelin.statussaver.downloadstatus.utils.StoragePaths;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StatusLoader {

    /**
     * Storage roots with no trailing slash. Null until initFolderPaths runs, then reused by later
     * calls.
     */
    private static List<String> folderPaths;

    // 33 = videos only, 22 = images only, anything else = all media
    public static int filterMode = 11;

    /**
     * Returns an empty list, not null, when the folder is missing or cannot be listed; context is
     * not read.
     */
    public static List<StatusFile> loadStatuses(Context context) {

        List<StatusFile> statuses = new ArrayList<>();
        String statusDirectory = Environment.getExternalStorageDirectory().toString() + "/" + FolderConstants.folderName;

        File dir = new File(statusDirectory);
        if (!dir.exists()) {
            return statuses;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return statuses;
        }

        for (File file : files) {
            StatusFile model = new StatusFile();
            model.setFilePath(statusDirectory + file.getName());
            model.setFileName(file.getName());
            model.setFileSize(file.length());
            model.setTimestamp(file.lastModified());
            try {
                // The type is guessed from the file name alone, so a file with an unrecognised
                // extension gives null and is skipped.
                String mimeType = URLConnection.guessContentTypeFromName(file.getAbsolutePath());
                if (mimeType == null) continue;
                // Example: with filterMode 33, a name guessed as video/mp4 is kept and flagged as
                // video, while image/jpeg is skipped.
                if (filterMode == 33) {
                    if (mimeType.startsWith("video")) {
                        model.setVideo(true);
                    } else continue;
                } else if (filterMode == 22) {
                    if (!mimeType.startsWith("image")) {
                        continue;
                    }
                } else {
                    if (mimeType.startsWith("video")) {
                        model.setVideo(true);
                    }
                }
                statuses.add(model);

            } catch (Exception ignored) {
            }
        }
        // The list is sorted by lastModified timestamp, newest first.
        Collections.sort(statuses, new Comparator<StatusFile>() {
            @Override
            public int compare(StatusFile o1, StatusFile o2) {
                return compareNewestFirst(o1, o2);
            }
        });
        return statuses;
    }

    public static List<StatusFile> loadStatusesFromFolders(Context context) {
        Settings2 settings2 = SettingsStore.getInstance(context.getApplicationContext()).loadSettings();
        List<StatusFile> statuses = new ArrayList<>();
        // Storage roots are computed on the first call only.
        if (folderPaths == null) {
            initFolderPaths(context);
        }
        for (String path : folderPaths) {
            // Each root is paired with each status subpath from settings2.getWaType(), so 2 roots
            // and 3 subpaths give 6 folders to check.
            for (String suffix : settings2.getWaType().getStatusPaths()) {
                String statusDirectory = path + suffix;
                File dir = new File(statusDirectory);
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            StatusFile model = new StatusFile();
                            model.setFilePath(statusDirectory + file.getName());
                            model.setFileName(file.getName());
                            model.setFileSize(file.length());
                            model.setTimestamp(file.lastModified());
                            try {
                                String mimeType = URLConnection.guessContentTypeFromName(file.getAbsolutePath());
                                if (mimeType != null) {
                                    if (filterMode == 33) {
                                        if (!mimeType.startsWith("video")) {
                                            continue;
                                        }
                                        model.setVideo(true);
                                    } else if (filterMode == 22) {
                                        if (!mimeType.startsWith("image")) {
                                            continue;
                                        }
                                    } else {
                                        if (mimeType.startsWith("video")) {
                                            model.setVideo(true);
                                        }
                                    }
                                    statuses.add(model);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        Collections.sort(statuses, new Comparator<StatusFile>() {
            @Override
            public int compare(StatusFile o1, StatusFile o2) {
                return compareNewestFirstCopy(o1, o2);
            }
        });
        return statuses;
    }

    /**
     * If StoragePaths.getStoragePaths throws, the list starts empty and ends up holding only the
     * external storage root.
     */
    public static void initFolderPaths(Context context) {
        String baseDir = Environment.getExternalStorageDirectory().toString();
        String[] storagePaths = new String[0];
        try {
            storagePaths = StoragePaths.getStoragePaths(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        folderPaths = new ArrayList<>();
        folderPaths.addAll(Arrays.asList(storagePaths));
        // Trailing slashes are stripped from both sides so that matching folders compare equal;
        // for example, /a/b/ becomes /a/b.
        if (!TextUtils.isEmpty(baseDir) && baseDir.endsWith("/")) {
            baseDir = baseDir.substring(0, baseDir.length() - 1);
        }
        boolean found = false;
        for (int i = 0; i < folderPaths.size(); i++) {
            String path = folderPaths.get(i);
            if (!TextUtils.isEmpty(path) && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
                folderPaths.set(i, path);
            }
            if (path.equals(baseDir)) {
                found = true;
            }
        }
        // The external storage root is appended only when no listed path already matches it, so it
        // is not added a second time.
        if (!found) {
            folderPaths.add(baseDir);
        }
    }


    /**
     * Orders by descending timestamp using explicit comparisons rather than subtraction, so large
     * long differences cannot overflow an int. Example: 200 vs 100 returns -1, which places the
     * 200 entry first; equal timestamps return 0.
     */
    static int compareNewestFirst(StatusFile status1, StatusFile status2) {
        return (status1.getTimestamp() == status2.getTimestamp() ? 0 : (status1.getTimestamp() > status2.getTimestamp() ? -1 : 1));
    }

    /**
     * Same ordering as compareNewestFirst; used by loadStatusesFromFolders.
     */
    static int compareNewestFirstCopy(StatusFile status1, StatusFile status2) {
        return (status1.getTimestamp() == status2.getTimestamp() ? 0 : (status1.getTimestamp() > status2.getTimestamp() ? -1 : 1));
    }

}
