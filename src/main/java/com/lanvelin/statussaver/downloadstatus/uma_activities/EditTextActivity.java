/*
 * Lets the user write a text status over a chosen background and save it as a JPEG image. Text
 * arrives through the launching intent, or the editor starts empty and raises the keyboard. A
 * bottom menu opens text, color and image tool panels, each built on first use, and each font,
 * color or image choice is recorded in selectedStyle. Returning to the menu or saving checks that
 * style against the premium flag and may show a bottom sheet leading to a rewarded ad, the premium
 * screen or sharing, whose callbacks apply or revert the style. Saving captures the scene into a
 * file and opens EditingResultActivity with its path.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.adapter.ColorAdapter;
import com.lanvelin.statussaver.downloadstatus.adapter.FontAdapter;
import com.lanvelin.statussaver.downloadstatus.adapter.ImageAdapter;
import com.lanvelin.statussaver.downloadstatus.dialogs.PremiumRequestBottomSheet;
import com.lanvelin.statussaver.downloadstatus.dialogs.ProgressDialog;
import com.lanvelin.statussaver.downloadstatus.model.StyleOption;
import com.lanvelin.statussaver.downloadstatus.preferences.FolderConstants;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.service.FloatingWidgetService;
import com.lanvelin.statussaver.downloadstatus.utils.BitmapUtils;
import com.lanvelin.statussaver.downloadstatus.utils.FileHelper;
import com.lanvelin.statussaver.downloadstatus.utils.MediaScanner;

import java.io.File;
import java.io.FileOutputStream;

public class EditTextActivity extends AppCompatActivity {
    /**
     * Request codes for startActivityForResult and requestPermissions; onActivityResult and
     * onRequestPermissionsResult tell the flows apart by these distinct values.
     */
    private static final int PICK_IMAGE = 88;
    private static final int REQUEST_WRITE_STORAGE = 9;
    private static final int UNLOCK_PREMIUM = 80;
    private static final int REQUEST_READ_STORAGE = 8;
    private View rootView;
    private RelativeLayout scene;
    private FrameLayout imageContainer;
    private ImageView bgImage;
    public FrameLayout mask;
    private FrameLayout navBar;
    public View menuContainer;
    private View colorMenu;
    private View fontsMenu;
    private View imageMenu;
    private TextView editText;
    private TextView doneButton;
    private View applyButton;
    private ColorAdapter colorAdapter;
    private FontAdapter fontAdapter;
    private ImageAdapter imageAdapter;
    // settings
    private Settings2 userConfig;
    /**
     * Current text size passed to setTextSize; onCreate may lower it to 17 or 15 for long text,
     * and the minus and plus buttons keep it within 12 to 35.
     */
    private int fontSize = 22;
    /**
     * True only when the intent carried no text; forwarded to the result screen under
     * IntentKeys.isNewKey.
     */
    private boolean isNew = false;
    /**
     * Created anew on each showRewardAd call and dismissed by the ad load callbacks.
     */
    ProgressDialog loadingDialog  ;
    public View appBanner  ;
    private RecyclerView backgroundsList;
    /**
     * Last font, color or image picked from an adapter, with its type stamped on it; null means
     * nothing needs unlocking. saveImage and promptPremiumUnlock read it, and it is set to null
     * after a granted reward or when a device photo is picked.
     */
    public StyleOption selectedStyle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are read before any adapter is built, because each adapter receives them to
        // decide which items are locked; they are reloaded after a premium purchase.
        userConfig = SettingsStore.getInstance(getApplicationContext()).loadSettings();
        setContentView(R.layout.activity_edit_text);
        stopService(new Intent(this, FloatingWidgetService.class));
        rootView = findViewById(R.id.root);
        scene = findViewById(R.id.sceen);
        imageContainer = findViewById(R.id.image_container);
        bgImage = findViewById(R.id.bg_image);
        mask = findViewById(R.id.mask);
        navBar = findViewById(R.id.nav_bar);
        menuContainer = findViewById(R.id.menu_container);
        colorMenu = findViewById(R.id.menu_color);
        fontsMenu = findViewById(R.id.menu_fonts);
        imageMenu = findViewById(R.id.menu_image);
        editText = findViewById(R.id.text);
        doneButton = findViewById(R.id.done);
        applyButton = findViewById(R.id.apply);
        backgroundsList = findViewById(R.id.backgrounds_rv);
        appBanner  = findViewById(R.id.app_baner);
        // A null extra means a new status: the text field gets focus, the keyboard is raised and
        // isNew is set.
        String textContent = getIntent().getStringExtra(IntentKeys.dataKey);
        if (textContent == null) {
            editText.requestFocus();
            final InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // The keyboard is shown after a 1000 ms delay; showKeyboard checks isFinishing
                // because the activity may close in that time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(inputMethodManager);
                    }
                }, 1000);
            }
            isNew = true;
            // An empty string replaces null so the length checks below can run.
            textContent = "";
        }

        // Long text starts smaller: 450 characters give size 17 and 600 give 15, while 399 leaves
        // fontSize at 22 and the view's size unchanged.
        if (textContent.length() >= 400 && textContent.length() <= 550) {
            fontSize = 17;
            editText.setTextSize(17);
        } else if (textContent.length() > 550) {
            fontSize = 15;
            editText.setTextSize(15);
        }

        editText.setText(textContent);
        colorMenu.setOnClickListener(v -> showColorTools());
        fontsMenu.setOnClickListener(v -> showTextTools());
        imageMenu.setOnClickListener(v -> showImageTools());
        applyButton.setOnClickListener(v -> showMainMenu());
        doneButton.setOnClickListener(v -> {
            // Trimming rejects whitespace-only text as empty, so only text with visible characters
            // reaches saveImage.
            if (editText.getText().toString().trim().isEmpty()) {
                final AlertDialog dialog = new AlertDialog.Builder(EditTextActivity.this)
                        .setMessage(R.string.status_content_empty_message)
                        .setNeutralButton("OK", null)
                        .create();
                dialog.setOnShowListener(dialogInterface -> {
                    styleNegativeButton(dialog, dialogInterface);
                });
                dialog.show();
            } else {
                saveImage();
            }
        });
        // Tapping the watermark banner asks whether to remove it; confirming runs
        // onRemoveWatermarkConfirmed.
        appBanner.setOnClickListener(view -> {
            final AlertDialog dialog = new AlertDialog.Builder(EditTextActivity.this)
                    .setMessage(R.string.remove_wm)
                    .setPositiveButton(R.string.remove, (dialogInterface, which) ->
                            onRemoveWatermarkConfirmed(dialogInterface, which))
                    .setNegativeButton(R.string.dismiss, null)
                    .create();
            dialog.setOnShowListener(dialogInterface -> {
                styleRemoveWatermarkDialog(dialog, dialogInterface);
            });
            dialog.show();
        });
        // Tapping the background moves focus off the text field onto the root view.
        rootView.setOnClickListener(view -> {
            editText.clearFocus();
            rootView.requestFocus();
        });
    }

    /**
     * Closes any open tool panel and brings the main menu back. It hides each visible child of
     * navBar and swaps the apply button for done. It then slides menuContainer back to its resting
     * place over 110 ms. Once the animation ends, promptPremiumUnlock checks the style just
     * chosen, so leaving a panel is one point where a locked choice is challenged.
     */
    private void showMainMenu() {
        applyButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        for (int i = 0; i < navBar.getChildCount(); i++) {
            View child = navBar.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.setVisibility(View.GONE);
            }
        }
        menuContainer.setVisibility(View.VISIBLE);
        menuContainer.animate().translationY(0).alpha(1).setDuration(110).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                 promptPremiumUnlock();
            }
        }).start();
    }

    /**
     * Reverse of showMainMenu: the menu slides down 120 pixels and fades over 110 ms, and only in
     * onAnimationEnd is it set to GONE and the target panel made visible. The panel therefore
     * appears after the menu has left.
     */
    private void openToolPanel(final View target) {
        doneButton.setVisibility(View.GONE);
        applyButton.setVisibility(View.VISIBLE);
        menuContainer.animate().translationY(120)
                .alpha(0).setDuration(110).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContainer.setVisibility(View.GONE);
                target.setVisibility(View.VISIBLE);
            }
        }).start();
    }

    /**
     * Setup runs only while fontAdapter is null, so lookups and listeners are bound once; later
     * calls only reopen the panel.
     */
    private void showTextTools() {
        View textTools = findViewById(R.id.text_tools);
        if (fontAdapter == null) {
            final RecyclerView fontsList = findViewById(R.id.font_rv);
            final View alignLeft = findViewById(R.id.text_align_left);
            final View alignRight = findViewById(R.id.text_align_right);
            final View alignCenter = findViewById(R.id.text_align_center);
            final View fontMinus = findViewById(R.id.font_m);
            final View fontPlus = findViewById(R.id.font_p);
            fontAdapter = new FontAdapter(this, userConfig);
            fontsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            fontsList.setAdapter(fontAdapter);
            // A picked font is applied at once, premium or not; the lock check happens later in
            // showMainMenu or saveImage through selectedStyle.
            fontAdapter.setListener(item -> {
                editText.setTypeface(ResourcesCompat.getFont(EditTextActivity.this, item.resourceId));
                selectedStyle = item;
                item.type = StyleOption.ItemType.FONT;
            });
            // Center starts selected, and the three align methods each mark exactly one of the
            // three buttons selected.
            alignCenter.setSelected(true);
            alignLeft.setOnClickListener(view -> {
                alignLeft(alignLeft, alignRight, alignCenter, view);
            });
            alignRight.setOnClickListener(view -> {
                alignRight(alignLeft, alignRight, alignCenter, view);
            });
            alignCenter.setOnClickListener(view -> {
                alignCenter(alignLeft, alignRight, alignCenter, view);
            });
            fontMinus.setOnClickListener(view -> {
                // Bounded steps of one: at 12 the minus button does nothing, and at 35 the plus
                // button does nothing.
                if (fontSize > 12) {
                    fontSize--;
                    editText.setTextSize(fontSize);
                }
            });
            fontPlus.setOnClickListener(view -> {
                if (fontSize < 35) {
                    fontSize++;
                    editText.setTextSize(fontSize);
                }
            });
        }
        openToolPanel(textTools);
    }

    /**
     * Reuses the backgroundsList view found in onCreate; the colorAdapter null check keeps setup
     * to the first call.
     */
    private void showColorTools() {
        View colorTools = findViewById(R.id.color_tools);
        if (colorAdapter == null) {
            final View darkColor = findViewById(R.id.text_color_dark);
            final View whiteColor = findViewById(R.id.text_color_white);
            colorAdapter = new ColorAdapter(this, userConfig);
            backgroundsList.setLayoutManager(new LinearLayoutManager(this,
                    RecyclerView.HORIZONTAL, false));
            backgroundsList.setAdapter(colorAdapter);
            colorAdapter.setListener(this::applyBackgroundColor);
            // The dark and white text color buttons change only the text color and do not touch
            // selectedStyle, so they are never gated.
            darkColor.setOnClickListener(view -> {
                editText.setTextColor(ContextCompat.getColor(EditTextActivity.this, R.color.dark_gay));
            });
            whiteColor.setOnClickListener(view -> {
                editText.setTextColor(ContextCompat.getColor(EditTextActivity.this, R.color.white));
            });
        }
        openToolPanel(colorTools);
    }

    /**
     * Setup runs once while imageAdapter is null, after which the panel is only reopened.
     */
    private void showImageTools() {
        View imageTools = findViewById(R.id.image_tools);
        if (imageAdapter == null) {
            final RecyclerView imagesList = findViewById(R.id.image_rv);
            final AppCompatSeekBar transparencySeek = findViewById(R.id.br_seek);
            imageAdapter = new ImageAdapter(this, userConfig);
            imagesList.setLayoutManager(new LinearLayoutManager(this,
                    RecyclerView.HORIZONTAL, false));
            imagesList.setAdapter(imageAdapter);
            imageAdapter.setListener(this::applyBackgroundImage);
            transparencySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress maps straight to the mask's alpha: a progress of 50 gives 0.5 and 0
                    // makes the mask fully transparent.
                    mask.setAlpha(progress / 100.0f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        openToolPanel(imageTools);
    }

    /**
     * Shows a rewarded ad that either removes the watermark or grants selectedStyle. The ad unit
     * string follows selectedStyle's type, falling back to REWARD_FEATURE when there is no style
     * or type. A new RewardedAd is built on each call; when it is not loaded, the ad is requested
     * while a non-cancelable progress dialog shows, and onRewardedAdLoaded shows the ad.
     */
    private void showRewardAd(final boolean removeWatermark) {
        int resId = R.string.REWARD_FEATURE;
        if (selectedStyle != null && selectedStyle.type != null)
            switch (selectedStyle.type) {
                case COLOR:
                    resId = R.string.REWARD_COLOR;
                    break;
                case FONT:
                    resId = R.string.REWARD_FONT;
                    break;
                case IMAGE:
                    resId = R.string.REWARD_IMAGE;
                    break;
            }
        final com.google.android.gms.ads.rewarded.RewardedAd rewardedAd =
                new com.google.android.gms.ads.rewarded.RewardedAd(this, getString(resId));
        final com.google.android.gms.ads.rewarded.RewardedAdCallback
                rewardCallback = new com.google.android.gms.ads.rewarded.RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                // Earning the reward grants the feature: either the banner is hidden and made
                // untappable, or the style is unlocked in its adapter and selectedStyle is
                // cleared.
                if (removeWatermark) {
                    appBanner.setVisibility(View.GONE);
                    appBanner.setOnClickListener(null);
                } else {
                    applyStyle(selectedStyle);
                    selectedStyle = null;
                }
            }

            @Override
            public void onRewardedAdOpened() {

            }

            // Closing reverts the style for style unlocks. When onUserEarnedReward has already
            // nulled selectedStyle, clearCurrentStyle finds nothing and changes nothing, so only
            // an ad closed before its reward undoes the choice.
            @Override
            public void onRewardedAdClosed() {
                if (!removeWatermark)
                    clearCurrentStyle();
            }

            @Override
            public void onRewardedAdFailedToShow(final int errorCode) {
                if (!removeWatermark)
                    clearCurrentStyle();
            }
        };
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        final com.google.android.gms.ads.rewarded.RewardedAdLoadCallback loadCallback =
                new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
                    // On a load failure while NetworkChecker.isConnected reports a connection, the
                    // feature is granted as if the reward were earned. Offline, a network error
                    // toast shows and a style choice is reverted.
                    @Override
                    public void onRewardedAdFailedToLoad(int errorCode) {
                        if (NetworkChecker.isConnected(EditTextActivity.this)) {
                            if (removeWatermark) {
                                appBanner.setVisibility(View.GONE);
                                appBanner.setOnClickListener(null);
                            } else {
                                applyStyle(selectedStyle);
                                selectedStyle = null;
                            }
                            loadingDialog.dismiss();
                        } else {
                            Toast.makeText(EditTextActivity.this, 
                                    R.string.network_error, Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                            if (!removeWatermark)
                                clearCurrentStyle();
                        }
                    }

                    @Override
                    public void onRewardedAdLoaded() {
                        // The ad is shown only while the progress dialog is still showing.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            rewardedAd.show(EditTextActivity.this, rewardCallback);
                        }
                    }
                };
        if (!rewardedAd.isLoaded()) {
            rewardedAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build(), loadCallback);
            loadingDialog.show();
        } else {
            rewardedAd.show(this, rewardCallback);
        }
    }

    /**
     * Saves the scene only after three checks pass. A non-premium user with a premium
     * selectedStyle gets the unlock prompt instead. Without write permission, the permission is
     * requested and the method returns. Any failure then dismisses the progress dialog and shows
     * an error toast.
     */
    private void saveImage() {
        // a locked premium style has to be unlocked before saving
        if (!userConfig.isPremium()) {
            if (selectedStyle != null) {
                if (selectedStyle.premium) {
                    promptPremiumUnlock();
                    return;
                }
            }
        }
        // When the user grants the permission, onRequestPermissionsResult calls saveImage again,
        // so the save resumes without another tap.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, REQUEST_WRITE_STORAGE);
            return;
        }
        final Dialog dialog = new ProgressDialog(EditTextActivity.this);
        dialog.setCancelable(false);
        dialog.show();
        try {
            editText.clearFocus();
            rootView.requestFocus();
            // BitmapUtils.captureView renders the scene view, which holds the background and the
            // text, into the bitmap that is written below.
            Bitmap bitmap = BitmapUtils.captureView(scene);
            String path = Environment
                    .getExternalStorageDirectory().getPath() + "/" + FolderConstants.folderName;
            // The name is the current time in milliseconds plus .jpg. Two saves in the same
            // millisecond would produce the same name; createNewFile then returns false and the
            // error toast shows.
            String fileName = System.currentTimeMillis() + ".jpg";
            // The folder under external storage must already exist or be created here; if mkdirs
            // fails, the save stops with an error toast.
            if (!new File(path).exists() && !new File(path).mkdirs()) {
                dialog.dismiss();
                Toast.makeText(EditTextActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            File file = new File(path, fileName);
            if (file.createNewFile()) {
                FileOutputStream out = new FileOutputStream(path + fileName);
                // JPEG at quality 100, the top of the 0 to 100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // MediaScanner is constructed with the new file, which hands the saved image to
                // it.
                new MediaScanner(getApplicationContext(), file);
                Intent intent = new Intent(this, EditingResultActivity.class);
                intent.putExtra(IntentKeys.isNewKey, isNew);
                intent.putExtra(IntentKeys.dataKey, file.getAbsolutePath());
                // The result screen is kept out of the recent-apps list.
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
                dialog.dismiss();
            } else {
                dialog.dismiss();
                Toast.makeText(EditTextActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(EditTextActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            Toast.makeText(EditTextActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Undoes the pending choice in the adapter that matches selectedStyle's type: the color
     * adapter returns to its default, the image selection is cleared and its container hidden, or
     * the font adapter returns to its default. Nothing happens when there is no style or no type,
     * and selectedStyle itself is left unchanged.
     */
    public void clearCurrentStyle() {
        if (selectedStyle != null && selectedStyle.type != null)
            if (selectedStyle.type == StyleOption.ItemType.COLOR) {
                colorAdapter.resetToDefault();
            } else if (selectedStyle.type == StyleOption.ItemType.IMAGE) {
                imageAdapter.clearSelection();
                imageContainer.setVisibility(View.GONE);
            } else if (selectedStyle.type == StyleOption.ItemType.FONT) {
                fontAdapter.resetToDefault();
            }
    }

    /**
     * Unlocks the chosen item in its adapter by resourceId and, for images, shows the image
     * container. The branch is picked from selectedStyle's type while the id comes from the
     * argument; each call shown passes selectedStyle itself.
     */
    public void applyStyle(StyleOption style) {
        if (style != null && style.type != null) {
            if (selectedStyle.type == StyleOption.ItemType.COLOR) {
                colorAdapter.unlockColor(style.resourceId);
            } else if (selectedStyle.type == StyleOption.ItemType.IMAGE) {
                imageAdapter.clearItemSelected(style.resourceId);
                imageContainer.setVisibility(View.VISIBLE);
            } else if (selectedStyle.type == StyleOption.ItemType.FONT) {
                fontAdapter.unlockFont(style.resourceId);
            }
        }
    }

    /**
     * A null style opens the device picker instead. Otherwise Glide loads the style's url, first
     * showing a thumbnail at 0.2 of full size, and the style is recorded as an IMAGE choice.
     */
    public void applyBackgroundImage(StyleOption style) {
        if (style != null) {
            Glide.with(getApplicationContext()).load(style.url).thumbnail(0.2f).into(bgImage);
            imageContainer.setVisibility(View.VISIBLE);
            selectedStyle = style;
            selectedStyle.type = StyleOption.ItemType.IMAGE;
        } else
            pickImage();
    }
    /**
     * A color background replaces any image: the image container is hidden and the image list's
     * selection is set to -1 and redrawn, so only one background kind stays marked.
     */
    public  void applyBackgroundColor(StyleOption style) {
        if (style != null) {
            scene.setBackgroundResource(style.resourceId);
            imageContainer.setVisibility(View.GONE);
            if (imageAdapter != null) {
                imageAdapter.selectedPosition = -1;
                imageAdapter.notifyDataSetChanged();
            }
            selectedStyle = style;
            selectedStyle.type = StyleOption.ItemType.COLOR;
        }
    }

    /**
     * Without read permission, the permission is requested and a grant re-enters this method
     * through onRequestPermissionsResult. Otherwise a chooser offers ACTION_GET_CONTENT for
     * images, with an ACTION_PICK on the media store added as an extra option, and its result
     * returns under PICK_IMAGE.
     */
    public void pickImage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, REQUEST_READ_STORAGE);
        } else {
            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentIntent.setType("image/*");
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            Intent chooser = Intent.createChooser(contentIntent, getString(R.string.choose_an_app));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
            startActivityForResult(chooser, PICK_IMAGE);
        }
    }

    /**
     * Acts only for a non-premium user whose selectedStyle is premium. The bottom sheet message
     * names the locked kind from the style's type, or is empty when the type is null. Both sheets
     * handle the chosen option the same way: 10 shows a rewarded ad, 11 opens GetPremiumActivity
     * for a result, 12 shares via FileHelper and applies the style at once, and any other value
     * reverts the style.
     */
    public void promptPremiumUnlock() {
        if (!userConfig.isPremium() && selectedStyle != null && selectedStyle.premium) {
            int resId;
            String msg;
            if (selectedStyle.type != null) {
                switch (selectedStyle.type) {
                    case COLOR:
                        msg = getString((resId = R.string.this_color_is_locked));
                        break;
                    case IMAGE:
                        msg = getString((resId = R.string.this_image_is_locked));
                        break;
                    case FONT:
                        msg = getString((resId = R.string.this_font_is_locked));
                        break;
                    // For a type outside the three handled cases the sheet gets a null message.
                    default:
                        msg = null;
                }
                final PremiumRequestBottomSheet requestBottomSheet = PremiumRequestBottomSheet
                        .newInstance(msg, new PremiumRequestBottomSheet.OptionListener() {
                            @Override
                            public void onOptionChosen(int option) {
                                switch (option) {
                                    case 10:
                                        showRewardAd(false);
                                        break;
                                    case 11:
                                        // The outcome arrives in onActivityResult under
                                        // UNLOCK_PREMIUM: success refreshes the adapters and any
                                        // other result reverts the style.
                                        startActivityForResult(new Intent(EditTextActivity.this, GetPremiumActivity.class), UNLOCK_PREMIUM);
                                        break;
                                    case 12:
                                        FileHelper.shareAppImage(EditTextActivity.this);
                                        applyStyle(selectedStyle);
                                        break;
                                    default:
                                        clearCurrentStyle();
                                        break;
                                }
                            }
                        });
                requestBottomSheet.show(getSupportFragmentManager(), requestBottomSheet.getTag());
            } else {
                // Reached only when selectedStyle has no type; the options behave the same as
                // above.
                final PremiumRequestBottomSheet requestBottomSheet = PremiumRequestBottomSheet
                        .newInstance("", new PremiumRequestBottomSheet.OptionListener() {
                            @Override
                            public void onOptionChosen(int option) {
                                switch (option) {
                                    case 10:
                                        showRewardAd(false);
                                        break;
                                    case 11:
                                        startActivityForResult(new Intent(EditTextActivity.this, GetPremiumActivity.class), UNLOCK_PREMIUM);
                                        break;
                                    case 12:
                                        FileHelper.shareAppImage(EditTextActivity.this);
                                        applyStyle(selectedStyle);
                                        break;
                                    default:
                                        clearCurrentStyle();
                                        break;
                                }
                            }
                        });
                requestBottomSheet.show(getSupportFragmentManager(), requestBottomSheet.getTag());
            }
        }
    }

    /**
     * A grant re-runs the flow that asked for the permission. A denial, or an empty result array,
     * does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        }
        if (requestCode == REQUEST_WRITE_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo picked from the device is loaded into the background. selectedStyle is set to
        // null so a personal photo is never gated as premium.
        if (requestCode == PICK_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                Glide.with(getApplicationContext()).load(data.getData()).into(bgImage);
                imageContainer.setVisibility(View.VISIBLE);
                selectedStyle = null;
            }
        }
        // After a purchase, the settings are reread and handed to each adapter that has been
        // built, and each one is redrawn so its locks reflect the new status.
        if (requestCode == UNLOCK_PREMIUM) {
            if (resultCode == RESULT_OK) {
                userConfig = SettingsStore.getInstance(getApplicationContext()).loadSettings();
                if (fontAdapter != null) {
                    fontAdapter.setThemeManager(userConfig);
                    fontAdapter.notifyDataSetChanged();
                }
                if (colorAdapter != null) {
                    colorAdapter.setThemeManager(userConfig);
                    colorAdapter.notifyDataSetChanged();
                }
                if (imageAdapter != null) {
                    imageAdapter.setPremiumStatus(userConfig);
                    imageAdapter.notifyDataSetChanged();
                }
            } else {
                clearCurrentStyle();
            }
        }
    }

    /**
     * Each align method marks its own button selected and the other two unselected, then sets the
     * text gravity; left and right also keep the text vertically centered.
     */
    public void alignLeft(View alignLeft, View alignRight, View alignCenter, View view) {
        alignLeft.setSelected(true);
        alignRight.setSelected(false);
        alignCenter.setSelected(false);
        editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public void alignRight(View alignLeft, View alignRight, View alignCenter, View view) {
        alignLeft.setSelected(false);
        alignRight.setSelected(true);
        alignCenter.setSelected(false);
        editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }

    public void alignCenter(View alignLeft, View alignRight, View alignCenter, View view) {
        alignLeft.setSelected(false);
        alignRight.setSelected(false);
        alignCenter.setSelected(true);
        editText.setGravity(Gravity.CENTER);
    }

    /**
     * When a tool panel is open, Back returns to the main menu, which may trigger the premium
     * prompt. On the main menu, empty text closes at once; whitespace counts as content here
     * because the text is not trimmed. Other text asks before discarding: the positive cancel
     * button only dismisses, and the negative discard button finishes.
     */
    @Override
    public void onBackPressed() {
        if (menuContainer.getVisibility() == View.GONE) {
            showMainMenu();
        } else {
            if (editText.getText().toString().isEmpty()) {
                finish();
            } else {
                final AlertDialog dialog = new AlertDialog.Builder(EditTextActivity.this)
                        .setMessage(R.string.discard_changes)
                        .setPositiveButton(R.string.cancel, (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                        })
                        .setNegativeButton(R.string.discard, (dialogInterface, which) -> {
                            finish();
                        })
                        .create();
                dialog.setOnShowListener(dialogInterface -> {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                            ContextCompat.getColor(EditTextActivity.this, R.color.colorAccent));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                            ContextCompat.getColor(EditTextActivity.this, R.color.colorAccent));
                });
                dialog.show();
            }
        }
    }

    /**
     * Runs from the delayed handler in onCreate; the isFinishing check skips the call when the
     * activity is already closing.
     */
    public void showKeyboard(InputMethodManager inputMethodManager) {
        if (!isFinishing())
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void styleNegativeButton(AlertDialog dialog, DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(EditTextActivity.this, R.color.colorAccentLight));
    }

    /**
     * Handles the bottom sheet option for watermark removal. Option 10 shows a rewarded ad in
     * watermark mode, 11 opens the premium screen, and 12 shares the app image and removes the
     * banner at once. Any other value does nothing.
     */
    public void onUnlockOptionSelected(int option) {
        switch (option) {
            case 10:
                showRewardAd(true);
                break;
            case 11:
                startActivityForResult(new Intent(EditTextActivity.this, GetPremiumActivity.class),
                        UNLOCK_PREMIUM);
                break;
            case 12:
                FileHelper.shareAppImage(EditTextActivity.this);
                appBanner.setVisibility(View.GONE);
                appBanner.setOnClickListener(null);
                break;
        }
    }

    /**
     * Premium users lose the banner at once. Others get the unlock sheet with a null message, and
     * their choice goes to onUnlockOptionSelected.
     */
    public void onRemoveWatermarkConfirmed(DialogInterface dialog1, int which) {
        if (userConfig.isPremium()) {
            appBanner.setVisibility(View.GONE);
            appBanner.setOnClickListener(null);
        } else {
            final PremiumRequestBottomSheet requestBottomSheet =
                    PremiumRequestBottomSheet.newInstance(null,
                            new PremiumRequestBottomSheet.OptionListener() {
                        @Override
                        public void onOptionChosen(int val) {
                            onUnlockOptionSelected(val);
                        }
                    });
            requestBottomSheet.show(getSupportFragmentManager(), requestBottomSheet.getTag());
        }
    }

    /**
     * Colors the dismiss button gray and the remove button with the light accent color once the
     * dialog is shown, when its buttons can be fetched.
     */
    public void styleRemoveWatermarkDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(EditTextActivity.this, R.color.colorAccentLight));
    }
}
