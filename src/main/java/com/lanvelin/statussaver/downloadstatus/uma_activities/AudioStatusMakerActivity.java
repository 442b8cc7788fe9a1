/*
 * Captures the editing screen as a JPEG in a folder on external storage and opens
 * EditingResultActivity with the saved path. onCreate loads the settings, stops the floating
 * widget service and binds the views, and the done button drives saveImage. saveImage writes
 * nothing until write permission is granted. Each failure path, a folder that can't be created, a
 * file name already taken or an exception while capturing or writing, dismisses the progress
 * dialog and shows an error toast.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.dialogs.ProgressDialog;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.FolderConstants;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.service.FloatingWidgetService;
import com.lanvelin.statussaver.downloadstatus.utils.BitmapUtils;
import com.lanvelin.statussaver.downloadstatus.utils.MediaScanner;

import java.io.File;
import java.io.FileOutputStream;

public class AudioStatusMakerActivity extends AppCompatActivity {


    private Settings2 settings;

    private TextView doneButton;
    private View applyButton;
    private RecyclerView backgroundsRecycler;
    private View appBanner;
    private int textSize = 22;
    private ImageView backgroundImage;
    private FrameLayout imageContainer;
    private FrameLayout mask;

    private View menuContainer;
    private View menuColor;
    private View menuFonts;
    private View menuImage;
    private FrameLayout navBar;
    private View root;
    private RelativeLayout screen;
    private TextView text;


    /**
     * Sent to the result screen as IntentKeys.isNewKey; nothing in this class sets it to true.
     */
    private boolean isNew = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_audio_status_maker);

        settings = SettingsStore.getInstance(getApplicationContext()).loadSettings();
        setContentView(R.layout.activity_edit_text);


        // Stops FloatingWidgetService while this screen is open.
        stopService(new Intent(this, FloatingWidgetService.class));
        root = findViewById(R.id.root);
        screen = findViewById(R.id.sceen);
        imageContainer = findViewById(R.id.image_container);
        backgroundImage = findViewById(R.id.bg_image);
        mask = findViewById(R.id.mask);
        navBar = findViewById(R.id.nav_bar);
        menuContainer = findViewById(R.id.menu_container);
        menuColor = findViewById(R.id.menu_color);
        menuFonts = findViewById(R.id.menu_fonts);
        menuImage = findViewById(R.id.menu_image);
        text = findViewById(R.id.text);
        doneButton = findViewById(R.id.done);
        applyButton = findViewById(R.id.apply);
        backgroundsRecycler = findViewById(R.id.backgrounds_rv);
        appBanner = findViewById(R.id.app_baner);


        // Each tap runs the whole permission check and save again, so a tap made after granting
        // permission is the one that saves.
        doneButton.setOnClickListener(view -> {

            saveImage();

        });
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE it only requests the permission with request code 9 and
     * returns, so that call saves nothing. With the permission it captures the screen view, writes
     * it and hands over to the result screen.
     */
    private void saveImage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
        } else {
            Dialog dialog = new ProgressDialog(this);
            // The dialog can't be cancelled, so it stays up until one of the branches below
            // dismisses it.
            dialog.setCancelable(false);
            dialog.show();

            try {
                // Moving focus off the text field before capture keeps its focused state out of
                // the bitmap.
                text.clearFocus();
                root.requestFocus();
                Bitmap bitmap = BitmapUtils.captureView(screen);



                String path = Environment.getExternalStorageDirectory().getPath() + "/" + FolderConstants.folderName;
                // The name is the current time in milliseconds, for example 1234567890123.jpg. Two
                // saves within the same millisecond get the same name, and the second one fails at
                // createNewFile.
                String fileName = System.currentTimeMillis() + ".jpg";

                File dir = new File(path);

                // mkdirs is only called when the folder is missing, because || stops once exists()
                // returns true.
                if (dir.exists() || dir.mkdirs()) {

                    File file = new File(path, fileName);
                    // createNewFile returns false when a file with that name already exists, which
                    // sends the save to the error toast.
                    if (file.createNewFile()) {
                        FileOutputStream out = new FileOutputStream(file);
                        // Quality 100 is the highest JPEG quality.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();

                        new MediaScanner(getApplicationContext(), file);


                        Intent i = new Intent(this, EditingResultActivity.class);
                        i.putExtra(IntentKeys.isNewKey, isNew);
                        i.putExtra(IntentKeys.dataKey, file.getAbsolutePath());
                        // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the result screen's task out of
                        // the recent-apps list.
                        i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(i);
                        // The dialog is dismissed only after the result screen has been started.
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialog.dismiss();
                    Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // This catch handles IOExceptions from creating or writing the file and any
                // exception thrown by BitmapUtils.captureView.
                e.printStackTrace();
                dialog.dismiss();
                Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
