// Stand-in for Sable's sub-level: a physics craft's blocks in a plot, its pose in the world, its name and
// the sub-levels it is joined to by constraints.
package dev.ryanhcode.sable.sublevel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;

public class SubLevel {
    private final UUID uniqueId = UUID.randomUUID();
    private final String name;
    private final Plot plot;
    private final Pose3dc logicalPose;
    private final List<SubLevel> constrained = new ArrayList<>();
    private boolean removed;

    public SubLevel(String name, BoundingBox3ic bounds, Pose3dc logicalPose) {
        this.name = name;
        this.plot = new Plot(bounds);
        this.logicalPose = logicalPose;
    }

    public UUID getUniqueId() { return uniqueId; }
    public String getName() { return name; }
    public Plot getPlot() { return plot; }
    public Pose3dc logicalPose() { return logicalPose; }
    public boolean isRemoved() { return removed; }
    public List<SubLevel> getConstrained() { return constrained; }

    public void remove() {
        removed = true;
    }

    /** Joins the two sub-levels by a constraint, both ways. */
    public void constrainTo(SubLevel other) {
        constrained.add(other);
        other.constrained.add(this);
    }
}
