// Stand-in for Sable's plot: the region of plot space that holds a sub-level's blocks.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;

public class Plot {
    private final BoundingBox3ic boundingBox;

    public Plot(BoundingBox3ic boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox3ic getBoundingBox() {
        return boundingBox;
    }
}
