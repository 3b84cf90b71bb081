/*
 * Tests SableScanner.scan on a fresh overworld level. Sub-levels joined by constraints count as
 * one craft. An unnamed part inside a bigger craft is absorbed into it. The minimum volume applies
 * to a craft's total, and unnamed crafts can be left out. A craft's centre comes from its render
 * pose.
 */
package dev.sumi.airshipcharts.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import example.Hosts;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

class SableScannerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own level and therefore its
     * own empty sub-level container.
     */
    private final ClientLevel level = new ClientLevel(Level.OVERWORLD);

    private List<CraftSnapshot> scan(long minVolume, boolean includeUnnamed, SubLevel... subLevels) {
        SubLevelContainer.getContainer(level).getAllSubLevels().addAll(List.of(subLevels));
        List<CraftSnapshot> snaps = SableScanner.scan(level, minVolume, includeUnnamed);
        // Sorted by volume so assertions don't depend on the order scan returns crafts.
        return snaps.stream().sorted(Comparator.comparingLong(CraftSnapshot::volume)).toList();
    }

    @Test
    void constraintsJoinAndContainmentTakesOnlyUnnamedPartsIntoBiggerOnes() {
        SubLevel ship = Hosts.subLevel("Ship", 4, 4, 4, 0, 64, 0, 0);
        SubLevel towed = Hosts.subLevel(null, 2, 2, 2, 50, 64, 0, 0);
        ship.constrainTo(towed);
        // The Ship (64) is joined to the towed piece (8) by a constraint and absorbs the unnamed
        // cube inside it (1), giving 73. Dinghy also lies inside Ship's box but is named, so it
        // stays a craft of volume 1. The two overlapping 27-block cubes are the same size, so
        // neither absorbs the other.
        List<CraftSnapshot> snaps = scan(1, true, ship, towed,
                Hosts.subLevel(null, 1, 1, 1, 1, 64, 1, 0),
                Hosts.subLevel("Dinghy", 1, 1, 1, -1, 64, -1, 0),
                Hosts.subLevel(null, 3, 3, 3, 100, 64, 0, 0),
                Hosts.subLevel(null, 3, 3, 3, 100.5, 64, 0, 0));
        assertEquals(List.of(1L, 27L, 27L, 64L + 8 + 1), snaps.stream().map(CraftSnapshot::volume).toList());
        assertEquals("Ship", snaps.get(3).name());
        // The joined craft keeps Ship's id, not the towed piece's.
        assertEquals(ship.getUniqueId(), snaps.get(3).id());
    }

    @Test
    void craftNameMinimumVolumeAndUnnamedFilter() {
        SubLevel cabin = Hosts.subLevel("Cabin", 2, 2, 2, 0, 64, 0, 0);
        SubLevel hull = Hosts.subLevel(null, 4, 4, 4, 10, 64, 0, 0);
        SubLevel mast = Hosts.subLevel("Mast", 1, 3, 1, 20, 64, 0, 0);
        cabin.constrainTo(hull);
        hull.constrainTo(mast);
        SubLevel crate = Hosts.subLevel(null, 2, 2, 2, 100, 64, 0, 0);
        SubLevel boat = Hosts.subLevel("Boat", 2, 1, 1, 200, 64, 0, 0);
        SubLevel galleon = Hosts.subLevel("Galleon", 3, 1, 1, 210, 64, 0, 0);
        boat.constrainTo(galleon);
        // Cabin, hull and Mast chain into one craft of 8 + 64 + 3 = 75. Boat and Galleon make 5,
        // which passes the minimum of 4 although each part alone is below it. The unnamed crate
        // (8) is left out because unnamed crafts are excluded.
        List<CraftSnapshot> snaps = scan(4, false, cabin, hull, mast, crate, boat, galleon);
        assertEquals(List.of(5L, 75L), snaps.stream().map(CraftSnapshot::volume).toList());
        assertEquals("Galleon", snaps.get(0).name());
        // Here the name comes from Cabin, the bigger of the two named parts, while the id comes
        // from hull, the biggest part.
        assertEquals("Cabin", snaps.get(1).name());
        assertEquals(hull.getUniqueId(), snaps.get(1).id());
    }

    @Test
    void theRenderPoseWinsOverTheLogicalPose() {
        BoundingBox3i box = new BoundingBox3i(0, 0, 0, 1, 1, 1);
        Pose3d logical = new Pose3d(new Vector3d(0, 64, 0), new Quaterniond(), new Vector3d(1, 1, 1));
        Pose3d render = new Pose3d(new Vector3d(30, 64, 0), new Quaterniond(), new Vector3d(1, 1, 1));
        // The 2-block box rotates about its own centre (1, 1, 1), so its centre lands on the pose
        // position. The render pose puts it at x = 30 and the logical pose at x = 0.
        CraftSnapshot snap = scan(1, true, new ClientSubLevel("Ship", box, logical, render)).get(0);
        assertEquals(30, snap.centerX(), 1e-9);
    }
}
