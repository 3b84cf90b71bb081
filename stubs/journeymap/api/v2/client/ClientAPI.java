// Stand-in for JourneyMap's implementation of the client API: keeps what each mod shows, removes it on
// request, and refuses a marker whose icon texture is not on the class path. Nothing is drawn.
package journeymap.api.v2.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import journeymap.api.v2.client.display.Displayable;
import journeymap.api.v2.client.display.MarkerOverlay;
import net.minecraft.resources.ResourceLocation;

public class ClientAPI implements IClientAPI {
    private final Map<String, Set<Displayable>> shown = new HashMap<>();

    @Override
    public void show(Displayable displayable) {
        if (displayable instanceof MarkerOverlay marker) {
            ResourceLocation icon = marker.getIcon().getImageLocation();
            if (ClientAPI.class.getClassLoader().getResource("assets/" + icon.namespace() + "/" + icon.path()) == null) {
                throw new IllegalArgumentException("No texture " + icon);
            }
        }
        shown.computeIfAbsent(displayable.getModId(), id -> new LinkedHashSet<>()).add(displayable);
    }

    @Override
    public void remove(Displayable displayable) {
        Set<Displayable> set = shown.get(displayable.getModId());
        if (set != null) set.remove(displayable);
    }

    @Override
    public void removeAll(String modId) {
        shown.remove(modId);
    }

    /** What the mod shows now, in the order it was first shown. */
    public List<Displayable> getShown(String modId) {
        return new ArrayList<>(shown.getOrDefault(modId, Set.of()));
    }
}
