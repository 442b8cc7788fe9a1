/*
 * Image view that reads a tintColors color state list from XML. Whenever its drawable state
 * changes, it applies the matching color as a color filter.
 */
package com.lanvelin.statussaver.downloadstatus.custom_views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanvelin.statussaver.downloadstatus.R;

public class TintableImageView extends AppCompatImageView {
    private ColorStateList tintColors;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attributeSet, int defStyle) {
        // Only the tintColors attribute is read. getColorStateList returns null when the
        // attribute is unset, and then no tint is applied.
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.TintableImageView, defStyle, 0);
        tintColors = a.getColorStateList(R.styleable.TintableImageView_tintColors);
        a.recycle();
    }

    private void applyTint() {
        // Uses color 0 when no state in the list matches. The list is non-null here because
        // drawableStateChanged checks it first.
        setColorFilter(tintColors.getColorForState(getDrawableState(), 0));
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // A non-stateful list never reaches applyTint, so a single fixed color set in XML produces
        // no tint.
        if (tintColors != null && tintColors.isStateful()) {
            applyTint();
        }
    }
}
