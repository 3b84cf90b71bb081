// Stand-in for JourneyMap's map image: a texture region and how it is drawn.
package journeymap.api.v2.client.model;

import net.minecraft.resources.ResourceLocation;

public class MapImage {
    private final ResourceLocation imageLocation;
    private final int textureX, textureY, textureWidth, textureHeight, color;
    private final float opacity;
    private double displayWidth, displayHeight, anchorX, anchorY;

    public MapImage(ResourceLocation imageLocation, int textureX, int textureY, int textureWidth, int textureHeight, int color, float opacity) {
        this.imageLocation = imageLocation;
        this.textureX = textureX;
        this.textureY = textureY;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.color = color;
        this.opacity = opacity;
        this.displayWidth = textureWidth;
        this.displayHeight = textureHeight;
    }

    public ResourceLocation getImageLocation() { return imageLocation; }

    public MapImage setDisplayWidth(double displayWidth) { this.displayWidth = displayWidth; return this; }
    public MapImage setDisplayHeight(double displayHeight) { this.displayHeight = displayHeight; return this; }

    /** Anchors the image at its centre. */
    public MapImage centerAnchors() {
        anchorX = displayWidth / 2;
        anchorY = displayHeight / 2;
        return this;
    }
}
