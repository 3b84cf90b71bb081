// Stand-in for Sable's client sub-level: it is drawn at a render pose of its own.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;

public class ClientSubLevel extends SubLevel {
    private final Pose3dc renderPose;

    public ClientSubLevel(String name, BoundingBox3ic bounds, Pose3dc logicalPose, Pose3dc renderPose) {
        super(name, bounds, logicalPose);
        this.renderPose = renderPose;
    }

    public Pose3dc renderPose() {
        return renderPose;
    }
}
