/*
 * Tests the plain 2D geometry the map code uses: convex hulls, compass headings, the heading
 * arrow's points, point-in-polygon with a margin, the same-footprint check, extents and angle
 * differences. Points are double[] {x, y} pairs throughout.
 */
package dev.sumi.airshipcharts.map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class GeometryTest {
    /**
     * A 2 x 2 square listed counter-clockwise from the origin; it is the expected hull and the
     * shape for the containment tests.
     */
    private static final List<double[]> SQUARE = List.of(new double[] { 0, 0 }, new double[] { 2, 0 },
            new double[] { 2, 2 }, new double[] { 0, 2 });

    @Test
    void hullKeepsTheCornersCounterClockwise() {
        // Scrambled input with an interior point (1, 1) and a point (1, 0) on an edge; both must
        // be dropped.
        List<double[]> hull = Geometry.convexHull(List.of(new double[] { 2, 2 }, new double[] { 1, 1 },
                new double[] { 0, 0 }, new double[] { 0, 2 }, new double[] { 2, 0 }, new double[] { 1, 0 }));
        assertEquals(4, hull.size());
        // The hull starts at (0, 0) and goes counter-clockwise.
        for (int i = 0; i < 4; i++) assertArrayEquals(SQUARE.get(i), hull.get(i));
    }

    @Test
    void headingIsCompassDegreesAndTheArrowTipPointsAlongIt() {
        // 0 degrees is -y (north), and angles grow clockwise: +x is 90.
        assertEquals(0, Geometry.headingDegrees(0, -1), 1e-9);
        assertEquals(90, Geometry.headingDegrees(1, 0), 1e-9);
        assertEquals(180, Geometry.headingDegrees(0, 1), 1e-9);
        assertEquals(270, Geometry.headingDegrees(-1, 0), 1e-9);
        // Centre (10, 20), heading 90 (east), length 4: the tip is half the length ahead at (12,
        // 20).
        List<double[]> arrow = Geometry.arrow(10, 20, 90, 4);
        assertEquals(12, arrow.get(0)[0], 1e-9);
        assertEquals(20, arrow.get(0)[1], 1e-9);
        // The second point is offset in y by 0.38 times the length.
        assertEquals(20 + 4 * 0.38, arrow.get(1)[1], 1e-9);
    }

    @Test
    void containsAllowsTheMargin() {
        assertTrue(Geometry.contains(SQUARE, 1, 1, 0));
        assertFalse(Geometry.contains(SQUARE, 2.5, 1, 0));
        // A margin of 1 widens the square enough to take x = 2.5 but not x = 3.5.
        assertTrue(Geometry.contains(SQUARE, 2.5, 1, 1));
        assertFalse(Geometry.contains(SQUARE, 3.5, 1, 1));
        // Two points enclose no area, so nothing is inside them.
        assertFalse(Geometry.contains(SQUARE.subList(0, 2), 1, 0, 1));
    }

    @Test
    void footprintExtentAndAngleRules() {
        // Each corner here moves by less than a block (at most 0.9), so these count as the same
        // footprint.
        assertTrue(Geometry.sameBlockFootprint(SQUARE, List.of(new double[] { 0.9, 0.1 }, new double[] { 2.5, 0 },
                new double[] { 2, 2.9 }, new double[] { 0, 2 })));
        // A corner moved by exactly one block counts as a change.
        assertFalse(Geometry.sameBlockFootprint(SQUARE, List.of(new double[] { 1, 0 }, new double[] { 2, 0 },
                new double[] { 2, 2 }, new double[] { 0, 2 })));
        // A different number of points is never the same footprint.
        assertFalse(Geometry.sameBlockFootprint(SQUARE, SQUARE.subList(0, 3)));
        // The larger of the x span (1) and the y span (3).
        assertEquals(3, Geometry.maxExtent(List.of(new double[] { 0, 0 }, new double[] { 1, 3 })));
        assertEquals(0, Geometry.maxExtent(List.of()));
        // The difference is taken the short way round and in either order, so it is never more
        // than 180.
        assertEquals(20, Geometry.angleDelta(350, 10));
        assertEquals(20, Geometry.angleDelta(10, 350));
        assertEquals(180, Geometry.angleDelta(0, 180));
    }
}
