/*
 * Maps Settings2 to and from the private conf_prefs shared preferences, one key per field. The
 * class is a singleton obtained through getInstance, which also sets the static preferences
 * handle, so getInstance must run before loadSettings or saveSettings. loadSettings builds a fresh
 * Settings2 on each call, decoding stored integers into the WhatsApp variant and the three-state
 * rate flag. saveSettings writes the fields back and commits with apply.
 */
package com.lanvelin.statussaver.downloadstatus.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvelin.statussaver.downloadstatus.model.WhatsAppVariant;

public class SettingsStore {

    private static SettingsStore instance;
    private static SharedPreferences preferences;


    private SettingsStore() {}

    public static SettingsStore getInstance(Context context) {

        // Reassigned on every call, even when the instance already exists, so the handle always
        // comes from the most recent context passed in.
        preferences = context.getSharedPreferences("conf_prefs", Context.MODE_PRIVATE);

        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    public Settings2 loadSettings() {

        Settings2 settings2 = new Settings2();

        boolean floating = preferences.getBoolean("FLOATING", false);
        boolean premium = preferences.getBoolean("PREMIUM", false);
        boolean shared = preferences.getBoolean("SHARED", false);
        boolean darkMode = preferences.getBoolean("DARK_MODE", false);
        boolean autoSave = preferences.getBoolean("AUTO_SAVE", false);

        int waType = preferences.getInt("WATYPE", 0);
        int rate = preferences.getInt("RATEREQUEST", 0);
        int count = preferences.getInt("COUNT", 0);
        int shareCount = preferences.getInt("SHARE_COUNT", 0);
        long sharedTime = preferences.getLong("SHARED_TIME", 0);

        settings2.setFloating(floating);
        settings2.setPremium(premium);
        settings2.setShared(shared);
        settings2.setCount(count);
        settings2.setShareCount(shareCount);
        settings2.setAutoSave(autoSave);
        settings2.setDarkMode(darkMode);
        settings2.setSharedTime(sharedTime);

        // Decodes the stored code: 1 gives WB, 2 gives FM, 3 gives GB, and 0 or any other value,
        // such as 7, gives WA.
        settings2.setWaType(waType == 1 ? WhatsAppVariant.WB :
                waType == 2 ? WhatsAppVariant.FM :
                        waType == 3 ? WhatsAppVariant.GB: WhatsAppVariant.WA);

        // 1 maps to true, 2 to false, and 0 or any other value to null.
        settings2.setRateRequest(rate == 1 ? Boolean.TRUE :
                rate == 2 ? Boolean.FALSE : null);
        return settings2;
    }

    public void saveSettings(Settings2 settings2) {

        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("FLOATING", settings2.isFloating());
        editor.putBoolean("PREMIUM", settings2.isPremium());
        editor.putBoolean("SHARED", settings2.isShared());
        editor.putInt("COUNT", settings2.getCount());
        editor.putInt("SHARE_COUNT", settings2.getShareCount());
        editor.putLong("SHARED_TIME", settings2.getSharedTime());
        editor.putBoolean("DARK_MODE", settings2.isDarkMode());
        editor.putBoolean("AUTO_SAVE", settings2.isAutoSave());

        // Inverse of the load mapping: null becomes 0, true becomes 1 and false becomes 2.
        editor.putInt("RATEREQUEST", settings2.getRateRequest() == null ? 0 :
                settings2.getRateRequest() ? 1 : 2);

        // A null variant leaves the previously stored WATYPE untouched rather than clearing it.
        if (settings2.getWaType() != null) {
            editor.putInt("WATYPE", settings2.getWaType().getId());
        }
        // apply writes to disk asynchronously, but later reads through the same preferences see
        // the new values at once.
        editor.apply();
    }
}
