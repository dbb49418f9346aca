/*
 * Checks that BoundsCalculator.refresh reports one box spanning every provider's point, skips
 * providers that return null, and clamps out-of-range coordinates. When no provider yields bounds,
 * the expected report is null. Each point helper returns a zero-size box whose min and max corners
 * are the same coordinate.
 */
package com.briroto.android.bounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.briroto.android.hal.ObjectList;

import org.junit.Test;

public class BoundsCalculatorTest
{
    /**
     * The callback writes here; each JUnit test runs on a fresh instance, so it starts null.
     */
    private Bounds reported;

    private static BoundsProvider point(double lat, double lng)
    {
        return () -> new SimpleBounds(lat, lng, lat, lng);
    }

    @Test
    public void reportsTheBoxAroundAllPointsSkippingProvidersWithoutBounds()
    {
        ObjectList<BoundsProvider> points = new ObjectList<BoundsProvider>();
        points.addElement(point(10, 20));
        points.addElement(() -> null);
        points.addElement(point(-5, 50));
        points.addElement(point(95, -200));   // clamped to (90, -180)

        // The callback stores whatever it receives, and the asserts read that stored box.
        new BoundsCalculator(bounds -> reported = bounds, points).refresh();

        // The expected min latitude of -5 comes from (-5, 50). Min longitude -180 and max latitude
        // 90 come from the clamped (95, -200). Max longitude 50 comes from (-5, 50), the largest
        // of 20, 50 and -180.
        assertEquals(-5, reported.getMinPoint().getLatitude(), 0);
        assertEquals(-180, reported.getMinPoint().getLongitude(), 0);
        assertEquals(90, reported.getMaxPoint().getLatitude(), 0);
        assertEquals(50, reported.getMaxPoint().getLongitude(), 0);
    }

    @Test
    public void reportsNothingWhenNoProviderHasBounds()
    {
        ObjectList<BoundsProvider> none = new ObjectList<BoundsProvider>();
        none.addElement(() -> null);

        new BoundsCalculator(bounds -> reported = bounds, none).refresh();

        // This passes whether the callback got null or was never called, because reported starts
        // null.
        assertNull(reported);
    }
}
