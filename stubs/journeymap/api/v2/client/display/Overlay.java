// Stand-in for JourneyMap's overlay: where, in which group and order, and on which maps it is drawn.
package journeymap.api.v2.client.display;

import journeymap.api.v2.client.model.TextProperties;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class Overlay extends Displayable {
    private ResourceKey<Level> dimension;
    private String overlayGroupName;
    private String title;
    private int displayOrder;
    private Context.UI[] activeUIs = Context.UI.values();
    private TextProperties textProperties;

    protected Overlay(String modId) {
        super(modId);
    }

    public ResourceKey<Level> getDimension() { return dimension; }
    public String getTitle() { return title; }
    public int getDisplayOrder() { return displayOrder; }
    public Context.UI[] getActiveUIs() { return activeUIs; }

    public void setDimension(ResourceKey<Level> dimension) { this.dimension = dimension; }
    public void setOverlayGroupName(String overlayGroupName) { this.overlayGroupName = overlayGroupName; }
    public void setTitle(String title) { this.title = title; }
    public void setDisplayOrder(int displayOrder) { this.displayOrder = displayOrder; }
    public void setActiveUIs(Context.UI... activeUIs) { this.activeUIs = activeUIs; }
    public void setTextProperties(TextProperties textProperties) { this.textProperties = textProperties; }

    /** Asks for a redraw; there is no renderer here. */
    public void flagForRerender() {}
}
