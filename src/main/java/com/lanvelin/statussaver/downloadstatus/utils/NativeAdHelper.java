/*
 * Binds a loaded native banner ad into its container in a fixed order. It drops the ad's earlier
 * view registration, swaps a freshly inflated layout into the container, fills the text views, and
 * then registers the new views for clicks.
 */
package com.lanvelin.statussaver.downloadstatus.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.lanvelin.statussaver.downloadstatus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the native banner container from a loaded ad. Views whose asset is missing are hidden.
 */
public class NativeAdHelper {

    public static void bind(NativeBannerAd nativeBannerAd, NativeAdLayout container, Activity activity) {
        // Unregistering first keeps the ad from staying tied to views from an earlier bind.
        nativeBannerAd.unregisterView();
        View adView = LayoutInflater.from(activity).inflate(R.layout.native_banner_ad, container, false);
        // The container is left holding only this ad's view.
        container.removeAllViews();
        container.addView(adView);

        TextView title = adView.findViewById(R.id.native_ad_title);
        TextView sponsored = adView.findViewById(R.id.native_ad_sponsored_label);
        TextView callToAction = adView.findViewById(R.id.native_ad_call_to_action);
        ImageView icon = adView.findViewById(R.id.native_ad_icon);

        setTextOrHide(title, nativeBannerAd.getAdvertiserName());
        setTextOrHide(sponsored, nativeBannerAd.getSponsoredTranslation());
        setTextOrHide(callToAction, nativeBannerAd.getAdCallToAction());
        // The call-to-action is hidden when the ad reports none, even if text came back for it.
        if (!nativeBannerAd.hasCallToAction()) {
            callToAction.setVisibility(View.GONE);
        }

        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action take clicks; the icon is passed as the ad's icon
        // view.
        clickableViews.add(title);
        clickableViews.add(callToAction);
        nativeBannerAd.registerViewForInteraction(adView, icon, clickableViews);
    }

    private static void setTextOrHide(TextView view, String text) {
        view.setText(text);
        // Only null hides the view; an empty string leaves an empty visible view.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
