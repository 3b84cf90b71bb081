/*
 * Drives the whole mod end to end through Hosts, which is built once before all tests. Before each
 * test the client logs out, the config is reset to defaults and a fresh overworld level is
 * entered, so no craft, overlay or toggle state carries over. Each test adds sub-levels, runs
 * client ticks and then reads what the JourneyMap API was asked to show, picking overlays by class
 * and display order. In these tests, polygons at order 1000 are footprints, at 1001 heading arrows
 * and at 999 last-seen outlines; markers at 1002 are live labels and at 1000 last-seen markers.
 */
package dev.sumi.airshipcharts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.sumi.airshipcharts.config.ChartsConfig;
import dev.sumi.airshipcharts.jm.AirshipChartsPlugin;

import example.Hosts;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.display.Overlay;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.common.JourneyMapPlugin;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test a job of ../shared/JOBS.md, with the mod started once as its hosts start it. */
class JobsTest {
    /**
     * The client config file the mod writes; tests read it back to check what was saved.
     */
    private static final Path CONFIG = Path.of("config", "airshipcharts-client.toml");
    private static Hosts hosts;

    @BeforeAll
    static void startHosts() throws Exception {
        // Deleted before the mod starts so it writes a file holding only default values.
        Files.deleteIfExists(CONFIG);
        hosts = new Hosts();
    }

    /** Logs out, reloads a default config, joins a new overworld level and updates on every tick. */
    @BeforeEach
    void newWorld() throws Exception {
        // Logging out first drops every overlay and all craft state left by the previous test.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        Files.deleteIfExists(CONFIG);
        // Re-registering after the delete restores every default, including the enabled switch a
        // toggle test may have left off.
        hosts.container.registerConfig(ModConfig.Type.CLIENT, ChartsConfig.SPEC);
        // With an interval of 1, each tick pushes overlays, so one tick is enough to see a change.
        ChartsConfig.UPDATE_INTERVAL_TICKS.set(1);
        // A new level also gets a new, empty sub-level container, because containers are kept per
        // level.
        hosts.enter(Level.OVERWORLD);
        // Restored because the toggle test sets the player to null.
        Minecraft.getInstance().player = hosts.player;
    }

    /** A 4 x 2 x 4 craft 20 blocks from the player. */
    private static ClientSubLevel craft(String name) {
        // The player stands at (100, 70, 60), so a centre at (100, 70, 80) is 20 blocks away and
        // labels read "(20m)".
        ClientSubLevel craft = Hosts.subLevel(name, 4, 2, 4, 100, 70, 80, 0);
        hosts.subLevels().add(craft);
        return craft;
    }

    /**
     * Moves the craft 0.5 blocks east and then runs one tick, so the mod sees steady motion; 10
     * ticks end with the centre at x = 105.
     */
    private static void fly(ClientSubLevel craft, int ticks) {
        for (int i = 0; i < ticks; i++) {
            ((Pose3d) craft.renderPose()).position().add(0.5, 0, 0);
            hosts.tick(1);
        }
    }

    /**
     * Collects the overlays of one class at one display order, in the order they were shown.
     */
    private static <T extends Overlay> List<T> shown(Class<T> kind, int displayOrder) {
        List<T> found = new ArrayList<>();
        hosts.shown().forEach(d -> {
            if (kind.isInstance(d) && ((Overlay) d).getDisplayOrder() == displayOrder) found.add(kind.cast(d));
        });
        return found;
    }

    private static MarkerOverlay label() {
        // Fails with an index error when no label is shown, rather than returning null.
        return shown(MarkerOverlay.class, 1002).get(0);
    }

    @Test
    void modStartRegistersConfigKeyTickAndScreen() throws Exception {
        // A separate bus and container, so the mod's start-up registrations can be checked apart
        // from the shared Hosts instance.
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(AirshipCharts.MODID);
        Files.deleteIfExists(CONFIG);
        new AirshipCharts(modBus, container);
        // With the file deleted, the mod writes its defaults, and the default update interval is
        // 2.
        assertTrue(Files.readString(CONFIG).contains("updateIntervalTicks = 2"));

        List<KeyMapping> keys = new ArrayList<>();
        modBus.post(new RegisterKeyMappingsEvent(keys));
        // Keys.TOGGLE must be the only key mapping the mod registers.
        assertEquals(List.of(Keys.TOGGLE), keys);
        assertTrue(container.getCustomExtension(IConfigScreenFactory.class).isPresent());

        // A press is acted on during the next client tick, not when the key is pressed.
        Keys.TOGGLE.press();
        hosts.tick(1);
        assertFalse(ChartsConfig.ENABLED.get());
    }

    @Test
    void toggleKeyFlipsSavesAndTells() throws Exception {
        Keys.TOGGLE.press();
        hosts.tick(1);
        assertFalse(ChartsConfig.ENABLED.get());
        // The toggle is written to the file, not just held in memory.
        assertTrue(Files.readString(CONFIG).contains("enabled = false"));
        assertEquals("Airship Charts disabled", hosts.player.lastMessage.getString());
        // The message goes to the action bar, not to chat.
        assertTrue(hosts.player.lastMessageOnActionBar);

        // Two presses before one tick flip the switch twice, so it stays disabled, as the next
        // assertion shows.
        Keys.TOGGLE.press();
        Keys.TOGGLE.press();
        hosts.tick(1);
        assertFalse(ChartsConfig.ENABLED.get());

        // With no player there is nobody to show a message to, yet the toggle still flips and is
        // saved.
        Minecraft.getInstance().player = null;
        Keys.TOGGLE.press();
        hosts.tick(1);
        assertTrue(ChartsConfig.ENABLED.get());
        assertTrue(Files.readString(CONFIG).contains("enabled = true"));
    }

    @Test
    void configScreenListsEveryValueUnderItsName() {
        Screen screen = hosts.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(hosts.container, new Screen());
        List<String> rows = ((ConfigurationScreen) screen).rows();
        // One row per config value; each row shows a readable name and its value, never a raw
        // translation key.
        assertEquals(14, rows.size());
        assertTrue(rows.contains("Footprint color: #4FC3F7"));
        rows.forEach(row -> assertFalse(row.startsWith("airshipcharts."), row));
    }

    @Test
    void configValuesAreReadAndInvalidOnesReset() throws Exception {
        // minBlockVolume 0, the three-digit colour and arrowLength 65 are invalid and should be
        // reset to defaults; opacity 0.5 is valid and should be kept.
        Files.writeString(CONFIG, "[filter]\nminBlockVolume = 0\n[style]\nfootprintColor = \"#FFF\"\n"
                + "footprintOpacity = 0.5\narrowLength = 65\n");
        hosts.container.registerConfig(ModConfig.Type.CLIENT, ChartsConfig.SPEC);
        assertEquals(8, ChartsConfig.MIN_BLOCK_VOLUME.get());
        assertEquals("#4FC3F7", ChartsConfig.FOOTPRINT_COLOR.get());
        assertEquals(10, ChartsConfig.ARROW_LENGTH.get());
        assertEquals(0.5, ChartsConfig.FOOTPRINT_OPACITY.get());
        // The reset value is also written back to the file.
        assertTrue(Files.readString(CONFIG).contains("minBlockVolume = 8"));

        ChartsConfig.FOOTPRINT_COLOR.set("#E53935");
        // footprintColor() parses the stored text into an RGB int.
        assertEquals(0xE53935, ChartsConfig.footprintColor());
        ChartsConfig.FOOTPRINT_COLOR.set("teal");
        // Text that doesn't parse falls back to the default colour instead of failing.
        assertEquals(0x4FC3F7, ChartsConfig.footprintColor());
    }

    @Test
    void pluginListensToTicksAndLogout() {
        assertTrue(AirshipChartsPlugin.class.isAnnotationPresent(JourneyMapPlugin.class));
        assertEquals(AirshipCharts.MODID, new AirshipChartsPlugin().getModId());
        craft("Aurora");
        hosts.tick(1);
        // One craft gives two displays: its footprint and its label.
        assertEquals(2, hosts.shown().size());
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertTrue(hosts.shown().isEmpty());
    }

    @Test
    void scanJoinsOneCraftAndDropsSmallPieces() {
        SubLevel hull = craft("Aurora");
        // Five blocks below the hull; the constraint joins it to the hull even though their boxes
        // don't overlap.
        SubLevel gondola = Hosts.subLevel(null, 2, 2, 2, 100, 67, 84, 0);
        hull.constrainTo(gondola);
        // The unnamed 2x2x2 piece at (101, 70, 81) lies inside the hull's outline, so it is merged
        // into the hull. The 1x1x1 piece has volume 1, below the default minimum of 8, so it is
        // dropped.
        hosts.subLevels().addAll(List.of(gondola, Hosts.subLevel(null, 2, 2, 2, 101, 70, 81, 0),
                Hosts.subLevel(null, 1, 1, 1, 0, 70, 0, 0)));
        hosts.tick(1);
        List<PolygonOverlay> footprints = shown(PolygonOverlay.class, 1000);
        assertEquals(1, footprints.size());
        assertEquals("Aurora (20m)", footprints.get(0).getTitle());
        // (101, 70, 85) is a corner of the gondola (x 99..101, z 83..85), so the joined outline
        // reaches past the hull.
        assertTrue(footprints.get(0).getOuterArea().getPoints().contains(new BlockPos(101, 70, 85)));
    }

    @Test
    void footprintAndLabelArePushedOnCadenceAndMovedInPlace() {
        ChartsConfig.UPDATE_INTERVAL_TICKS.set(3);
        ChartsConfig.SHOW_ON_FULLSCREEN.set(false);
        // A null name is shown as "Unnamed craft".
        ClientSubLevel craft = craft(null);
        // Overlays are pushed on the third tick.
        hosts.tick(3);
        PolygonOverlay footprint = shown(PolygonOverlay.class, 1000).get(0);
        assertEquals(0x4FC3F7, footprint.getShapeProperties().getFillColor());
        assertEquals(0.35f, footprint.getShapeProperties().getFillOpacity());
        // With the fullscreen switch off, the footprint is active on the minimap only.
        assertArrayEquals(new Context.UI[] { Context.UI.Minimap }, footprint.getActiveUIs());
        assertEquals("Unnamed craft (20m)", label().getLabel());

        ((Pose3d) craft.renderPose()).position().add(2, 0, 0);
        // Ticks 4 and 5 fall between pushes, so the label keeps its old position.
        hosts.tick(2);
        assertEquals(new BlockPos(100, 70, 80), label().getPoint());
        hosts.tick(1);
        // On tick 6 the next push moves it.
        assertEquals(new BlockPos(102, 70, 80), label().getPoint());
        // The same footprint object is still shown: it is moved in place, not replaced.
        assertEquals(List.of(footprint), shown(PolygonOverlay.class, 1000));
    }

    @Test
    void headingArrowFollowsMotionAndGoesAfterFortyStillTicks() {
        ClientSubLevel craft = craft("Aurora");
        hosts.tick(1);
        // A craft that has not moved has no heading, so no arrow is shown.
        assertTrue(shown(PolygonOverlay.class, 1001).isEmpty());
        fly(craft, 10);
        // The craft, 4 blocks wide, caps the arrow at 3.2 blocks: its tip is 1.6 blocks east of the centre.
        assertEquals(new BlockPos(106, 70, 80), shown(PolygonOverlay.class, 1001).get(0).getOuterArea().getPoints().get(0));
        // After 40 still ticks the arrow remains; by 60 it is gone, so it is removed somewhere in
        // between.
        hosts.tick(40);
        assertEquals(1, shown(PolygonOverlay.class, 1001).size());
        hosts.tick(20);
        assertTrue(shown(PolygonOverlay.class, 1001).isEmpty());
    }

    @Test
    void namedCraftLeavesLastSeenUntilItReturns() {
        ClientSubLevel named = craft("Aurora");
        SubLevel unnamed = craft(null);
        // The named craft ends at (105, 70, 80), which is 20.6 blocks from the player, shown as
        // 21m on its return.
        fly(named, 10);
        hosts.subLevels().removeAll(List.of(named, unnamed));
        hosts.tick(1);
        // Only the named craft leaves anything behind: a last-seen marker and an outline. The
        // unnamed one leaves nothing.
        assertEquals(2, hosts.shown().size());
        assertEquals("Aurora (last seen)", shown(MarkerOverlay.class, 1000).get(0).getLabel());
        assertEquals(1, shown(PolygonOverlay.class, 999).size());

        hosts.subLevels().add(named);
        hosts.tick(1);
        assertTrue(shown(MarkerOverlay.class, 1000).isEmpty());
        // The returning craft gets its live label back and its last-seen marker is removed.
        assertEquals("Aurora (21m)", label().getLabel());

        ResourceKey<Level> nether = new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "the_nether"));
        hosts.enter(nether);
        hosts.tick(1);
        // After a move to the nether, the ghost stays tied to the overworld and no live label is
        // drawn.
        MarkerOverlay ghost = shown(MarkerOverlay.class, 1000).get(0);
        assertEquals(Level.OVERWORLD, ghost.getDimension());
        assertTrue(shown(MarkerOverlay.class, 1002).isEmpty());
    }

    @Test
    void switchesRemoveAndRedrawAndStyleRecreates() {
        craft("Aurora");
        hosts.tick(1);
        PolygonOverlay footprint = shown(PolygonOverlay.class, 1000).get(0);

        ChartsConfig.ENABLED.set(false);
        hosts.tick(1);
        // Disabling charting removes every display on the next tick.
        assertTrue(hosts.shown().isEmpty());
        ChartsConfig.ENABLED.set(true);
        ChartsConfig.SHOW_ON_MINIMAP.set(false);
        ChartsConfig.SHOW_ON_FULLSCREEN.set(false);
        hosts.tick(1);
        // With both map views switched off, nothing is drawn either.
        assertTrue(hosts.shown().isEmpty());
        ChartsConfig.SHOW_ON_MINIMAP.set(true);
        ChartsConfig.SHOW_ON_FULLSCREEN.set(true);
        hosts.tick(1);
        // Turning them back on redraws from the current scan without waiting for motion.
        assertEquals(2, hosts.shown().size());

        ChartsConfig.FOOTPRINT_COLOR.set("#E53935");
        hosts.tick(1);
        PolygonOverlay restyled = shown(PolygonOverlay.class, 1000).get(0);
        // A style change replaces the footprint with a new object. The old one is removed, so the
        // count stays at 2.
        assertNotSame(footprint, restyled);
        assertEquals(0xE53935, restyled.getShapeProperties().getFillColor());
        assertEquals(2, hosts.shown().size());
    }

    @Test
    void logoutDropsStateAndTheNextWorldStartsClean() {
        ClientSubLevel craft = craft("Aurora");
        fly(craft, 10);
        PolygonOverlay footprint = shown(PolygonOverlay.class, 1000).get(0);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertTrue(hosts.shown().isEmpty());

        hosts.enter(Level.OVERWORLD);
        hosts.subLevels().add(craft);
        hosts.tick(1);
        // A fresh world rebuilds overlays from scratch: there is no reused footprint, no arrow
        // from old motion and no last-seen marker.
        assertNotSame(footprint, shown(PolygonOverlay.class, 1000).get(0));
        assertTrue(shown(PolygonOverlay.class, 1001).isEmpty());
        assertTrue(shown(MarkerOverlay.class, 1000).isEmpty());
    }

    @Test
    void unexpectedErrorDisablesChartingUntilLogout() {
        craft("Aurora");
        hosts.tick(1);
        ClientLevel level = Minecraft.getInstance().level;
        // A level with a null dimension makes the next update fail.
        Minecraft.getInstance().level = new ClientLevel(null);
        hosts.tick(1);
        assertTrue(hosts.shown().isEmpty());
        Minecraft.getInstance().level = level;
        hosts.tick(2);
        // Restoring a valid level does not bring charting back; it stays off after the error.
        assertTrue(hosts.shown().isEmpty());
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        // Only a logout clears the error, and the next tick charts the craft again.
        hosts.tick(1);
        assertEquals(2, hosts.shown().size());
    }

    @Test
    void debugLogListsTheCraftAboutEveryFiveSeconds() {
        craft("Aurora");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured, and restored in the finally block so that later tests print
        // normally.
        System.setErr(new PrintStream(log, true));
        try {
            // 100 ticks is five seconds at Minecraft's 20 ticks a second, so at least one debug
            // line should appear.
            hosts.tick(100);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("[Airship Charts][debug] dim=minecraft:overworld craft=1"), log.toString());
        assertTrue(log.toString().contains("name=Aurora"));
    }
}
