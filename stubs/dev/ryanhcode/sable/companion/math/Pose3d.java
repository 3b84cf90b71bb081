// Stand-in for Sable's pose: a world position and an orientation about a rotation point in plot space.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public record Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint) implements Pose3dc {
    @Override
    public Vector3d transformPosition(Vector3dc position, Vector3d dest) {
        return orientation.transform(position.sub(rotationPoint, dest)).add(this.position);
    }

    @Override
    public Vector3d transformNormal(Vector3dc normal, Vector3d dest) {
        return orientation.transform(normal, dest);
    }
}
