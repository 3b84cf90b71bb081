// Stand-in for JourneyMap's client API: show and remove what a mod draws on the maps.
package journeymap.api.v2.client;

import journeymap.api.v2.client.display.Displayable;

public interface IClientAPI {
    void show(Displayable displayable) throws Exception;

    void remove(Displayable displayable);

    void removeAll(String modId);
}
