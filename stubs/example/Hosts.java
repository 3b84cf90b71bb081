// The example: plays the hosts that the mod runs in, which are not here. NeoForge constructs the mod,
// JourneyMap starts its plugin, Minecraft ticks the client and Sable fills the level with sub-levels;
// then it prints what the mod asked JourneyMap to show. Not part of the mod jar.
package example;

import java.util.ArrayList;
import java.util.List;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.sumi.airshipcharts.AirshipCharts;
import dev.sumi.airshipcharts.jm.AirshipChartsPlugin;
import journeymap.api.v2.client.ClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.Displayable;
import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.display.Overlay;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.common.JourneyMapPlugin;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class Hosts {
    private static int plots = 0;

    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container = new ModContainer(AirshipCharts.MODID);
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final ClientAPI journeyMap = new ClientAPI();
    public final LocalPlayer player = new LocalPlayer(100, 70, 60);

    /** Starts the mod and its JourneyMap plugin, and puts the player into the overworld. */
    public Hosts() throws ReflectiveOperationException {
        // NeoForge: constructs the mod, then lets it register its key mappings.
        new AirshipCharts(modBus, container);
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));

        // JourneyMap: takes the annotated plugin of the same mod id and hands it the API.
        Class<?> pluginClass = AirshipChartsPlugin.class;
        IClientPlugin plugin = (IClientPlugin) pluginClass.getDeclaredConstructor().newInstance();
        if (!pluginClass.isAnnotationPresent(JourneyMapPlugin.class) || !plugin.getModId().equals(AirshipCharts.MODID)) {
            throw new IllegalStateException("Not a JourneyMap plugin of " + AirshipCharts.MODID);
        }
        plugin.initialize(journeyMap);

        Minecraft.getInstance().player = player;
        enter(Level.OVERWORLD);
    }

    /** Minecraft: the player joins a new level of the given dimension. */
    public ClientLevel enter(ResourceKey<Level> dimension) {
        ClientLevel level = new ClientLevel(dimension);
        Minecraft.getInstance().level = level;
        return level;
    }

    /** Sable: the sub-levels of the current level. */
    public List<SubLevel> subLevels() {
        return SubLevelContainer.getContainer(Minecraft.getInstance().level).getAllSubLevels();
    }

    /** Minecraft: runs client ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public List<Displayable> shown() {
        return journeyMap.getShown(AirshipCharts.MODID);
    }

    /**
     * Sable: a sub-level of sizeX * sizeY * sizeZ blocks in a plot of its own, with its centre at
     * (x, y, z) in the world and its front (plot -Z) turned to the given compass yaw.
     */
    public static ClientSubLevel subLevel(String name, int sizeX, int sizeY, int sizeZ, double x, double y, double z, double yaw) {
        int plotX = 4096 * plots++;
        BoundingBox3i box = new BoundingBox3i(plotX, 0, 0, plotX + sizeX - 1, sizeY - 1, sizeZ - 1);
        Pose3d pose = new Pose3d(new Vector3d(x, y, z), new Quaterniond().rotateY(Math.toRadians(-yaw)),
                new Vector3d(plotX + sizeX / 2.0, sizeY / 2.0, sizeZ / 2.0));
        return new ClientSubLevel(name, box, pose, pose);
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        Hosts hosts = new Hosts();
        SubLevel hull = subLevel("Aurora", 10, 4, 6, 120, 90, 80, 30);
        SubLevel gondola = subLevel(null, 4, 3, 4, 124, 86, 84, 30);
        hull.constrainTo(gondola);
        SubLevel debris = subLevel(null, 1, 1, 1, 119, 90, 79, 0);
        ClientSubLevel kestrel = subLevel("Kestrel", 5, 3, 7, 60, 100, 40, 90);
        hosts.subLevels().addAll(List.of(hull, gondola, debris, kestrel));

        for (int i = 0; i < 20; i++) {
            ((Pose3d) kestrel.renderPose()).position().add(0.5, 0, 0);
            hosts.tick(1);
        }
        print(hosts, "After 20 ticks, Kestrel flying east at 0.5 blocks a tick:");

        kestrel.remove();
        hosts.tick(2);
        print(hosts, "Kestrel has left:");

        for (int press = 0; press < 2; press++) {
            hosts.keyMappings.get(0).press();
            hosts.tick(2);
            print(hosts, "Toggle key pressed, action bar: " + hosts.player.lastMessage.getString());
        }

        Screen screen = hosts.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(hosts.container, new Screen());
        System.out.println("Config screen:");
        ((ConfigurationScreen) screen).rows().forEach(row -> System.out.println("  " + row));
    }

    private static void print(Hosts hosts, String heading) {
        System.out.println(heading);
        if (hosts.shown().isEmpty()) System.out.println("  (nothing on the map)");
        for (Displayable shown : hosts.shown()) {
            Overlay overlay = (Overlay) shown;
            String where = shown instanceof MarkerOverlay marker
                    ? "label '" + marker.getLabel() + "' at " + text(marker.getPoint())
                    : "points " + ((PolygonOverlay) shown).getOuterArea().getPoints().stream().map(Hosts::text).toList();
            System.out.printf("  %-14s '%s' %s order %d %s%n", shown.getClass().getSimpleName(), overlay.getTitle(),
                    overlay.getDimension().location(), overlay.getDisplayOrder(), where);
        }
    }

    private static String text(BlockPos pos) {
        return "(" + pos.x() + ", " + pos.y() + ", " + pos.z() + ")";
    }
}
