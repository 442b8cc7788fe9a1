package com.lanvelin.statussaver.downloadstatus.utils;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

/**
 * Reads the enabled accessibility services from the secure settings.
 */
public class ServiceChecker {
    /**
     * True when this app's accessibility service of the given class is in the ':'-separated list
     * of enabled services.
     */
    public static boolean isServiceEnabled(Context context, Class<?> service) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) return false;
        for (String entry : enabled.split(":")) {
            ComponentName name = ComponentName.unflattenFromString(entry);
            if (name != null && name.getPackageName().equals(context.getPackageName())
                    && name.getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }
}
