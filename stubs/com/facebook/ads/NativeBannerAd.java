/* Stand-in for the Facebook Audience Network SDK, which no reachable registry serves:
 * a small native ad. A load reports the ad loaded on the main looper. The ad has no content:
 * its texts are null and it has no call to action. Clicks on the registered views are reported
 * to the listener. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/** A native banner ad for one placement. */
public class NativeBannerAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final List<View> registeredViews = new ArrayList<>();
    private NativeAdListener listener;

    public NativeBannerAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /** Loads the ad; the config's listener hears onAdLoaded with this ad. */
    public void loadAd(LoadConfig config) {
        listener = config.listener;
        handler.post(() -> {
            if (listener != null) {
                listener.onAdLoaded(NativeBannerAd.this);
            }
        });
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    /** Makes the clickable views report clicks to the listener; the icon shows no image. */
    public void registerViewForInteraction(View view, ImageView iconView, List<View> clickableViews) {
        unregisterView();
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(NativeBannerAd.this);
                }
            });
            registeredViews.add(clickable);
        }
    }

    /** Removes the click handling set by {@link #registerViewForInteraction}. */
    public void unregisterView() {
        for (View clickable : registeredViews) {
            clickable.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    /** The settings for one load. */
    public static final class LoadConfig {
        private final NativeAdListener listener;

        private LoadConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    /** Builds a {@link LoadConfig}. */
    public static final class LoadConfigBuilder {
        private NativeAdListener listener;

        private LoadConfigBuilder() {
        }

        public LoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
