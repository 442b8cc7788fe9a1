/*
 * Adds two overlay windows, the widget and a non-touchable trash target, both with top-left
 * gravity, so each window's x and y are screen pixels. onTouch turns a gesture into either a click
 * or a drag. Movement past the touch slop starts a drag, which shows the trash, moves the widget
 * by the finger's raw delta, clamps it with clampTo and swaps the trash icon while the two
 * overlap. Release reports trashed or the new position to the listener. widgetParams is the shared
 * state: clampTo writes it, and updateViewLayout pushes it to the window. addWidget must run
 * before any touch or removeAll, and the icon and safe-area setters should run before a drag.
 */
package com.lanvelin.statussaver.downloadstatus.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows a view as a draggable overlay window with a trash target at the bottom centre of the
 * screen while it is dragged. Positions are window x/y from the screen's top left.
 */
public class WidgetManager implements View.OnTouchListener {
    private final WindowManager windowManager;
    private final WidgetListener listener;
    private final ImageView trashView;
    private final WindowManager.LayoutParams trashParams;
    /**
     * The distance in pixels a pointer must move before a gesture counts as a drag rather than a
     * tap.
     */
    private final int touchSlop;
    private View widgetView;
    private WindowManager.LayoutParams widgetParams;
    private int margin;
    /**
     * Null, its value until setSafeArea is called, makes clampTo use the full real display.
     */
    private Rect safeArea;
    private int fixedTrashIcon;
    private int actionTrashIcon;
    /**
     * Raw screen coordinates of the down event, used because the window moves under the finger and
     * view-relative coordinates would move with it.
     */
    private float downRawX, downRawY;
    /**
     * Window position at the down event; each move adds the finger's raw delta to this, so the
     * widget does not jump to the finger.
     */
    private int downX, downY;
    /**
     * True from the first move past the slop until the up or cancel event.
     */
    private boolean dragging;

    public WidgetManager(Context context, WidgetListener listener) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels, truncated; for example a density of 2.0 gives 128 px.
        int trashSize = (int) (64 * context.getResources().getDisplayMetrics().density);
        trashView = new ImageView(context);
        // The not-touchable flag lets touches pass through the trash to whatever lies beneath it.
        trashParams = overlayParams(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        trashParams.width = trashSize;
        trashParams.height = trashSize;
    }

    /**
     * The screen safe area: the display bounds less the display cutout's insets when API 28+
     * reports one, the whole display otherwise.
     */
    public static Rect getCutoutSafeArea(Activity activity) {
        Point size = new Point();
        // The real size includes the system bars, so the rectangle covers the whole display.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        Rect area = new Rect(0, 0, size.x, size.y);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Root insets are null until the decor view is attached; the whole display is then
            // returned.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
            if (cutout != null) {
                area.left += cutout.getSafeInsetLeft();
                area.top += cutout.getSafeInsetTop();
                area.right -= cutout.getSafeInsetRight();
                area.bottom -= cutout.getSafeInsetBottom();
            }
        }
        return area;
    }

    public void setFixedTrashIcon(int res) {
        fixedTrashIcon = res;
    }

    public void setActionTrashIcon(int res) {
        actionTrashIcon = res;
    }

    /**
     * Area the widget is kept inside; null means the whole screen.
     */
    public void setSafeArea(Rect area) {
        safeArea = area;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addWidget(View view, WidgetParams params) {
        widgetView = view;
        margin = params.margin;
        // Fresh params are built for each added widget.
        widgetParams = overlayParams(0);
        // The view is measured once at its natural size, and clampTo and isOverTrash use these
        // measured sizes rather than laid-out ones.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.setOnTouchListener(this);
        // Clamping before addView makes the first frame appear inside the allowed area.
        clampTo(params.initialX, params.initialY);
        windowManager.addView(view, widgetParams);
        Rect screen = screenArea();
        // The trash is centred horizontally with its top two trash heights above the bottom; on a
        // 1080x2340 display with a 128 px trash it sits at x = 476, y = 2084.
        trashParams.x = screen.centerX() - trashParams.width / 2;
        trashParams.y = screen.bottom - trashParams.height * 2;
        // The trash stays hidden until a drag starts.
        trashView.setVisibility(View.GONE);
        windowManager.addView(trashView, trashParams);
    }

    /**
     * Removes every window this manager added.
     */
    public void removeAll() {
        // Views that are not attached are skipped, so calling removeAll twice does not make the
        // WindowManager throw.
        if (widgetView != null && widgetView.getParent() != null) windowManager.removeViewImmediate(widgetView);
        if (trashView.getParent() != null) windowManager.removeViewImmediate(trashView);
        widgetView = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = widgetParams.x;
                downY = widgetParams.y;
                dragging = false;
                // Consuming the down event is what makes the following move and up events arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // For example, with a slop of 24, a move of dx 15 and dy 20 has length 25 and
                // starts the drag.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    trashView.setVisibility(View.VISIBLE);
                }
                if (dragging) {
                    // The float delta is truncated to whole pixels before clamping.
                    clampTo(downX + (int) dx, downY + (int) dy);
                    windowManager.updateViewLayout(widgetView, widgetParams);
                    // The icon is chosen again on every move, so it switches back when the widget
                    // leaves the trash.
                    trashView.setImageResource(isOverTrash() ? actionTrashIcon : fixedTrashIcon);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // A release without a drag counts as a tap, so the view's click listener still
                    // runs.
                    v.performClick();
                    return true;
                }
                dragging = false;
                trashView.setVisibility(View.GONE);
                if (isOverTrash()) listener.onTrashed();
                else listener.onPositionChanged(false, widgetParams.x, widgetParams.y);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag sends no callback, and the widget stays wherever the last move
                // left it.
                dragging = false;
                trashView.setVisibility(View.GONE);
                return true;
        }
        return false;
    }

    private boolean isOverTrash() {
        // The widget's rectangle is built from its window position plus its measured size.
        Rect widget = new Rect(widgetParams.x, widgetParams.y,
                widgetParams.x + widgetView.getMeasuredWidth(), widgetParams.y + widgetView.getMeasuredHeight());
        // Rect.intersects needs a real overlap; rectangles that only touch at an edge do not
        // count.
        return Rect.intersects(widget, new Rect(trashParams.x, trashParams.y,
                trashParams.x + trashParams.width, trashParams.y + trashParams.height));
    }

    /**
     * Sets the widget's window position, kept inside the safe area less the margin.
     */
    private void clampTo(int x, int y) {
        Rect area = safeArea != null ? safeArea : screenArea();
        // For example, with an area of 0..1080, a width of 200 and a margin of 16, maxX is 864, so
        // x = -50 becomes 16 and x = 1000 becomes 864. If the widget is wider than the area, maxX
        // falls below the minimum, and the outer max pins it to left + margin.
        int maxX = area.right - widgetView.getMeasuredWidth() - margin;
        int maxY = area.bottom - widgetView.getMeasuredHeight() - margin;
        widgetParams.x = Math.max(area.left + margin, Math.min(x, maxX));
        widgetParams.y = Math.max(area.top + margin, Math.min(y, maxY));
    }

    private Rect screenArea() {
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return new Rect(0, 0, size.x, size.y);
    }

    @SuppressWarnings("deprecation")
    private static WindowManager.LayoutParams overlayParams(int extraFlags) {
        // From API 26 an overlay window must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Not-focusable leaves key and back events to other windows; the two layout flags let x
        // and y place the window anywhere on the screen, including over decorations.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | extraFlags,
                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which clampTo
        // and isOverTrash assume.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    /**
     * Placement of a new widget: the margin kept from the safe area's edges and the initial window
     * position.
     */
    public static class WidgetParams {
        public int margin;
        public int initialX;
        public int initialY;
    }
}
