/*
 * Touch handling is split into two steps. A down event records the child whose handle lies under
 * the finger. Once the finger moves farther than the touch slop, the layout takes over the
 * gesture. From then on each move shifts that child by translation and may reorder it, and up or
 * cancel puts it back into its laid-out place. handles marks which children can be dragged, and
 * which children a dragged child may swap with.
 */
package io.selrera.ui.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.Map;

/**
 * A vertical LinearLayout whose draggable children can be moved up and down by their handle. While
 * a child is dragged past the middle of a neighbour the two change places and the listener is told;
 * a container ScrollView scrolls when the drag nears its edges.
 */
public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    /**
     * Maps each draggable child to its handle view; children not in this map neither start a drag
     * nor swap places.
     */
    private final Map<View, View> handles = new HashMap<>();
    /**
     * The distance, in pixels, a finger must move before a drag begins; it is also the step used
     * to scroll the container.
     */
    private final int touchSlop;
    private OnViewSwapListener swapListener;
    private ScrollView containerScrollView;

    /**
     * The child whose handle received the down event; the drag has not started yet.
     */
    private View candidate;
    /**
     * Non-null only while a drag is in progress.
     */
    private View dragged;
    private float downY;
    private float lastY;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnViewSwapListener(OnViewSwapListener swapListener) {
        this.swapListener = swapListener;
    }

    public void setContainerScrollView(ScrollView scrollView) {
        this.containerScrollView = scrollView;
    }

    /**
     * Makes a child already in the layout draggable by touching handle (the child itself or a view
     * inside it).
     */
    public void setViewDraggable(View child, View handle) {
        // Children that are not in this layout are ignored, so the map holds no view the layout
        // does not contain.
        if (indexOfChild(child) >= 0) {
            handles.put(child, handle);
        }
    }

    public void addDragView(View child, View handle) {
        addView(child);
        handles.put(child, handle);
    }

    public void addDragView(View child, View handle, int index) {
        addView(child, index);
        handles.put(child, handle);
    }

    public void removeDragView(View child) {
        handles.remove(child);
        // Ending the drag first clears references to a view that is about to leave the layout.
        if (child == dragged || child == candidate) {
            endDrag();
        }
        removeView(child);
    }

    @Override
    public void removeAllViews() {
        handles.clear();
        endDrag();
        super.removeAllViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                candidate = findDraggable(event);
                downY = lastY = event.getY();
                // Returning false on down lets the touched child still receive the event, so taps
                // on it keep working.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Intercepting here sends the rest of the gesture to onTouchEvent, and the
                // children get a cancel.
                if (dragged == null && candidate != null && Math.abs(event.getY() - downY) > touchSlop) {
                    startDrag();
                    return true;
                }
                return dragged != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down event reaches here only when no child consumed it; claiming it when a
                // handle was hit keeps the following moves coming here.
                return candidate != null;
            case MotionEvent.ACTION_MOVE:
                // The drag is started here as well, because when no child took the down event the
                // moves arrive here without ever passing through the intercept.
                if (dragged == null && candidate != null && Math.abs(event.getY() - downY) > touchSlop) {
                    startDrag();
                }
                if (dragged != null) {
                    drag(event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return false;
        }
        return false;
    }

    private View findDraggable(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        for (Map.Entry<View, View> entry : handles.entrySet()) {
            View child = entry.getKey();
            // Only direct children whose vertical span contains the touch are tested further.
            if (child.getParent() != this || y < child.getTop() || y >= child.getBottom()) {
                continue;
            }
            View handle = entry.getValue();
            int left = 0;
            int top = 0;
            // Sums the offsets of each view from the handle up to this layout. For example, a
            // handle at left 10 inside a child at top 200 gives (10, 200) in this layout's
            // coordinates.
            for (View v = handle; v != this && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                left += v.getLeft();
                top += v.getTop();
            }
            if (x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight()) {
                return child;
            }
        }
        return null;
    }

    private void startDrag() {
        dragged = candidate;
        // This stops a parent such as the ScrollView from taking the gesture away to scroll while
        // the child is dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void drag(float y) {
        // Translation grows by the finger's movement since the last event, so the child follows
        // the finger without a layout pass.
        dragged.setTranslationY(dragged.getTranslationY() + y - lastY);
        lastY = y;
        int index = indexOfChild(dragged);
        float center = dragged.getTop() + dragged.getTranslationY() + dragged.getHeight() / 2f;
        View above = index > 0 ? getChildAt(index - 1) : null;
        View below = index < getChildCount() - 1 ? getChildAt(index + 1) : null;
        // A swap happens once the dragged centre passes a draggable neighbour's midpoint. Example:
        // top 100, height 50 and translation 55 give a centre of 180; a neighbour below with top
        // 150 and height 50 has its midpoint at 175, so the two swap with a shift of 50.
        if (below != null && handles.containsKey(below) && center > below.getTop() + below.getHeight() / 2f) {
            swap(index, index + 1, below.getHeight());
        } else if (above != null && handles.containsKey(above) && center < above.getTop() + above.getHeight() / 2f) {
            swap(index, index - 1, -above.getHeight());
        }
        scrollContainer();
    }

    /**
     * Moves the dragged child from index to target; the translation keeps it under the finger
     * after the layout places it at its new slot.
     */
    private void swap(int index, int target, int shift) {
        View other = getChildAt(target);
        View moving = dragged;
        // The InLayout variants skip the layout request each call would make, so one requestLayout
        // follows both steps.
        removeViewInLayout(moving);
        addViewInLayout(moving, target, moving.getLayoutParams(), true);
        // In the example, translation 55 minus shift 50 leaves 5, because the child's new slot
        // starts 50 pixels lower.
        moving.setTranslationY(moving.getTranslationY() - shift);
        requestLayout();
        if (swapListener != null) {
            // The listener gets the moved child with its old index and the neighbour with the
            // index the child now occupies.
            swapListener.onSwap(moving, index, other, target);
        }
    }

    private void scrollContainer() {
        if (containerScrollView == null) {
            return;
        }
        int[] location = new int[2];
        dragged.getLocationOnScreen(location);
        int[] scrollLocation = new int[2];
        containerScrollView.getLocationOnScreen(scrollLocation);
        // This is the dragged child's on-screen distance from the top of the scroll view.
        int top = location[1] - scrollLocation[1];
        int edge = dragged.getHeight() / 2;
        // Within half the child's height of either edge, each move scrolls by touchSlop. Example:
        // height 80 gives an edge of 40, so a top of 30 scrolls up.
        if (top < edge) {
            containerScrollView.smoothScrollBy(0, -touchSlop);
        } else if (top + dragged.getHeight() > containerScrollView.getHeight() - edge) {
            containerScrollView.smoothScrollBy(0, touchSlop);
        }
    }

    private void endDrag() {
        if (dragged != null) {
            // Clearing the translation lets the child show at the slot the layout gave it.
            dragged.setTranslationY(0);
            requestLayout();
        }
        dragged = null;
        candidate = null;
    }
}
