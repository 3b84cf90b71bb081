package dev.sumi.airshipcharts.jm;

import java.util.List;

import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.display.PolygonOverlay;

/**
 * The JourneyMap overlays owned by one craft, plus the smoothed motion state used to derive its
 * heading. Kept together so a craft's overlays and the velocity driving its arrow stay in sync.
 *
 * <p>Package-private mutable state on purpose — this is a small internal struct, not an API.
 */
final class CraftOverlays {

    /**
     * Null until first drawn and after removeOverlays. Otherwise it is moved in place rather than
     * recreated.
     */
    PolygonOverlay footprint;   // ground-plane footprint polygon
    /**
     * Non-null only while the craft is moving and SHOW_ICON is on. It is removed the update it
     * stops.
     */
    PolygonOverlay arrow;       // direction arrow polygon
    /**
     * Created only when SHOW_LABEL is on. It is repositioned on each repush.
     */
    MarkerOverlay marker;       // transparent point that carries the name label
    /** Current arrow length in blocks; recomputed whenever the arrow is pushed. */
    double arrowLength = 8.0;

    /** Last horizontal X position, used to compute per-tick displacement. NaN = not seeded yet. */
    double lastX = Double.NaN;
    /** Last known Y, kept so a retired craft's "last seen" marker still appears at the right height. */
    double lastY = 64.0;

    /** Last horizontal Z position, used to compute per-tick displacement. */
    double lastZ = Double.NaN;

    /** Smoothed heading (compass degrees). Derived from motion once the craft moves, else fallback. */
    double heading = Double.NaN;
    /** True once {@link #heading} reflects real motion rather than the fallback. */
    boolean headingFromMotion = false;

    /** Whether the craft is currently moving — gates the arrow so a stopped craft never mis-points. */
    boolean moving = false;

    /** EMA-smoothed horizontal velocity (blocks/tick). */
    double velX = 0.0, velZ = 0.0;

    /** Accumulated ticks below the movement threshold; drives the stopped/moving hysteresis. */
    int stillTicks = 0;
    
    /** Last drawn label, so a name/distance change refreshes the marker title. */
    String lastLabel = null;
    /** Last heading actually drawn (integer degrees), to gate re-pushes. */
    int lastHeadingInt = Integer.MIN_VALUE;

    /** Last name seen, kept so a vanished craft can show a "last seen" label. */
    String name;

    // What we last pushed to JourneyMap — used to skip no-op updates (limits flicker).
    double pushedX = Double.NaN;
    /**
     * NaN makes the first update count as moved, so everything is drawn on first sight.
     */
    double pushedZ = Double.NaN;
    /**
     * Unset sentinel, so the first geometry check reports a change.
     */
    int pushedY = Integer.MIN_VALUE;

    /** The footprint geometry last drawn — compared against each scan to know when to repush. */
    List<double[]> pushedFootprint = List.of();
}
