package com.lanvelin.statussaver.downloadstatus;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * In-app update over the Play store. The check runs when this is created; resume goes on with an
 * update already in progress. The registered listener hears onShow just before the update prompt
 * and onHide when there is no update or the prompt ends. Without a store the check fails quietly.
 */
public class UpdateManager {

    private static final int REQUEST_CODE = 530;

    private final Activity activity;
    private final AppUpdateManager appUpdateManager;
    private VisibilityListener listener;
    /** The update being prompted; null when none is pending. */
    private AppUpdateInfo pendingInfo;

    public UpdateManager(Activity activity) {
        this.activity = activity;
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo info) {
                        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            startUpdate(info);
                        } else {
                            cancelUpdate();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        cancelUpdate();
                    }
                });
    }

    public void register(VisibilityListener listener) {
        this.listener = listener;
    }

    public void resume() {
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo info) {
                        if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            startUpdate(info);
                        }
                    }
                });
    }

    public void cancelUpdate() {
        pendingInfo = null;
        if (listener != null) {
            listener.onHide();
        }
    }

    private void startUpdate(AppUpdateInfo info) {
        pendingInfo = info;
        if (listener != null) {
            listener.onShow();
        }
        try {
            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            cancelUpdate();
        }
    }
}
