/*
 * JourneyMap plugin that, once initialised, wraps the client API in one CraftOverlayManager and
 * forwards each client tick end and each logout to it.
 */
package dev.sumi.airshipcharts.jm;

import dev.sumi.airshipcharts.AirshipCharts;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.common.JourneyMapPlugin;

import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The JourneyMap plugin entry point. Client-only. */
@JourneyMapPlugin(apiVersion = "2.0.0")
public class AirshipChartsPlugin implements IClientPlugin {

    /**
     * Null until initialize runs; the listeners that use it are added only after it is assigned.
     */
    private CraftOverlayManager manager;

    @Override
    public String getModId() {
        return AirshipCharts.MODID;
    }

    /** Called by JourneyMap once its API is ready. */
    @Override
    public void initialize(IClientAPI jmClientApi) {
        this.manager = new CraftOverlayManager(jmClientApi);

        // Both listeners sit on the global game bus and read the field when each event fires.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class,
                e -> manager.onClientTick());
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class,
                e -> manager.onLogout());

        AirshipCharts.LOGGER.info("[Airship Charts] JourneyMap plugin initialized");
    }
}
