/*
 * Drives a drag-to-reorder layout with synthetic touch events under Robolectric. A plain header
 * and two drag rows, each 100 px tall, are placed in the layout inside a scroll view. After layout
 * they sit at 0–100, 100–200 and 200–300. Down, move and up events are then sent, and every swap
 * the layout reports is recorded. The test checks that only drag rows move and that a row swaps
 * only once dragged far enough into its neighbour.
 */
package io.selrera.ui.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragLinearLayoutTest {

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x stays at 10, inside the 100 px width, and only y varies between calls.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the platform's pool once it has been dispatched.
        event.recycle();
    }

    /** An action row dragged below the middle of the next one changes places with it, as the editors reorder actions. */
    @Test
    public void rowDraggedPastItsNeighbourSwapsWithIt() {
        ScrollView scrollView = new ScrollView(RuntimeEnvironment.getApplication());
        DragLinearLayout layout = new DragLinearLayout(RuntimeEnvironment.getApplication());
        scrollView.addView(layout);
        layout.setContainerScrollView(scrollView);
        View header = new View(RuntimeEnvironment.getApplication());
        layout.addView(header, new LinearLayout.LayoutParams(100, 100));
        View first = new View(RuntimeEnvironment.getApplication());
        View second = new View(RuntimeEnvironment.getApplication());
        first.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
        second.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
        // Each row is passed both as the view and as the second argument, and a touch at y 150
        // inside the first row starts its drag below.
        layout.addDragView(first, first);
        layout.addDragView(second, second);
        final List<int[]> swaps = new ArrayList<>();
        layout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                swaps.add(new int[]{firstPosition, secondPosition});
            }
        });
        // Measuring and laying out gives the children their tops; without this step every child
        // sits at 0, and the y values below would not land on separate rows.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 100, 1000);

        // The header is no drag view: dragging it moves nothing.
        touch(layout, MotionEvent.ACTION_DOWN, 50);
        touch(layout, MotionEvent.ACTION_MOVE, 190);
        touch(layout, MotionEvent.ACTION_UP, 190);
        assertEquals(0, swaps.size());

        // 150 is the middle of the first row, which spans 100–200, so the row's middle follows the
        // pointer from here.
        touch(layout, MotionEvent.ACTION_DOWN, 150);
        touch(layout, MotionEvent.ACTION_MOVE, 210);
        // Moved 60 px, the row's middle is at 210, still above the second row's middle at 250, so
        // nothing swaps yet.
        assertEquals(0, swaps.size());
        // At 270 the dragged middle is past 250, and the rows swap.
        touch(layout, MotionEvent.ACTION_MOVE, 270);
        touch(layout, MotionEvent.ACTION_UP, 270);

        assertEquals(1, swaps.size());
        // Positions count the header as child 0, so the two rows are positions 1 and 2.
        assertEquals(1, swaps.get(0)[0]);
        assertEquals(2, swaps.get(0)[1]);
        assertSame(header, layout.getChildAt(0));
        assertSame(second, layout.getChildAt(1));
        assertSame(first, layout.getChildAt(2));
        // After the finger lifts, the moved row is expected to rest in its new slot with no
        // leftover drag offset.
        assertEquals(0f, first.getTranslationY(), 0f);
    }
}
