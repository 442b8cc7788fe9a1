/*
 * A dialog-styled activity that shows the text passed in IntentKeys.dataKey and offers copy to the
 * clipboard, a plain-text share, and editing in EditTextActivity. The share goes to the package
 * found by WhatsAppVariant when there is one. While the screen is open the floating widget service
 * is stopped and AppState.copyScreenOpen is true. When the activity really finishes, the flag is
 * cleared, the widget is started again if overlays are allowed, and AdManager is asked to reload
 * its native ad. Non-premium users also see the native ad that AdManager keeps cached.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lanvelin.statussaver.downloadstatus.AppState;
import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.model.WhatsAppVariant;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.service.FloatingWidgetService;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;
import com.lanvelin.statussaver.downloadstatus.utils.FileHelper;

public class CopyActivity extends AppCompatActivity {

    private View closeButton;

    private View copyButton;

    private View editButton;


    private TextView contentView;
    private String messageText;
    private View repostButton;

    /**
     * Shows nothing for premium users, when AdManager has no cached ad, or when the layout has no
     * ad container.
     */
    private void loadNativeAd() {
        Settings2 s = SettingsStore.getInstance(getApplicationContext()).loadSettings();
        if (s.isPremium()) {
            return;
        }

        UnifiedNativeAd nativeAd = AdManager.nativeAd;
        if (nativeAd == null) {
            return;
        }

        final LinearLayout adContainer = findViewById(R.id.ad);
        if (adContainer != null) {
            // post defers the inflate to the container's message queue, after the current onCreate
            // work has finished.
            adContainer.post(() -> {

                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(CopyActivity.this).inflate(R.layout.item_native_ad_dialog, null);
                populateNativeAd(AdManager.nativeAd, adView);
                // Clearing the container first means a repeated load replaces the ad instead of
                // adding a second one.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            });
        }
    }

    /**
     * Registers each asset view with the ad view, then fills every asset the ad supplies and hides
     * those it lacks. If the layout has no media view it returns before anything is filled or
     * registered.
     */
    private void populateNativeAd(final UnifiedNativeAd nativeAd, final UnifiedNativeAdView adView) {

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        if (mediaView == null) {
            return;
        }

        adView.setCallToActionView(adView.findViewById(R.id.ad_action));
        adView.setIconView(adView.findViewById(R.id.ad_ic));

        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        adView.setHeadlineView(adView.findViewById(R.id.ad_header));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));

        mediaView.setMediaContent(nativeAd.getMediaContent());
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing headline removes its view entirely with GONE.
        if (nativeAd.getHeadline() == null) {
            adView.getHeadlineView().setVisibility(View.GONE);
        } else {
            adView.getHeadlineView().setVisibility(View.VISIBLE);
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        // A missing call-to-action text removes its button with GONE.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }


        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }


        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        // INVISIBLE keeps the rating's space in the layout, unlike GONE.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // The advertiser text is filled and shown only when there is no star rating, so the two
        // never appear together; with both present it keeps the visibility the layout gave it.
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);

        } else if (nativeAd.getAdvertiser() != null) {
            if (nativeAd.getStarRating() == null) {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }
        // setNativeAd comes last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings2 settings = SettingsStore.getInstance(getApplicationContext()).loadSettings();

        // Dialog themes are used here instead of the full-screen DarkTheme and LightTheme.
        setTheme(settings.isDarkMode() ? R.style.AppDialogThemeDark : R.style.AppDialogTheme);


        setContentView(R.layout.activity_copy);

        Window window = getWindow();
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, and the
        // transparent background leaves only the dialog content drawn.
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.contentView = findViewById(R.id.content);
        this.closeButton = findViewById(R.id.close);
        this.copyButton = this.findViewById(R.id.copy);
        this.repostButton = this.findViewById(R.id.repost);
        this.editButton = this.findViewById(R.id.edit);

        // floating widget visibility
        stopService(new Intent(this, FloatingWidgetService.class));
        // This flag is set for the time the screen is open and cleared in onDestroy.
        AppState.copyScreenOpen = true;

        this.messageText = getIntent().getStringExtra(IntentKeys.dataKey);
        this.contentView.setText(messageText);

        this.closeButton.setOnClickListener(view -> finish());
        this.editButton.setOnClickListener(view -> {
            Intent intent = new Intent(CopyActivity.this, EditTextActivity.class);
            intent.putExtra(IntentKeys.dataKey, messageText);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        });
        this.repostButton.setOnClickListener(view -> {
            // When no package is found, the intent carries no package and the system picks a
            // handler for text/plain.
            String pkg = WhatsAppVariant.findInstalledPackage(getApplicationContext());

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, messageText);
            if (pkg != null) {
                sendIntent.setPackage(pkg);
            }
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        });

        this.copyButton.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // "WA Status" is only the clip's label; the clipboard content is messageText.
            ClipData clip = ClipData.newPlainText("WA Status", messageText);
            // If the clipboard service is unavailable, the tap does nothing and no toast appears.
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(CopyActivity.this, R.string.copy_to_cli, Toast.LENGTH_SHORT).show();
            }
        });

        this.loadNativeAd();
    }

    @Override
    public void onDestroy() {

        // isFinishing is false when the activity is destroyed to be recreated, for example on
        // rotation, so the widget restart and ad reload happen only on a real exit.
        if (isFinishing()) {

            AppState.copyScreenOpen = false;
            // Below API 23 the overlay permission comes with installation; from API 23 on it is
            // checked with canDrawOverlays.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                FileHelper.startFloatingWidget(this);
            }
            AdManager.reloadNativeAd();
        }
        super.onDestroy();
    }
}
