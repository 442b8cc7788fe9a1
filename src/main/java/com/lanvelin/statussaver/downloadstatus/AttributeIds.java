package com.lanvelin.statussaver.downloadstatus;

/**
 * Styleable attribute sets read by the custom views.
 */
public class AttributeIds {
    /**
     * TintableImageView's attributes; index 0 is its tint colour list.
     */
    public static final int[] attributeIds129 = R.styleable.TintableImageView;
}
