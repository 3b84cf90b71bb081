package dev.sumi.airshipcharts.jm;

import dev.sumi.airshipcharts.AirshipCharts;
import dev.sumi.airshipcharts.config.ChartsConfig;
import dev.sumi.airshipcharts.map.CraftSnapshot;
import dev.sumi.airshipcharts.map.Geometry;
import dev.sumi.airshipcharts.map.SableScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.display.Displayable;
import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.display.Overlay;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.model.MapImage;
import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;
import journeymap.api.v2.client.model.TextProperties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * Maintains per-craft JourneyMap overlays and refreshes them on a tick cadence.
 *
 * <p>The arrow's heading is derived client-side from how the craft moves: each craft's position
 * is tracked per update, a smoothed horizontal velocity is computed, and the arrow points along
 * it. When the craft stops, the arrow is removed and the footprint + label remain, so a stopped
 * craft never shows a stale direction.
 *
 * <p>Two guards keep this safe and lightweight:
 * <ul>
 *   <li><b>exception firewall</b> — any unexpected error disables the whole charts pipeline for
 *       the session and clears overlays.</li>
 *   <li><b>mutation guard</b> — overlays are <em>moved</em> via {@code setOuterArea}/{@code setPoint}
 *       plus {@code flagForRerender()}. Removal happens only when a craft disappears, stops moving
 *       (arrow), or the style config changes.</li>
 * </ul>
 */
public final class CraftOverlayManager {

    /** A transparent marker icon so {@link MarkerOverlay} draws its label without a visible dot. */
    private static final ResourceLocation BLANK = AirshipCharts.id("textures/map/blank.png");
    private static final String GROUP = "Airships";

    /** Minimum speed (blocks/tick) to treat a craft as moving and show/update its arrow. */
    private static final double MOVING_SPEED = 0.08;
    /** EMA weight for new velocity samples (0..1). Higher = more responsive, noisier. */
    private static final double VELOCITY_SMOOTHING = 0.35;
    /**
     * Ticks of (near-)zero movement after which a craft is considered stationary and its arrow is
     * removed.
     */
    private static final int STOPPED_AFTER_TICKS = 40;
    /** Re-push overlays only when the craft moved/turned at least this much (de-jitter, keeps cost low). */
    private static final double REPUSH_DISTANCE = 0.2;
    private static final double REPUSH_ANGLE = 2.0;

    private final IClientAPI api;

    /** Live craft id -> its JourneyMap overlays. */
    private final Map<UUID, CraftOverlays> active = new HashMap<>();
    /** Crafts that vanished from the last scan -> a "last seen" marker. */
    private final Map<UUID, Ghost> lastSeen = new HashMap<>();

    private ResourceKey<Level> currentDimension;
    private String styleKey = "";
    /**
     * Ticks since the last update. It is not advanced while disabled, so disabled time never
     * counts toward elapsedTicks.
     */
    private int tickCounter = 0;
    /** Set true after an unexpected failure; the rest of the session becomes a no-op. */
    private boolean failed = false;

    /** Diagnostics: set -Dairshipcharts.debug=true to log detected crafts ~every 5 seconds. */
    private static final boolean DEBUG = Boolean.getBoolean("airshipcharts.debug");
    /**
     * Counts elapsed game ticks. 100 ticks is about 5 seconds at 20 ticks per second.
     */
    private int debugTicks = 0;

    public CraftOverlayManager(IClientAPI api) {
        this.api = api;
    }

    /**
     * Any Throwable from a tick sets failed, which stays set until onLogout. Overlays are cleared
     * through safeClearAll, so a failing cleanup cannot throw again from this handler.
     */
    public void onClientTick() {
        if (failed) return;
        try {
            tick();
        } catch (Throwable t) {
            failed = true;
            AirshipCharts.LOGGER.error("[Airship Charts] Disabled for this session after an unexpected error", t);
            safeClearAll();
        }
    }

    /** Called on logout; resets transient state so a later reconnect rebuilds clean. */
    public void onLogout() {
        safeClearAll();
        lastSeen.clear();
        // Null never equals a real dimension, so the next tick takes the dimension-change path.
        // With active empty, retireAll then does nothing.
        currentDimension = null;
        failed = false; // allow a fresh attempt on the next world
    }

    private void tick() {
        boolean enabled = ChartsConfig.ENABLED.get();
        boolean mapVisible = ChartsConfig.SHOW_ON_MINIMAP.get() || ChartsConfig.SHOW_ON_FULLSCREEN.get();

        if (!enabled || !mapVisible) {
            if (!active.isEmpty() || !lastSeen.isEmpty()) clearAll();
            return;
        }
        // Count every client tick so the elapsed time used for velocity stays accurate.
        if (++tickCounter < ChartsConfig.UPDATE_INTERVAL_TICKS.get()) return;
        int elapsedTicks = tickCounter;
        tickCounter = 0;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (level == null || player == null) return;

        // Style values are only read when an overlay is created, so a style change must clear and
        // recreate everything. This also drops all motion state, so headings re-seed.
        String newStyle = buildStyleKey();
        if (!newStyle.equals(styleKey)) {
            styleKey = newStyle;
            clearAll(); // style config changed — re-create everything clean
        }

        ResourceKey<Level> dim = level.dimension();
        if (!dim.equals(currentDimension)) {
            // Changed dimension (or first tick after load). Convert the old overlays to "last seen".
            retireAll();
            // Assigned only after retireAll, which reads the old currentDimension so ghosts land
            // in the dimension the crafts were seen in.
            currentDimension = dim;
        }

        List<CraftSnapshot> snaps = SableScanner.scan(
                level, ChartsConfig.MIN_BLOCK_VOLUME.get(), ChartsConfig.SHOW_UNNAMED.get());

        if (DEBUG && (debugTicks += elapsedTicks) >= 100) {
            debugTicks = 0;
            AirshipCharts.LOGGER.info("[Airship Charts][debug] dim={} craft={} active={} lastSeen={}",
                    dim.location(), snaps.size(), active.size(), lastSeen.size());
            for (CraftSnapshot s : snaps) {
                StringBuilder hull = new StringBuilder();
                for (double[] p : s.footprintXZ()) {
                    hull.append(String.format("(%.1f,%.1f)", p[0], p[1]));
                }
                CraftOverlays o = active.get(s.id());
                AirshipCharts.LOGGER.info(
                        "[Airship Charts][debug]  {} name={} center=({}, {}, {}) vol={} heading={} hull={} footprint={} marker={}",
                        s.id(), s.name(),
                        String.format("%.1f", s.centerX()), String.format("%.1f", s.centerY()),
                        String.format("%.1f", s.centerZ()), s.volume(),
                        o == null ? "-" : String.format("%.0f", o.heading), hull,
                        o != null && o.footprint != null, o != null && o.marker != null);
            }
        }

        Set<UUID> present = new HashSet<>();
        for (CraftSnapshot snap : snaps) {
            present.add(snap.id());

            // It exists again — drop any "last seen" ghost and (re)do its live overlays.
            Ghost ghost = lastSeen.remove(snap.id());
            // Remove the ghost's overlays before the live ones are pushed, so a craft never shows
            // both.
            if (ghost != null) removeGhost(ghost);

            // New entries start unseeded (lastX NaN), so their first update only records a
            // position.
            CraftOverlays o = active.computeIfAbsent(snap.id(), id -> new CraftOverlays());
            update(o, snap, player, dim, elapsedTicks);
        }

        // Any craft we were tracking that wasn't scanned this time has vanished → retire it to a ghost.
        Iterator<Map.Entry<UUID, CraftOverlays>> it = active.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, CraftOverlays> e = it.next();
            if (!present.contains(e.getKey())) {
                retire(e.getKey(), e.getValue(), dim);
                it.remove();
            }
        }
    }

    private void update(CraftOverlays o, CraftSnapshot snap, LocalPlayer player, ResourceKey<Level> dim, int elapsedTicks) {
        // Captured before the motion update so the moving/stopped transition can be detected
        // below.
        boolean wasMoving = o.moving;

        // --- Motion-based heading ---------------------------------------------------------
        // Velocity is displacement over the ticks that actually elapsed, smoothed with an EMA.
        if (!Double.isNaN(o.lastX) && elapsedTicks > 0) {
            // Worked example: 2 blocks over 10 ticks gives 0.2 b/t. From zero velocity, the first
            // EMA sample is 0.07, still below MOVING_SPEED. The second is 0.07*0.65 + 0.07 =
            // 0.1155, so the craft counts as moving.
            double vx = (snap.centerX() - o.lastX) / elapsedTicks;
            double vz = (snap.centerZ() - o.lastZ) / elapsedTicks;
            o.velX = o.velX * (1 - VELOCITY_SMOOTHING) + vx * VELOCITY_SMOOTHING;
            o.velZ = o.velZ * (1 - VELOCITY_SMOOTHING) + vz * VELOCITY_SMOOTHING;

            double speed = Math.sqrt(o.velX * o.velX + o.velZ * o.velZ);
            if (speed > MOVING_SPEED) {
                o.heading = Geometry.headingDegrees(o.velX, o.velZ);
                o.headingFromMotion = true;
                o.stillTicks = 0;
                o.moving = true;
            } else {
                // Stopping needs more than STOPPED_AFTER_TICKS of slow samples, while moving
                // resumes on one fast sample. With an interval of 10, the fifth slow update (50
                // ticks) stops the craft.
                o.stillTicks += elapsedTicks;
                if (o.stillTicks > STOPPED_AFTER_TICKS) o.moving = false;
            }
        }

        // Until motion gives a heading, use the snapshot's fallback yaw.
        if (Double.isNaN(o.heading)) {
            // The fallback yaw is taken once. After that the heading holds until motion replaces
            // it.
            o.heading = snap.fallbackYaw();
        }

        // Hide the arrow the moment the craft settles, so it never points a stale direction.
        if (wasMoving && !o.moving && o.arrow != null) {
            api.remove(o.arrow);
            o.arrow = null;
        }
        // Must come after the velocity step, which needs the previous position.
        o.lastX = snap.centerX();
        o.lastY = snap.centerY();
        o.lastZ = snap.centerZ();
        o.name = snap.name();

        // --- Decide what (if anything) actually needs re-pushing --------------------------
        String label = buildLabel(snap, player);
        // Normalized to 0..359. For example, -0.6 rounds to -1 and becomes 359, and 360 becomes 0.
        int headingInt = Math.floorMod((int) Math.round(o.heading), 360);

        // Compared against the last pushed position, not the last sample, so slow drift
        // accumulates until it exceeds REPUSH_DISTANCE.
        boolean moved = Double.isNaN(o.pushedX)
                || Math.abs(snap.centerX() - o.pushedX) > REPUSH_DISTANCE
                || Math.abs(snap.centerZ() - o.pushedZ) > REPUSH_DISTANCE;
        // MIN_VALUE means nothing has been drawn yet, so the first update always counts as turned.
        boolean turned = o.lastHeadingInt == Integer.MIN_VALUE
                || Geometry.angleDelta(headingInt, o.lastHeadingInt) >= REPUSH_ANGLE;
        boolean relabeled = !label.equals(o.lastLabel);

        // Redraw the footprint only when its block-level shape or height actually changes, so
        // small jitter in the scanned hull doesn't force a repush.
        int y = Mth.floor(snap.centerY());
        boolean geometryChanged = y != o.pushedY
                || !Geometry.sameBlockFootprint(o.pushedFootprint, snap.footprintXZ());
        boolean motionChanged = wasMoving != o.moving; // arrow appeared/disappeared
        // Returning here leaves the pushed* fields at what was last drawn, so later comparisons
        // still measure from that state.
        if (!moved && !turned && !relabeled && !geometryChanged && !motionChanged) return;

        // 1) Footprint. Moved via setOuterArea + rerender (no remove/re-add).
        if (ChartsConfig.SHOW_FOOTPRINT.get() && snap.footprintXZ().size() >= 3
                && (moved || turned || geometryChanged || o.footprint == null)) {
            MapPolygon poly = toPolygon(snap.footprintXZ(), y);
            if (o.footprint == null) {
                // Style and UIs are fixed at creation. Later updates only move the shape, which is
                // why style changes go through clearAll.
                o.footprint = new PolygonOverlay(AirshipCharts.MODID, dim, footprintStyle(), poly);
                applyCommon(o.footprint, dim, label, 1000);
            } else {
                o.footprint.setOuterArea(poly);
                o.footprint.setTitle(label);
                o.footprint.flagForRerender();
            }
            show(o.footprint);
        }

        // 2) Direction arrow — only while the craft actually moves; updated in place like the footprint.
        if (ChartsConfig.SHOW_ICON.get() && o.moving && (moved || turned || geometryChanged || motionChanged || o.arrow == null)) {
            // Stored so a ghost arrow for this craft can reuse the same length.
            o.arrowLength = arrowLength(snap);
            MapPolygon arr = toPolygon(Geometry.arrow(snap.centerX(), snap.centerZ(), o.heading, o.arrowLength), y);
            if (o.arrow == null) {
                o.arrow = new PolygonOverlay(AirshipCharts.MODID, dim, arrowStyle(false), arr);
                applyCommon(o.arrow, dim, label, 1001);
            } else {
                o.arrow.setOuterArea(arr);
                o.arrow.setTitle(label);
                o.arrow.flagForRerender();
            }
            show(o.arrow);
        }

        // 3) Name label at the center (a transparent marker — JourneyMap draws its label, not the icon).
        if (ChartsConfig.SHOW_LABEL.get()) {
            BlockPos pos = BlockPos.containing(snap.centerX(), snap.centerY(), snap.centerZ());
            if (o.marker == null) {
                o.marker = new MarkerOverlay(AirshipCharts.MODID, pos, blankIcon());
                applyCommon(o.marker, dim, label, 1002);
            } else {
                o.marker.setPoint(pos);
                o.marker.flagForRerender();
            }
            o.marker.setLabel(label);
            o.marker.setTitle(label);
            show(o.marker);
        }

        // Recorded even when some overlay types are disabled, so the change checks above stay
        // consistent.
        o.pushedX = snap.centerX();
        o.pushedZ = snap.centerZ();
        o.pushedY = y;
        o.pushedFootprint = snap.footprintXZ();
        o.lastHeadingInt = headingInt;
        o.lastLabel = label;
    }

    /** Removes a vanished craft's live overlays, then leaves a faded "last seen" marker if enabled. */
    private void retire(UUID id, CraftOverlays o, ResourceKey<Level> dim) {
        removeOverlays(o);
        // No ghost is left for unnamed crafts, for crafts never updated, or while dim is null (as
        // on the first tick after load).
        if (!ChartsConfig.REMEMBER_LAST_SEEN.get() || o.name == null || Double.isNaN(o.lastX) || dim == null) return;

        String text = Component.translatable("airshipcharts.label.last_seen", o.name).getString();
        int y = Mth.floor(o.lastY);
        Ghost g = new Ghost();
        // Only a craft that was moving when it vanished leaves a faded arrow, using its last
        // heading and length.
        if (ChartsConfig.SHOW_ICON.get() && o.moving) {
            g.arrow = new PolygonOverlay(AirshipCharts.MODID, dim, arrowStyle(true),
                    toPolygon(Geometry.arrow(o.lastX, o.lastZ, o.heading, o.arrowLength), y));
            // Display orders used here are ghost arrow 999 and ghost label 1000. Live overlays use
            // footprint 1000, arrow 1001 and marker 1002.
            applyCommon(g.arrow, dim, text, 999);
        }
        if (ChartsConfig.SHOW_LABEL.get()) {
            g.label = new MarkerOverlay(AirshipCharts.MODID, BlockPos.containing(o.lastX, o.lastY, o.lastZ), blankIcon());
            applyCommon(g.label, dim, text, 1000);
            g.label.setLabel(text);
        }
        if (DEBUG) {
            AirshipCharts.LOGGER.info("[Airship Charts][debug] retired {} ({}) -> last seen at {}, {}",
                    id, o.name, String.format("%.1f", o.lastX), String.format("%.1f", o.lastZ));
        }
        // Replacing an existing ghost for the same id removes the old one's overlays, so none are
        // left orphaned.
        Ghost previous = lastSeen.put(id, g);
        if (previous != null) removeGhost(previous);
        if (g.arrow != null) show(g.arrow);
        if (g.label != null) show(g.label);
    }

    private void removeGhost(Ghost g) {
        if (g.arrow != null) api.remove(g.arrow);
        if (g.label != null) api.remove(g.label);
    }

    /**
     * What a vanished craft leaves on the map. Either field may be null depending on config.
     */
    private static final class Ghost {
        PolygonOverlay arrow;
        MarkerOverlay label;
    }

    /**
     * Uses currentDimension, which the caller has not yet switched, so ghosts use the dimension
     * the crafts were in.
     */
    private void retireAll() {
        for (Map.Entry<UUID, CraftOverlays> e : active.entrySet()) {
            retire(e.getKey(), e.getValue(), currentDimension);
        }
        active.clear();
    }

    private void removeOverlays(CraftOverlays o) {
        // Fields are nulled, so a later call or a stop transition will not remove the same overlay
        // twice.
        if (o.footprint != null) { api.remove(o.footprint); o.footprint = null; }
        if (o.arrow != null) { api.remove(o.arrow); o.arrow = null; }
        if (o.marker != null) { api.remove(o.marker); o.marker = null; }
    }

    /** Remove every overlay we own and forget all state. Safe to call repeatedly. */
    private void clearAll() {
        // Every overlay here, ghosts included, is created with AirshipCharts.MODID, so this
        // removes all of them.
        api.removeAll(AirshipCharts.MODID);
        active.clear();
        lastSeen.clear();
    }

    private void safeClearAll() {
        try {
            clearAll();
        } catch (Throwable ignored) {
            // Never let cleanup itself escalate; at least drop local state.
            active.clear();
            lastSeen.clear();
        }
    }

    /**
     * Try to display an overlay, degrading to a single warning line on failure rather than throwing.
     */
    private void show(Displayable displayable) {
        // Only Exception is caught. An Error still reaches the firewall in onClientTick.
        try {
            api.show(displayable);
        } catch (Exception e) {
            AirshipCharts.LOGGER.warn("[Airship Charts] JourneyMap rejected an overlay: {}", e.toString());
        }
    }

    private void applyCommon(Overlay overlay, ResourceKey<Level> dim, String title, int order) {
        overlay.setDimension(dim);
        overlay.setOverlayGroupName(GROUP);
        overlay.setTitle(title);
        overlay.setDisplayOrder(order);
        overlay.setActiveUIs(activeUIs());
        overlay.setTextProperties(new TextProperties()
                .setColor(0xFFFFFF)
                .setBackgroundColor(0x000000)
                .setBackgroundOpacity(0.45f)
                .setFontShadow(true)
                .setActiveUIs(activeUIs()));
    }

    /**
     * From tick, at least one flag is set, because tick returns early when both are false.
     */
    private static Context.UI[] activeUIs() {
        List<Context.UI> list = new ArrayList<>(2);
        if (ChartsConfig.SHOW_ON_MINIMAP.get()) list.add(Context.UI.Minimap);
        if (ChartsConfig.SHOW_ON_FULLSCREEN.get()) list.add(Context.UI.Fullscreen);
        return list.toArray(new Context.UI[0]);
    }

    private static ShapeProperties footprintStyle() {
        // Same color for outline and fill.
        int color = ChartsConfig.footprintColor();
        return new ShapeProperties()
                .setStrokeColor(color)
                .setStrokeOpacity(0.95f)
                .setStrokeWidth(1.5f)
                .setFillColor(color)
                .setFillOpacity(ChartsConfig.FOOTPRINT_OPACITY.get().floatValue());
    }

    /** A 1×1 fully-transparent icon used as a label-only MarkerOverlay base. */
    private static MapImage blankIcon() {
        return new MapImage(BLANK, 0, 0, 1, 1, 0xFFFFFF, 0f)
                .setDisplayWidth(1.0)
                .setDisplayHeight(1.0)
                .centerAnchors();
    }

    private static ShapeProperties arrowStyle(boolean faded) {
        return new ShapeProperties()
                .setStrokeColor(faded ? 0x555555 : 0x0B2A40)
                .setStrokeOpacity(faded ? 0.6f : 1.0f)
                .setStrokeWidth(1.5f)
                .setFillColor(faded ? 0xB0B0B0 : 0xFFFFFF)
                .setFillOpacity(faded ? 0.5f : 0.95f);
    }

    /**
     * Arrow length: the configured value, scaled down to the craft's size (never below 3 blocks)
     * so a small craft doesn't get an oversized arrow.
     */
    private static double arrowLength(CraftSnapshot snap) {
        double configured = ChartsConfig.ARROW_LENGTH.get();
        double extent = Geometry.maxExtent(snap.footprintXZ());
        // Example with configured 8: extent 5 gives min(8, max(3, 4)) = 4, extent 2 gives 3, and
        // extent 20 gives 8. An extent of 0 keeps the configured length.
        return extent > 0 ? Math.min(configured, Math.max(3.0, extent * 0.8)) : configured;
    }

    /**
     * All points share one Y and are floored to block coordinates.
     */
    private static MapPolygon toPolygon(List<double[]> hullXZ, int y) {
        List<BlockPos> points = new ArrayList<>(hullXZ.size());
        for (double[] p : hullXZ) {
            points.add(BlockPos.containing(p[0], y, p[1]));
        }
        return new MapPolygon(points);
    }

    private static String buildLabel(CraftSnapshot snap, LocalPlayer player) {
        String base = snap.name() != null
                ? snap.name()
                : Component.translatable("airshipcharts.label.unnamed").getString();
        if (!ChartsConfig.SHOW_DISTANCE.get()) return base;

        double dx = snap.centerX() - player.getX();
        double dy = snap.centerY() - player.getY();
        double dz = snap.centerZ() - player.getZ();
        // 3D distance to the player, rounded. For example, dx 3, dy 4, dz 0 gives "5m". While
        // either side moves, this changes the label and forces marker repushes.
        int distance = (int) Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz));
        return base + " (" + distance + "m)";
    }

    /** A fingerprint of the config values that change which/where overlays exist. */
    private static String buildStyleKey() {
        // Lists values read only at overlay creation. Values read on every update, such as
        // SHOW_DISTANCE, do not need to be here.
        return ChartsConfig.SHOW_ON_MINIMAP.get() + "|"
                + ChartsConfig.SHOW_ON_FULLSCREEN.get() + "|"
                + ChartsConfig.SHOW_FOOTPRINT.get() + "|"
                + ChartsConfig.SHOW_ICON.get() + "|"
                + ChartsConfig.SHOW_LABEL.get() + "|"
                + ChartsConfig.FOOTPRINT_COLOR.get() + "|"
                + ChartsConfig.FOOTPRINT_OPACITY.get() + "|"
                + ChartsConfig.ARROW_LENGTH.get() + "|"
                + ChartsConfig.REMEMBER_LAST_SEEN.get();
    }
}
