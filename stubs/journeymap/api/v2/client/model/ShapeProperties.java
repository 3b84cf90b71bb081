// Stand-in for JourneyMap's shape style: stroke and fill.
package journeymap.api.v2.client.model;

public class ShapeProperties {
    private int strokeColor, fillColor;
    private float strokeOpacity, strokeWidth, fillOpacity;

    public int getFillColor() { return fillColor; }
    public float getFillOpacity() { return fillOpacity; }

    public ShapeProperties setStrokeColor(int strokeColor) { this.strokeColor = strokeColor; return this; }
    public ShapeProperties setStrokeOpacity(float strokeOpacity) { this.strokeOpacity = strokeOpacity; return this; }
    public ShapeProperties setStrokeWidth(float strokeWidth) { this.strokeWidth = strokeWidth; return this; }
    public ShapeProperties setFillColor(int fillColor) { this.fillColor = fillColor; return this; }
    public ShapeProperties setFillOpacity(float fillOpacity) { this.fillOpacity = fillOpacity; return this; }
}
