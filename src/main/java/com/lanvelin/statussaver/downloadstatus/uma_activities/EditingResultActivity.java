/*
 * Shows a finished image, passed in by file path, and lets the user open it full screen, share it
 * to other apps or go home, and it fills a native ad slot for non-premium users. onCreate reads
 * the path from the intent and finishes at once if the path is missing. onResume either re-shows
 * an ad already held or asks loadNativeAd for one. The loader's callback goes through
 * onNativeAdLoaded into populateNativeAd. The loaded ad is kept in a field so a later resume can
 * reuse it and onDestroy can release it. Each image share turns the same path into a content URI
 * through the app's FileProvider.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.MainActivity;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.model.WhatsAppVariant;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;
import com.lanvelin.statussaver.downloadstatus.utils.FileHelper;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.service.FloatingWidgetService;

import java.io.File;

public class EditingResultActivity extends AppCompatActivity {
    /**
     * Loaded in onCreate and used there only for the premium check; loadNativeAd reads the store
     * again itself.
     */
    private Settings2 settings;
    /**
     * File path from the intent extra; it is non-null whenever onCreate gets past its early
     * return, and it is used both for display and for every image share URI.
     */
    private String imagePath;
    /**
     * Ad currently on screen, or null until one loads; this activity owns it and destroys it in
     * onDestroy.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Kept so that a loadNativeAd call made while a request is still in flight does not start a
     * second one.
     */
    private AdLoader adLoader;
    /**
     * Container for the inflated ad view; onResume reads its visibility to tell whether the held
     * ad is on screen.
     */
    private FrameLayout adFrame;

    /**
     * Returns at once for premium users. Otherwise it builds a new loader for the ad unit id from
     * a string resource, unless the previous loader is still loading, in which case the call does
     * nothing.
     */
    private void loadNativeAd() {
        if (SettingsStore.getInstance(getApplicationContext()).loadSettings().isPremium()) return;

        if (adLoader == null || !adLoader.isLoading()) {
            adLoader = new AdLoader.Builder(EditingResultActivity.this, getString(R.string.NATIVE_EDITING_RESULT))
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                            // The load finishes asynchronously, possibly after the activity is
                            // gone; onNativeAdLoaded handles that case.
                            onNativeAdLoaded(nativeAd);
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Inflates the small ad layout into adFrame and registers each asset view with the ad view. It
     * then fills each asset the ad supplies and hides the ones it lacks. setNativeAd comes last,
     * after every asset view is registered and filled.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd) {
        adFrame.setVisibility(View.VISIBLE);

        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(this)
                .inflate(R.layout.ad_unified_small, null);
        // Clearing first keeps a repeat call from onResume from stacking a second ad view in the
        // frame.
        adFrame.removeAllViews();
        adFrame.addView(adView);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));

        mediaView.setMediaContent(nativeAd.getMediaContent());
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getHeadline() == null)
            adView.getHeadlineView().setVisibility(View.GONE);
        else {
            adView.getHeadlineView().setVisibility(View.VISIBLE);
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        if (nativeAd.getCallToAction() == null)
            adView.getCallToActionView().setVisibility(View.GONE);
        else
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // There is no else branch, so an ad without an icon leaves the icon view as the layout
        // defines it.
        if (nativeAd.getIcon() != null)
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

        if (nativeAd.getStore() == null)
            adView.getStoreView().setVisibility(View.GONE);
        else
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());

        if (nativeAd.getPrice() == null)
            adView.getPriceView().setVisibility(View.GONE);
        else
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());

        // The star rating uses INVISIBLE rather than GONE, so its space stays reserved in the
        // layout.
        if (nativeAd.getStarRating() == null)
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Advertiser text is filled only when the ad has no star rating; when both exist, the
        // advertiser view keeps whatever state the layout gave it.
        if (nativeAd.getAdvertiser() == null)
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        else if (nativeAd.getAdvertiser() != null && nativeAd.getStarRating() == null) {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * If the activity was destroyed before the load finished, onDestroy has already run and would
     * never release this ad, so it is destroyed here; otherwise it is stored and shown.
     */
    public void onNativeAdLoaded(UnifiedNativeAd nativeAd) {
        if (isDestroyed()) {
            nativeAd.destroy();
            return;
        }
        this.nativeAd = nativeAd;
        populateNativeAd(nativeAd);
    }

    /**
     * Opens the preview screen for imagePath and keeps it out of recent tasks. On API 21 and up,
     * the tapped image gets the app-name string as its transition name and is passed as the shared
     * element, so the preview needs the same name for the animation to match. Older versions start
     * the activity without an animation.
     */
    public void openPreview(ImageView image, View v) {
        Intent intent = new Intent(EditingResultActivity.this, SampleImagePreviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(IntentKeys.dataKey, imagePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            image.setTransitionName(getString(R.string.app_name));
            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation(EditingResultActivity.this, image, getString(R.string.app_name));
            startActivity(intent, options.toBundle());
        } else
            startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = SettingsStore.getInstance(getApplicationContext()).loadSettings();
        // The theme is picked from the dark mode setting before setContentView, so the inflated
        // layout uses it.
        setTheme(
                SettingsStore.getInstance(getApplicationContext()).loadSettings().isDarkMode() ?
                        R.style.DarkTheme :
                        R.style.LightTheme
        );
        setContentView(R.layout.activity_editing_result);

        TextView repostText = findViewById(R.id.repost);
        ImageView image = findViewById(R.id.image);
        adFrame = findViewById(R.id.adFrame);

        // isNewKey defaults to true, so an intent without it labels the button as a post rather
        // than a repost.
        repostText.setText(getIntent().getBooleanExtra(IntentKeys.isNewKey, true) ? R.string.post : R.string.repost);

        imagePath = getIntent().getStringExtra(IntentKeys.dataKey);

        // The floating widget service is stopped before the path check, so it stops even when this
        // screen then finishes.
        stopService(new Intent(EditingResultActivity.this, FloatingWidgetService.class));

        // With no path there is nothing to show or share; finishing inside onCreate skips onStart
        // and onResume and goes to onDestroy.
        if (imagePath == null) {
            finish();
            return;
        }

        // Glide is given the application context, so the request follows the app's lifecycle
        // rather than this activity's; the placeholder colour shows until the file is decoded.
        Glide.with(getApplicationContext()).load(imagePath)
                .placeholder(R.color.placeholder)
                .into(image);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreview(image, v);
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EditingResultActivity.this, MainActivity.class));
                // finishAffinity closes this activity and those below it with the same affinity,
                // which leaves the newly started MainActivity in front.
                finishAffinity();
            }
        });

        // A separate ad from AdManager is shown on every open for non-premium users, on top of the
        // native ad slot.
        if (!settings.isPremium())
            AdManager.showAd(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The two checks are independent: an ad already held but not visible is put back into adFrame,
     * and a new load starts only when none is held. adFrame is assigned in onCreate before any
     * early return, so it is set here.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adFrame.getVisibility() != View.VISIBLE && nativeAd != null)
            populateNativeAd(nativeAd);

        if (nativeAd == null)
            loadNativeAd();
    }

    public void share(View v) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        switch (v.getId()) {
            case (R.id.repost): {
                String packageName = WhatsAppVariant.findInstalledPackage(getApplicationContext());
                i.setType("image/*");
                if (packageName != null)
                    i.setPackage(packageName);
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // roots configured for the provider.
                i.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(EditingResultActivity.this, getApplicationContext().getPackageName() + ".provider", new File(imagePath)));
                startActivity(Intent.createChooser(i, getString(R.string.share)));
                break;

            }
            case (R.id.share_app): {
                FileHelper.shareAppText(EditingResultActivity.this);
                break;

            }
            // This branch and the three below it pin the intent to one fixed package. If that app
            // is missing and the start throws, the catch shows an app-not-found toast instead of
            // crashing.
            case (R.id.share_fb): {
                i.setType("image/*");
                i.setPackage("com.facebook.katana");

                i.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(EditingResultActivity.this, getApplicationContext().getPackageName() + ".provider", new File(imagePath)));
                try {
                    startActivity(Intent.createChooser(i, getString(R.string.share)));
                } catch (Exception e) {
                    Toast.makeText(EditingResultActivity.this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
                }
                break;

            }
            case (R.id.share_twi): {
                i.setType("image/*");
                i.setPackage("com.twitter.android");

                i.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(EditingResultActivity.this, getApplicationContext().getPackageName() + ".provider", new File(imagePath)));
                try {
                    startActivity(Intent.createChooser(i, getString(R.string.share)));
                } catch (Exception e) {
                    Toast.makeText(EditingResultActivity.this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
                }
                break;

            }
            case (R.id.share_insta): {
                i.setType("image/*");
                i.setPackage("com.instagram.android");

                i.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(EditingResultActivity.this, getApplicationContext().getPackageName() + ".provider", new File(imagePath)));
                try {
                    startActivity(Intent.createChooser(i, getString(R.string.share)));
                } catch (Exception e) {
                    Toast.makeText(EditingResultActivity.this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
                }
                break;

            }
            case (R.id.share_snap): {
                i.setType("image/*");
                i.setPackage("com.snapchat.android");

                i.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(EditingResultActivity.this, getApplicationContext().getPackageName() + ".provider", new File(imagePath)));
                try {
                    startActivity(Intent.createChooser(i, getString(R.string.share)));
                } catch (Exception e) {
                    Toast.makeText(EditingResultActivity.this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
                }
                break;

            }
            // Builds a fresh intent with no package, so the chooser lists every app that accepts
            // images; intent i goes unused here.
            case (R.id.share_more): {
                Intent moreIntent = new Intent(Intent.ACTION_SEND);
                moreIntent.setType("image/*");
                moreIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                moreIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(EditingResultActivity.this, getApplicationContext().getPackageName() + ".provider", new File(imagePath)));
                startActivity(Intent.createChooser(moreIntent, getString(R.string.share)));
                break;

            }
        }
    }
}
