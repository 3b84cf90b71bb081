// Stand-in for JourneyMap's display contexts: the maps an overlay can be drawn on.
package journeymap.api.v2.client.display;

public interface Context {
    enum UI {
        Minimap, Fullscreen
    }
}
