/*
 * Describes four messaging app variants. Each has a numeric id, an icon, a label, a package name
 * and one or more status folder paths. findInstalledPackage chooses which installed package to
 * use, preferring the variant saved in settings.
 */
package com.lanvelin.statussaver.downloadstatus.model;

import android.content.Context;

import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.utils.FileHelper;

import java.io.Serializable;

public enum WhatsAppVariant implements Serializable {

    /**
     * WA and WB each list two folder paths, while FM and GB list one. Callers of getStatusPaths
     * get every path for the variant.
     */
    WA(0, R.drawable.wa, "WhatsApp", "com.whatsapp",
            new String[]{"/WhatsApp/Media/.Statuses/", "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses/"}),
    WB(1, R.drawable.wb, "WhatsApp Business", "com.whatsapp.w4b",
            new String[]{"/WhatsApp Business/Media/.Statuses/",
                    "/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses/"}),
    FM(2, R.drawable.wf, "FM WhatsApp", "com.fmwhatsapp",
            new String[]{"/FMWhatsApp/Media/.Statuses/"}),
    GB(3, R.drawable.wg, "GB WhatsApp (FM2)", "com.gbwhatsapp",
            new String[]{"/GBWhatsApp/Media/.Statuses/"});

    private int id;
    private int iconRes;
    private String label;
    private String packageName;
    private String[] statusPaths;

    WhatsAppVariant(int id, int iconRes, String label, String packageName,
                    String[] statusPaths) {
        this.id = id;
        this.iconRes = iconRes;
        this.label = label;
        this.packageName = packageName;
        this.statusPaths = statusPaths;
    }

    /**
     * Tries the variant saved in settings first, then WA, then WB, and returns null if none is
     * installed. For example, with GB saved but not installed and WA installed, it returns
     * "com.whatsapp". FM and GB are considered only when saved. Settings are loaded twice, once
     * for the check and once for the return value.
     */
    public static String findInstalledPackage(Context context) {
        if (FileHelper.isPackageInstalled(SettingsStore.getInstance(context.getApplicationContext()).loadSettings().getWaType().packageName, context.getPackageManager())) {
            return SettingsStore.getInstance(context.getApplicationContext()).loadSettings().getWaType().packageName;
        } else if (FileHelper.isPackageInstalled(WA.packageName, context.getPackageManager())) {
            return WA.packageName;
        } else if (FileHelper.isPackageInstalled(WB.packageName, context.getPackageManager())) {
            return WB.packageName;
        } else return null;
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns the enum's own array, so a caller writing into it changes the paths for every later
     * user.
     */
    public String[] getStatusPaths() {
        return statusPaths;
    }
}
