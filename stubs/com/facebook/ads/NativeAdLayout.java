/* Stand-in for the Facebook Audience Network SDK, which no reachable registry serves:
 * the container a native ad is drawn in. It is a plain FrameLayout. */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Holds a native ad's views. */
public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context) {
        super(context);
    }

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
