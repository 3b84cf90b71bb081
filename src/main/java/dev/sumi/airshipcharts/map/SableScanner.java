/*
 * Reads every sub-level from the level's container, turns each into a Part through measure, and
 * joins parts with a union-find over the parent index array. Parts are merged first across each
 * part's connected chain, then any unnamed part is attached to the largest bigger part whose hull
 * holds its center. Each resulting group becomes one CraftSnapshot that takes the id, center and
 * yaw of its largest part, the summed volume, and the hull of all corners. Two static flags carry
 * over between calls: one limits logging to a single warning, the other turns off the chain step
 * after a linkage error.
 */
package dev.sumi.airshipcharts.map;

import dev.ryanhcode.sable.api.SubLevelHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.sumi.airshipcharts.AirshipCharts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.level.Level;

import org.joml.Vector3d;

/**
 * Finds every loaded Sable sub-level, measures each one's footprint from its plot bounds, and joins
 * together the sub-levels belonging to one physical craft (constraint connections first, with a
 * containment fallback for unnamed sub-levels).
 */
public final class SableScanner {
	/**
	 * Set on the first failure and never reset, so at most one warning is logged.
	 */
	private static boolean warned = false;
	/**
	 * Once set, the chain join is skipped in this and every later scan.
	 */
	private static boolean chainApiMissing = false;

	private SableScanner() {}

	/**
	 * cornersXZ are the world XZ positions of the eight plot-box corners, and minY and maxY are
	 * the world height range of those same corners.
	 */
	private record Part(SubLevel subLevel, UUID id, String name, List<double[]> cornersXZ,
			double cx, double cy, double cz, double minY, double maxY, double yaw, long volume) {}

	public static List<CraftSnapshot> scan(Level level, long minVolume, boolean includeUnnamed) {
		List<CraftSnapshot> out = new ArrayList<>();
		SubLevelContainer container;
		try {
			container = SubLevelContainer.getContainer(level);
		} catch (Throwable t) {
			warnOnce(t);
			return out;
		}
		if (container == null) return out;

		List<Part> parts = new ArrayList<>();
		// Keys compare by identity. Sub-levels that measure rejected or that threw are missing
		// from this map, so the chain step ignores them.
		Map<SubLevel, Integer> index = new IdentityHashMap<>();
		for (SubLevel subLevel : container.getAllSubLevels()) {
			try {
				Part p = measure(subLevel);
				if (p == null) continue;
				index.put(subLevel, parts.size());
				parts.add(p);
			} catch (Throwable t) {
				warnOnce(t);
			}
		}
		if (parts.isEmpty()) return out;

		// Every part starts as its own root.
		int[] parent = new int[parts.size()];
		for (int i = 0; i < parent.length; i++) parent[i] = i;

		// 1) Real grid joins via the constraint chain.
		if (!chainApiMissing) {
			for (int i = 0; i < parts.size(); i++) {
				try {
					Collection<SubLevel> chain = SubLevelHelper.getConnectedChain(parts.get(i).subLevel());
					for (SubLevel other : chain) {
						Integer j = index.get(other);
						if (j != null) union(parent, i, j);
					}
				} catch (NoSuchMethodError | NoClassDefFoundError e) {
					// A linkage error means the chain method is unavailable. Unions already made
					// in earlier iterations are kept.
					chainApiMissing = true;
					break;
				} catch (Throwable t) {
					warnOnce(t);
				}
			}
		}

		// 2) Containment fallback for unnamed sub-levels: each one is joined to the largest bigger part
		//    that overlaps it vertically and whose footprint contains its center.
		for (int i = 0; i < parts.size(); i++) {
			Part small = parts.get(i);
			if (small.name() != null) continue;
			int best = -1;
			for (int j = 0; j < parts.size(); j++) {
				if (i == j) continue;
				Part big = parts.get(j);
				// The volume must be strictly greater, so two unnamed parts of equal volume never
				// join through this step.
				if (big.volume() <= small.volume()) continue;
				// Allows a gap of one block; for example, small spans y 10 to 12 and big spans 13
				// to 20, and since 12 >= 12 they count as overlapping.
				boolean verticalOverlap = small.maxY() >= big.minY() - 1.0 && small.minY() <= big.maxY() + 1.0;
				if (!verticalOverlap) continue;
				if (Geometry.contains(Geometry.convexHull(big.cornersXZ()), small.cx(), small.cz(), 1.0)
						&& (best < 0 || parts.get(best).volume() < big.volume())) {
					best = j;
				}
			}
			if (best >= 0) union(parent, i, best);
		}

		// Collect groups.
		Map<Integer, List<Part>> groups = new HashMap<>();
		for (int i = 0; i < parts.size(); i++) {
			// Groups are keyed by root index.
			groups.computeIfAbsent(find(parent, i), k -> new ArrayList<>()).add(parts.get(i));
		}

		for (List<Part> group : groups.values()) {
			Part main = group.get(0);
			String name = null;
			long volume = 0;
			List<double[]> corners = new ArrayList<>();
			for (Part p : group) {
				// On equal volumes the earlier part stays main.
				if (p.volume() > main.volume()) main = p;
				volume += p.volume();
				corners.addAll(p.cornersXZ());
			}
			// Use the largest part's name, otherwise the first named part in the group.
			if (main.name() == null) {
				for (Part p : group) if (p.name() != null) { name = p.name(); break; }
			} else {
				name = main.name();
			}
			// Filtering happens after grouping, so small parts still add to a large craft's
			// volume.
			if (volume < minVolume) continue;
			if (name == null && !includeUnnamed) continue;
			out.add(new CraftSnapshot(main.id(), name, main.cx(), main.cy(), main.cz(),
					Geometry.convexHull(corners), main.yaw(), volume));
		}
		return out;
	}

	private static Part measure(SubLevel subLevel) {
		if (subLevel.isRemoved()) return null;
		String name = subLevel.getName();
		if (name != null && name.isBlank()) name = null;

		BoundingBox3ic box = subLevel.getPlot().getBoundingBox();
		if (box == null || box.maxX() < box.minX() || box.maxY() < box.minY() || box.maxZ() < box.minZ()) return null;

		double x0 = box.minX(), y0 = box.minY(), z0 = box.minZ();
		// The box max is an inclusive cell index, so +1 reaches the far face; min 0 and max 2 give
		// a width of 3 cells.
		double x1 = box.maxX() + 1, y1 = box.maxY() + 1, z1 = box.maxZ() + 1;
		long volume = (long) (x1 - x0) * (long) (y1 - y0) * (long) (z1 - z0);

		Pose3dc pose = subLevel instanceof ClientSubLevel client ? client.renderPose() : subLevel.logicalPose();

		List<double[]> corners = new ArrayList<>(8);
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		Vector3d tmp = new Vector3d();
		// Bits 0, 1 and 2 of i pick min or max on X, Y and Z, which yields all eight corners.
		for (int i = 0; i < 8; i++) {
			double lx = (i & 1) == 0 ? x0 : x1;
			double ly = (i & 2) == 0 ? y0 : y1;
			double lz = (i & 4) == 0 ? z0 : z1;
			tmp.set(lx, ly, lz);
			Vector3d world = pose.transformPosition(tmp, new Vector3d());
			corners.add(new double[] { world.x, world.z });
			minY = Math.min(minY, world.y);
			maxY = Math.max(maxY, world.y);
		}

		Vector3d center = pose.transformPosition(new Vector3d((x0 + x1) * 0.5, (y0 + y1) * 0.5, (z0 + z1) * 0.5), new Vector3d());
		// Local -Z is transformed as a direction, so an unrotated sub-level gets heading 0.
		Vector3d forward = pose.transformNormal(new Vector3d(0, 0, -1), new Vector3d());
		double yaw = Geometry.headingDegrees(forward.x, forward.z);

		return new Part(subLevel, subLevel.getUniqueId(), name, corners, center.x, center.y, center.z, minY, maxY, yaw, volume);
	}

	private static int find(int[] parent, int i) {
		while (parent[i] != i) {
			// Path halving points each visited node at its grandparent, which shortens later
			// lookups.
			parent[i] = parent[parent[i]];
			i = parent[i];
		}
		return i;
	}

	private static void union(int[] parent, int a, int b) {
		int ra = find(parent, a), rb = find(parent, b);
		// No rank is kept; a's root always goes under b's root.
		if (ra != rb) parent[ra] = rb;
	}

	private static void warnOnce(Throwable t) {
		if (!warned) {
			warned = true;
			AirshipCharts.LOGGER.warn("[Airship Charts] Could not read Sable sub-levels (is this Sable version supported?)", t);
		}
	}
}
