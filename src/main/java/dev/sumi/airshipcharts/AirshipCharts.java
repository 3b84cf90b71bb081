/*
 * Client-only mod entry point. The constructor registers the client config spec and the toggle key
 * mapping, polls that key after each client tick, and adds a config screen to the Mods list. A
 * test harness loads by reflection only when the airshipcharts.autotest system property is true.
 */
package dev.sumi.airshipcharts;

import com.mojang.logging.LogUtils;

import dev.sumi.airshipcharts.config.ChartsConfig;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(value = AirshipCharts.MODID, dist = Dist.CLIENT)
public final class AirshipCharts {

    public static final String MODID = "airshipcharts";
    public static final Logger LOGGER = LogUtils.getLogger();

    public AirshipCharts(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, ChartsConfig.SPEC);

        // Key mappings must be registered on the mod bus, while the per-tick poll goes on the
        // global NeoForge game bus.
        modBus.addListener(RegisterKeyMappingsEvent.class, event -> event.register(Keys.TOGGLE));
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> Keys.onClientTick());

        // In-game config GUI, reachable from the Mods list.
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                ConfigurationScreen::new);

        // Optional dev test harness, loaded reflectively only when the
        // "airshipcharts.autotest" system property is set.
        if (Boolean.getBoolean("airshipcharts.autotest")) {
            try {
                Class.forName("dev.sumi.airshipcharts.devtest.DevAutoTest")
                        .getMethod("init").invoke(null);
            } catch (ReflectiveOperationException e) {
                LOGGER.error("[Airship Charts] Could not start dev auto test", e);
            }
        }
    }

    /**
     * Builds an id in this mod's namespace, e.g. id("footprint") gives airshipcharts:footprint.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
