// Stand-in for Sable's read-only pose: turns plot-space positions and directions into world space.
package dev.ryanhcode.sable.companion.math;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3d transformPosition(Vector3dc position, Vector3d dest);

    Vector3d transformNormal(Vector3dc normal, Vector3d dest);
}
