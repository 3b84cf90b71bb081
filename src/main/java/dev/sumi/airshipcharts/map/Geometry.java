package dev.sumi.airshipcharts.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Tiny pure-math helpers (no Minecraft types). */
public final class Geometry {
	private Geometry() {}

	/** Convex hull (Andrew's monotone chain), counter-clockwise in XZ. */
	public static List<double[]> convexHull(List<double[]> input) {
		// Fewer than three points are returned as given, unsorted and with no duplicates removed.
		if (input.size() < 3) return new ArrayList<>(input);
		double[][] pts = input.toArray(new double[0][]);
		Arrays.sort(pts, Comparator.<double[]>comparingDouble(p -> p[0]).thenComparingDouble(p -> p[1]));
		double[][] hull = new double[2 * pts.length][];
		int k = 0;
		for (double[] p : pts) {
			while (k >= 2 && cross(hull[k - 2], hull[k - 1], p) <= 0) k--;
			hull[k++] = p;
		}
		// t = k + 1 keeps the upper pass from popping points of the finished lower hull.
		for (int i = pts.length - 2, t = k + 1; i >= 0; i--) {
			double[] p = pts[i];
			while (k >= t && cross(hull[k - 2], hull[k - 1], p) <= 0) k--;
			hull[k++] = p;
		}
		// The last point pushed repeats the first, so it is left out.
		List<double[]> out = new ArrayList<>(k - 1);
		for (int i = 0; i < k - 1; i++) out.add(hull[i]);
		return out;
	}

	private static double cross(double[] o, double[] a, double[] b) {
		return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
	}

	/** Heading in degrees, 0° = -Z (north), 90° = +X (east), wrapped to [0, 360). */
	public static double headingDegrees(double dx, double dz) {
		// The atan2(dx, -dz) order makes -Z read 0°. For example, dx = 1, dz = 0 gives 90°.
		double deg = Math.toDegrees(Math.atan2(dx, -dz));
		return deg < 0 ? deg + 360.0 : deg;
	}

	/** Arrow points (local origin, heading 0 = -Z) for translation at {@code (cx, cz)} about {@code headingDeg}. */
	public static List<double[]> arrow(double cx, double cz, double headingDeg, double length) {
		double h = length / 2.0;
		double w = length * 0.38;
		// tip, right wing, notch, left wing
		double[][] local = { { 0, -h }, { w, h }, { 0, h * 0.35 }, { -w, h } };
		double a = Math.toRadians(headingDeg);
		double cos = Math.cos(a), sin = Math.sin(a);
		List<double[]> out = new ArrayList<>(4);
		for (double[] p : local) {
			// rotate the local (x, z) offset into world (x, z)
			out.add(new double[] { cx + p[0] * cos - p[1] * sin, cz + p[0] * sin + p[1] * cos });
		}
		return out;
	}

	/** True if {@code (x, z)} lies inside the convex hull (CCW), allowing {@code margin} blocks of outset. */
	public static boolean contains(List<double[]> ccwHull, double x, double z, double margin) {
		int n = ccwHull.size();
		if (n < 3) return false;
		for (int i = 0; i < n; i++) {
			double[] a = ccwHull.get(i), b = ccwHull.get((i + 1) % n);
			double ex = b[0] - a[0], ez = b[1] - a[1];
			double len = Math.sqrt(ex * ex + ez * ez);
			if (len == 0) continue;
			// a point is outside this edge if its signed distance (cross / len) < -margin
			double cross = ex * (z - a[1]) - ez * (x - a[0]);
			// Comparing the cross product with margin * len avoids dividing by len. For example,
			// on an edge of length 2, a point 0.5 outside gives cross = -1, which is not below -2
			// with margin 1, so it counts as inside.
			if (cross < -margin * len) return false;
		}
		return true;
	}

	/** True if both point lists fall into the same XZ grid cells, point by point. */
	public static boolean sameBlockFootprint(List<double[]> a, List<double[]> b) {
		if (a.size() != b.size()) return false;
		for (int i = 0; i < a.size(); i++) {
			if (Math.floor(a.get(i)[0]) != Math.floor(b.get(i)[0])
					|| Math.floor(a.get(i)[1]) != Math.floor(b.get(i)[1])) return false;
		}
		return true;
	}

	/**
	 * Returns the larger of the bounding box's X and Z spans, or 0 for no points.
	 */
	public static double maxExtent(List<double[]> pointsXZ) {
		if (pointsXZ.isEmpty()) return 0;
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
		for (double[] p : pointsXZ) {
			minX = Math.min(minX, p[0]);
			maxX = Math.max(maxX, p[0]);
			minZ = Math.min(minZ, p[1]);
			maxZ = Math.max(maxZ, p[1]);
		}
		return Math.max(maxX - minX, maxZ - minZ);
	}

	/** Shortest angular distance between two headings, in degrees [0, 180]. */
	public static double angleDelta(double a, double b) {
		// For example, 350° and 10° give 340, which folds to 20.
		double d = Math.abs(a - b) % 360.0;
		return d > 180.0 ? 360.0 - d : d;
	}
}
