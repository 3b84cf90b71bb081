// Stand-in for JourneyMap's label style.
package journeymap.api.v2.client.model;

import journeymap.api.v2.client.display.Context;

public class TextProperties {
    private int color, backgroundColor;
    private float backgroundOpacity;
    private boolean fontShadow;
    private Context.UI[] activeUIs;

    public TextProperties setColor(int color) { this.color = color; return this; }
    public TextProperties setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; return this; }
    public TextProperties setBackgroundOpacity(float backgroundOpacity) { this.backgroundOpacity = backgroundOpacity; return this; }
    public TextProperties setFontShadow(boolean fontShadow) { this.fontShadow = fontShadow; return this; }
    public TextProperties setActiveUIs(Context.UI... activeUIs) { this.activeUIs = activeUIs; return this; }
}
