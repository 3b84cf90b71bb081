// Stand-in for JourneyMap's base of everything a mod shows: the owning mod id.
package journeymap.api.v2.client.display;

public abstract class Displayable {
    private final String modId;

    protected Displayable(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }
}
