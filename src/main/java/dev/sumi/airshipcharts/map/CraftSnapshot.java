package dev.sumi.airshipcharts.map;

import java.util.List;
import java.util.UUID;

/**
 * A snapshot of one craft (possibly several joined sub-levels).
 *
 * @param id            UUID of the largest sub-level in the craft
 * @param name          craft name
 * @param centerX/Y/Z   world-space center of the largest sub-level
 * @param footprintXZ   convex hull of the horizontal footprint, counter-clockwise, in world XZ
 * @param fallbackYaw   yaw of the largest sub-level, used to draw the arrow when no velocity is known
 * @param volume        grid volume in cells, summed across every sub-level of the craft
 */
public record CraftSnapshot(UUID id, String name, double centerX, double centerY, double centerZ,
		List<double[]> footprintXZ, double fallbackYaw, long volume) {
}
