package com.lanvelin.statussaver.downloadstatus.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Turns views into bitmaps.
 */
public class BitmapUtils {
    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's size. A view that has not been laid
     * out yet is first measured and laid out at its parent's size, or at the screen's size when
     * the parent has none either.
     */
    public static Bitmap captureView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int width;
            int height;
            View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
            if (parent != null && parent.getWidth() > 0 && parent.getHeight() > 0) {
                width = parent.getWidth();
                height = parent.getHeight();
            } else {
                DisplayMetrics metrics = view.getResources().getDisplayMetrics();
                width = metrics.widthPixels;
                height = metrics.heightPixels;
            }
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
