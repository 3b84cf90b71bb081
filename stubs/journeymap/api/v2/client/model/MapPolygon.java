// Stand-in for JourneyMap's polygon: its corner blocks in order.
package journeymap.api.v2.client.model;

import java.util.List;

import net.minecraft.core.BlockPos;

public class MapPolygon {
    private final List<BlockPos> points;

    public MapPolygon(List<BlockPos> points) {
        this.points = points;
    }

    public List<BlockPos> getPoints() {
        return points;
    }
}
