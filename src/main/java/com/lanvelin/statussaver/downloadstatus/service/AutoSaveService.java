/*
 * Runs a foreground service that watches the configured status folder and copies each file that
 * arrives or finishes writing into the app's save folder. The static binder is the handle to the
 * live instance. When binder is null, startService launches the service, and onStartCommand
 * registers the channel, enters the foreground, creates the binder and calls startObserving. Later
 * startService calls, made while a binder exists, only replace the observer, so a changed variant
 * setting takes effect without a restart. onDestroy clears binder and running, so the next
 * startService starts a fresh service.
 */
package com.lanvelin.statussaver.downloadstatus.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.preferences.FolderConstants;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.utils.FileHelper;
import com.lanvelin.statussaver.downloadstatus.uma_activities.ConfigActivity;

import java.io.File;

public class AutoSaveService extends Service {

    /**
     * Static so the static startService and startObserving can reach the running instance; null
     * means no started service, and it is set in onStartCommand and cleared in onDestroy.
     */
    private static LocalBinder binder;

    /**
     * Set to true in onStartCommand and back to false in onDestroy.
     */
    public static boolean running;

    /**
     * Tapping the notification opens ConfigActivity in a new task; the channel id passed to the
     * builder must match the one createChannel registers.
     */
    private Notification createNotification(Context context) {
        Intent notificationIntent = new Intent(this, ConfigActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.auto_save_channel_id));

        notificationBuilder.setContentIntent(pendingIntent);

        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(R.drawable.logo_notif);
        notificationBuilder.setColor(ContextCompat.getColor(this,R.color.colorAccent));
        notificationBuilder.setContentTitle(context.getString(R.string.auto_save));
        notificationBuilder.setContentText(context.getString(R.string.auto_save_desc));
        notificationBuilder.setOngoing(true);
        // PRIORITY_MIN only matters below Android O; from O on, the channel's IMPORTANCE_MIN
        // decides instead.
        notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);

        return notificationBuilder.build();
    }

    /**
     * Channels exist only from Android O; this runs on every start command, and creating a channel
     * with an id that already exists does not add a second one.
     */
    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    getString(R.string.auto_save_channel_id)
                   ,getString(R.string.auto_save)
                    ,NotificationManager.IMPORTANCE_MIN
            );
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    /**
     * With no binder the service is started in the foreground and its onStartCommand begins
     * observing; otherwise the running instance's observer is swapped for one on the currently
     * configured folder.
     */
    public static void startService(Context context) {
        if (binder == null) {
            Log.d("PPPPPPPPP","Renew");
            ContextCompat.startForegroundService(context, new Intent(context, AutoSaveService.class));
        } else {
            startObserving(context);
        }
    }

    /**
     * Requires binder to be set. The path is the storage root plus the configured variant's legacy
     * status folder. For example, "/storage/emulated/0" + "/WhatsApp/Media/.Statuses/" gives
     * "/storage/emulated/0/WhatsApp/Media/.Statuses/".
     */
    private static void startObserving(Context context) {
        String path = Environment.getExternalStorageDirectory().toString()
                + SettingsStore.getInstance(context.getApplicationContext())
                .loadSettings().getWaType().getStatusPaths()[0];
        // The previous observer is stopped, or it keeps copying from the old folder.
        if (binder.getService().observer != null) binder.getService().observer.stopWatching();
        // ALL_EVENTS is requested so onEvent can choose which event types to act on.
        binder.getService().observer = new DirectoryObserver(context, path
                , FileObserver.ALL_EVENTS);
        binder.getService().observer.startWatching();
    }

    /**
     * Gives same-process access to the service instance; startObserving and onDestroy also reach
     * the observer through it.
     */
    public class LocalBinder extends Binder {

        public AutoSaveService getService() {
            return AutoSaveService.this;
        }
    }

    /**
     * Appends event file names directly to path, so path must end with a separator, as the
     * configured status paths do.
     */
    public static class DirectoryObserver extends FileObserver {

        private String path;
        private Context context;

        public DirectoryObserver(Context context, String path, int mask) {
            super(path, mask);
            this.path = path;
            this.context = context;
        }

        @Override
        public void onEvent(int event, String file) {
            // Keep only the event type bits
            int fileEvent = event & FileObserver.ALL_EVENTS;
            // ATTRIB, MOVED_TO and CREATE all count as a file arriving, and CLOSE_WRITE as a file
            // written in place being complete. file is null for events on the watched directory
            // itself.
            if (file != null && (fileEvent == FileObserver.ATTRIB ||
                    fileEvent == FileObserver.MOVED_TO ||
                    fileEvent == FileObserver.CREATE || fileEvent == FileObserver.CLOSE_WRITE)) {
                Log.d("KKKKKKKKK",""+file);
                // Files already gone by now are skipped; for ATTRIB, MOVED_TO and CREATE, a copy
                // is made only when the save folder has no file of that name, so repeated events
                // for the same file do not copy it again.
                if (new File(path + file).exists()) {
                    // A copy taken at CREATE may hold only part of the file, so CLOSE_WRITE
                    // copies it again.
                    if (fileEvent == FileObserver.CLOSE_WRITE
                            || !new File(Environment.getExternalStorageDirectory(), FolderConstants.folderName + file).exists())
                        FileHelper.saveMediaFile(context, path + file);
                }
            }
        }
    }

    /**
     * Belongs to the instance but is replaced through binder.getService() by the static
     * startObserving; null until the first start command.
     */
    private DirectoryObserver observer;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The watch is stopped before binder is cleared, because afterwards nothing can reach this
        // observer.
        if (binder != null && binder.getService().observer != null) {
            binder.getService().observer.stopWatching();
            observer.stopWatching();
            observer = null;
        }
        // Clearing binder makes the next startService start the service again instead of reusing
        // this destroyed instance.
        binder = null;
        running = false;
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createChannel();
        // A service started with startForegroundService, as startService does, must call
        // startForeground soon, so this runs first; the number is a fixed notification id.
        startForeground(35465, createNotification(this));
        running = true;
        // A new binder on every start command so that startObserving reaches this instance.
        binder = new LocalBinder();
        startObserving(this);
        // If the process is killed, the system restarts the service and redelivers the intent, so
        // observing resumes.
        return Service.START_REDELIVER_INTENT;
    }

}
