/*
 * Full-screen pager over a list of status files passed in the intent, with buttons to save,
 * delete, share, repost and show details of the page in view. currentPosition is kept in step with
 * the pager, and the info, save, delete, share and repost actions read the file at that index from
 * the adapter's list, which delete also shrinks. Deleting makes the result RESULT_OK and raises
 * SavedFragment.shouldRefresh so the caller can reload; an emptied list closes the screen. For
 * non-premium users a banner sized to the screen width is loaded and AdManager.showInterstitialAd
 * is called on open, save and back.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lanvelin.statussaver.downloadstatus.BaseActivity;
import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.adapter.StatusPagerAdapter;
import com.lanvelin.statussaver.downloadstatus.custom_views.ViewPagerFixed;
import com.lanvelin.statussaver.downloadstatus.dialogs.InfoBottomSheet;
import com.lanvelin.statussaver.downloadstatus.model.StatusFileList;
import com.lanvelin.statussaver.downloadstatus.model.WhatsAppVariant;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.saved.SavedFragment;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;
import com.lanvelin.statussaver.downloadstatus.utils.FileHelper;

import java.io.File;

public class StatusPreviewActivity extends BaseActivity {


    private AdView adView;
    private StatusPagerAdapter adapter;
    /**
     * Index into adapter.getItems() of the page in view; starts from the intent's position extra
     * and is updated by onPageSelected.
     */
    public int currentPosition;
    private View closeButton;
    private ImageView deleteButton, sendButton, repostButton, downloadButton;
    private ViewPagerFixed viewPager;
    /**
     * Set once any file is deleted, so leaving by back reports RESULT_OK instead of the default
     * result.
     */
    private boolean statusDeleted;

    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Adaptive banners take a width in dp, so pixels are divided by density: 1080 px at
        // density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        FrameLayout adContainerView = findViewById(R.id.adContainerView);
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.BANNER_STATUS_PREVIEW));
        adContainerView.addView(adView);

        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();

        // The size is set before loadAd; the view is already in the container, from which
        // onDestroy removes it.
        adView.setAdSize(createAdSize());

        adView.loadAd(adRequest);
    }

    public void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        // The file on disk is removed first, then the entry at the same index in the adapter's
        // list, so both refer to the same status.
        FileHelper.deleteMediaFile(this, adapter.getItems().get(currentPosition).getFilePath());
        adapter.getItems().remove(currentPosition);
        statusDeleted = true;

        SavedFragment.shouldRefresh = true;
        adapter.notifyDataSetChanged();

        // When the last status is deleted there is nothing left to page through, so the caller
        // gets RESULT_OK and the screen closes.
        if(adapter.getItems().isEmpty()) {
            setResult(RESULT_OK, new Intent());
            finish();
        }

    }

    /**
     * Flips the controls bar between shown and gone on each page tap. The download button follows
     * the same new state only for statuses not yet saved; for saved ones it stays hidden as set in
     * onCreate.
     */
    public void toggleControls(boolean downloadedStatus) {
        View controls = findViewById(R.id.relativeLayout);
        boolean controlsVisible = controls.getVisibility() == View.VISIBLE;
        controls.setVisibility(controlsVisible ? View.GONE : View.VISIBLE);
        if(!downloadedStatus){
            downloadButton.setVisibility(controlsVisible ? View.GONE : View.VISIBLE);
        }
    }

    public void saveCurrentStatus(){
        boolean success = FileHelper.saveMediaFile(this, adapter.getItems().get(currentPosition).getFilePath());
        String message = success ? getString(R.string.save_seccess_ok) : getString(R.string.save_error);
        // A success message stays on screen longer than the error message.
        int duration = success ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(this, message, duration).show();
    }

    @Override
    public void onBackPressed() {

        AdManager.showInterstitialAd(getApplicationContext());

        // Back reports RESULT_OK only after a deletion; otherwise default back handling finishes
        // with RESULT_CANCELED.
        if(statusDeleted) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
        else super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_preview);

        closeButton = findViewById(R.id.close);
        deleteButton = findViewById(R.id.delete);
        sendButton = findViewById(R.id.send);
        repostButton = findViewById(R.id.repost);
        downloadButton = findViewById(R.id.download);
        viewPager = findViewById(R.id.viewPager);

        StatusFileList statusFiles = (StatusFileList) getIntent()
                .getSerializableExtra(IntentKeys.dataKey);
        currentPosition = getIntent().getIntExtra(IntentKeys.positionKey, 0);
        boolean downloadedStatus = getIntent().getBooleanExtra(IntentKeys.savedKey, false);
        boolean fastMode = getIntent().getBooleanExtra(IntentKeys.fastPreviewKey, false);

        // Reset before the empty-list check, so an early exit also leaves the flag cleared; only a
        // deletion sets it again.
        SavedFragment.shouldRefresh = false;

        // Nothing to show: close at once, before any listener or ad is set up, which leaves adView
        // null for onDestroy.
        if(statusFiles == null || statusFiles.items == null || statusFiles.items.isEmpty()){
            finish();
            return;
        }

        if(downloadedStatus){
            downloadButton.setVisibility(View.GONE);
        }else{
            downloadButton.setVisibility(View.VISIBLE);
        }

        // Fast mode hides the bottom bar and the download button even for unsaved statuses, and
        // page taps then do not toggle controls.
        if(fastMode){
            findViewById(R.id.bottom).setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        }

        adapter = new StatusPagerAdapter(this, statusFiles.items);

        viewPager.setAdapter(adapter);

        // Selecting the start page needs the adapter already set, so this follows setAdapter.
        viewPager.setCurrentItem(currentPosition);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
              // Clamped so a negative position is stored as 0.
              currentPosition = Math.max(position, 0);
            }
        });

        findViewById(R.id.info).setOnClickListener((view) -> {
            InfoBottomSheet infoBottomSheet = InfoBottomSheet
                    .newInstance(adapter.getItems().get(currentPosition));
            infoBottomSheet.show(getSupportFragmentManager(), infoBottomSheet.getTag());
        });

        if(!fastMode)adapter.setOnPageClickListener(() -> toggleControls(downloadedStatus));

        // Both branches save; only non-premium users also get an interstitial call after the save.
        downloadButton.setOnClickListener(view -> {
            if(!SettingsStore.getInstance(getApplicationContext())
                    .loadSettings().isPremium()){
                saveCurrentStatus();
                AdManager.showInterstitialAd(getApplicationContext());
            }
            else saveCurrentStatus();

        });

        deleteButton.setOnClickListener((view) ->{
            final AlertDialog dialog
                    = new AlertDialog.Builder(this)
                    .setMessage(R.string.delet_status_one)
                    .setPositiveButton(R.string.delete, (dialogInterface, which) ->
                            onDeleteConfirmed(dialogInterface, which))
                    .setNegativeButton(R.string.dismiss, null)
                    .create();

            // The gray text is applied when the dialog appears, once its buttons exist.
            dialog.setOnShowListener((dialogInterface) ->
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                            .setTextColor(Color.GRAY));
            dialog.show();
        });

        sendButton.setOnClickListener((view) ->{
            // The file is shared as a content URI from the FileProvider whose authority is the
            // package name plus ".provider"; the read grant lets the receiving app open it.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, FileProvider
                    .getUriForFile(this, getApplicationContext().getPackageName()
                            + ".provider", new File(adapter.getItems().get(currentPosition).getFilePath())));
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        });

        repostButton.setOnClickListener(view -> {
            String packageName = WhatsAppVariant
                    .findInstalledPackage(getApplicationContext());

              Intent share = new Intent(Intent.ACTION_SEND);
              share.setType("image/*");
              // When findInstalledPackage returns null the share is not limited to one app, and
              // the chooser lists every matching target.
              if(packageName != null) share.setPackage(packageName);
              share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext()
                      .getPackageName() + ".provider", new File(adapter.getItems().get(currentPosition).getFilePath())));
              startActivity(Intent.createChooser(share,"Share image using"));

        });

        closeButton.setOnClickListener((view) ->  finish());

        // Premium users get neither the banner nor the opening interstitial call.
        if(!SettingsStore.getInstance(getApplicationContext())
                .loadSettings().isPremium()) {

            loadBannerAd();

            AdManager.showInterstitialAd(getApplicationContext());
        }

    }

    @Override
    public void onDestroy() {
        // adView is null for premium users or after an early finish. Otherwise its listener is
        // cleared, the view is detached from its container and destroyed before the activity
        // itself is torn down.
        if (adView != null) {
            adView.setAdListener(null);
            ViewGroup viewGroup = findViewById(R.id.adContainerView);
            viewGroup.removeAllViews();

            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }

}
