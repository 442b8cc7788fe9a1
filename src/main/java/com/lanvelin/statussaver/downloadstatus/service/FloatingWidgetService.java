/*
 * Shows a draggable floating widget over other apps while running as a foreground service. Tapping
 * it fetches the captured status text through FileHelper.fetchStatusText and opens CopyActivity
 * with it; dropping it on the trash stops the service. onStartCommand works out a default position
 * from the display size and restores any saved one from the "ID" preferences, and
 * onPositionChanged writes the position back. onDestroy removes the widget, calls the static
 * listener and clears running.
 */
package com.lanvelin.statussaver.downloadstatus.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import androidx.core.content.ContextCompat;

import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.widget.WidgetListener;
import com.lanvelin.statussaver.downloadstatus.widget.WidgetManager;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;
import com.lanvelin.statussaver.downloadstatus.utils.FileHelper;
import com.lanvelin.statussaver.downloadstatus.uma_activities.CopyActivity;

public class FloatingWidgetService extends Service implements WidgetListener {
    /**
     * Non-null while the widget is shown; onStartCommand returns early while it is set, so
     * repeated start commands never add a second widget.
     */
    public WidgetManager widget;

    public static boolean running;

    /**
     * Called from onDestroy; FileHelper.fetchStatusText sets it to null before it stops this
     * service, so no callback runs in that case.
     */
    public static OnServiceStopListener listener;

    private Notification createNotification(Context context) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.default_floatingview_channel_id));
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(R.drawable.logo_notif);
        notificationBuilder.setColor(ContextCompat.getColor(this,R.color.colorAccent));
        notificationBuilder.setContentTitle(context.getString(R.string.copieuse_flotante));
        notificationBuilder.setContentText(context.getString(R.string.copying_service_desc));
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);

        return notificationBuilder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        removeWidget();
        if (listener != null) listener.onStop();
        running = false;
        super.onDestroy();
    }

    /**Common Service method*/
    @SuppressLint("InflateParams")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (widget != null) return START_STICKY;
        SharedPreferences sharedPreferences = getSharedPreferences("ID", MODE_PRIVATE);
        DisplayMetrics metrics = new DisplayMetrics();
        Point point = new Point();
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

        if (wm != null) {
            //Displayed sizes
            wm.getDefaultDisplay().getMetrics(metrics);
            wm.getDefaultDisplay().getSize(point);
            float x = point.x;
            // The default Y is the screen height minus 8dp and 200 pixels; for example, a 1920 px
            // high display at density 3 gives 1920 - (24 + 200) = 1696.
            int y = (int) (point.y
                    - (8 * metrics.density + 200));
            View childView = LayoutInflater.from(this).inflate(R.layout.floating_widget_layout
                    , null, false);

            // Taps go to onWidgetClicked; drags and trash drops come back through the
            // WidgetListener methods.
            childView.setOnClickListener(this::onWidgetClicked);
            widget = new WidgetManager(this, this);
            //Setting the widget state change icons
            widget.setFixedTrashIcon(R.drawable.ic_trash_fixed);
            widget.setActionTrashIcon(R.drawable.ic_trash_action);

            //Getting cutout information passed in intent; a sticky restart passes none
            widget.setSafeArea(
                  intent != null ? intent.getParcelableExtra("cutout_safe_area") : null
            );

            WidgetManager.WidgetParams params = new WidgetManager.WidgetParams();
            // A 7dp margin, which is 21 px at density 3.
            params.margin = (int)(7 * metrics.density);
            // The default X is the screen width minus 8dp, for example 1080 - 24 = 1056 at density
            // 3; a saved position replaces both defaults.
            params.initialX = sharedPreferences
                    .getInt("last_position_x"
                    , (int)(x - (8 * metrics.density)));
            params.initialY = sharedPreferences
                    .getInt("last_position_y"
                    , y);
            widget.addWidget(childView, params);
            running = true;
            AdManager.initialize(getApplicationContext());
        } else {
            // Without a window manager no widget can be added, so the user only gets an error
            // toast and the method returns here.
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return START_STICKY;
        }
        //Foreground notification
        startForeground(9083150, createNotification(this));

        // On restart the system redelivers the intent, so the cutout safe area extra is available
        // again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onPositionChanged(boolean isFinishing, int x, int y) {
        // Writes the position unless isFinishing is true; apply() writes in the background, so
        // frequent calls during a drag do not block the main thread.
        if (!isFinishing) {
            SharedPreferences.Editor editor = getSharedPreferences("ID",MODE_PRIVATE).edit();
            editor.putInt("last_position_x",x);
            editor.putInt("last_position_y",y);
            editor.apply();
        }
    }

    @Override
    public void onTrashed() {
        // Stopping the service leads to onDestroy, which removes the widget.
        stopSelf();
    }

    public void onWidgetClicked(View v) {
        // A null result means the accessibility service is off or no text has been captured yet;
        // fetchStatusText has already shown a toast or opened a screen, so nothing more is done
        // here.
        String statusText = FileHelper.fetchStatusText(getBaseContext());
        if (statusText == null) {
            return;
        }
        Intent intent = new Intent(this, CopyActivity.class);
        intent.putExtra(IntentKeys.dataKey, statusText);
        // NEW_TASK is required to start an activity from a service context; NEW_DOCUMENT opens it
        // as a separate entry in recents.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        startActivity(intent);
    }

    /**Removes the widget view from screen*/
    private void removeWidget() {
        if (widget != null) {
            // The widget is set to null after removeAll so a later start command can add a new
            // one.
            widget.removeAll();
            widget = null;
        }
    }

    /**Notified when the service stops*/
    public interface OnServiceStopListener {
        void onStop();
    }
}
