package com.lanvelin.statussaver.downloadstatus.widget;

/**
 * Told by WidgetManager when the user lets go of the dragged widget.
 */
public interface WidgetListener {
    /**
     * The widget was released away from the trash at the new window position x, y.
     */
    void onPositionChanged(boolean isFinishing, int x, int y);

    /**
     * The widget was released over the trash target.
     */
    void onTrashed();
}
