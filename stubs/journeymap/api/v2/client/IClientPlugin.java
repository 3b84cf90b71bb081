// Stand-in for JourneyMap's client plugin interface.
package journeymap.api.v2.client;

public interface IClientPlugin {
    void initialize(IClientAPI jmClientApi);

    String getModId();
}
