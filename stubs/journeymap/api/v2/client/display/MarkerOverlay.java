// Stand-in for JourneyMap's marker overlay: an icon with a label at a block.
package journeymap.api.v2.client.display;

import journeymap.api.v2.client.model.MapImage;
import net.minecraft.core.BlockPos;

public class MarkerOverlay extends Overlay {
    private final MapImage icon;
    private BlockPos point;
    private String label;

    public MarkerOverlay(String modId, BlockPos point, MapImage icon) {
        super(modId);
        this.point = point;
        this.icon = icon;
    }

    public MapImage getIcon() { return icon; }
    public BlockPos getPoint() { return point; }
    public String getLabel() { return label; }

    public void setPoint(BlockPos point) { this.point = point; }
    public void setLabel(String label) { this.label = label; }
}
