package com.lanvelin.statussaver.downloadstatus.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoragePaths {

    /**
     * Roots of the mounted external storages. Each app-specific directory, for example
     * "/storage/emulated/0/Android/data/<package>/files", is cut before "/Android/data".
     * Entries that are unmounted (null) or have no such part are left out.
     */
    public static String[] getStoragePaths(Context context) {
        List<String> roots = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) continue;
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data");
            if (index > 0) {
                roots.add(path.substring(0, index));
            }
        }
        return roots.toArray(new String[0]);
    }
}
