/*
 * Plain mutable, Serializable bean holding every user setting that SettingsStore reads from and
 * writes to shared preferences; it has no logic of its own.
 */
package com.lanvelin.statussaver.downloadstatus.preferences;

import com.lanvelin.statussaver.downloadstatus.model.WhatsAppVariant;

import java.io.Serializable;

public class Settings2 implements Serializable {

    /**
     * These default to false, matching the defaults SettingsStore uses when a key is missing.
     */
    private boolean floating, darkMode, shared, premium, autoSave;
    /**
     * Null on a new object; loadSettings always sets it, falling back to WA.
     */
    private WhatsAppVariant waType;
    /**
     * Boxed so it can hold three states (null, true or false), which SettingsStore stores as 0, 1
     * or 2.
     */
    private Boolean rateRequest;
    private int count;
    private int shareCount;
    /**
     * Stored under SHARED_TIME; it reads 0 when never written.
     */
    private long sharedTime;

    public boolean isFloating() {
        return floating;
    }

    public void setFloating(boolean floating) {
        this.floating = floating;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public WhatsAppVariant getWaType() {
        return waType;
    }

    public void setWaType(WhatsAppVariant waType) {
        this.waType = waType;
    }

    public Boolean getRateRequest() {
        return rateRequest;
    }

    public void setRateRequest(Boolean rateRequest) {
        this.rateRequest = rateRequest;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public long getSharedTime() {
        return sharedTime;
    }

    public void setSharedTime(long sharedTime) {
        this.sharedTime = sharedTime;
    }
}
