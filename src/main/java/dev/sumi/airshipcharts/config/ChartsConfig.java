/*
 * Defines the client config spec and its typed values, built once in a static initializer under
 * display, filter, style and performance sections. The mod constructor registers SPEC and the
 * toggle key handler saves it; other code reads values through these static handles. parseColor
 * both validates the colour string and decodes it, and footprintColor returns a usable colour even
 * when the stored string fails to parse.
 */
package dev.sumi.airshipcharts.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ChartsConfig {

    public static final ModConfigSpec SPEC;

    // Display toggles
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue SHOW_ON_MINIMAP;
    public static final ModConfigSpec.BooleanValue SHOW_ON_FULLSCREEN;
    public static final ModConfigSpec.BooleanValue SHOW_FOOTPRINT;
    public static final ModConfigSpec.BooleanValue SHOW_ICON;
    public static final ModConfigSpec.BooleanValue SHOW_LABEL;
    public static final ModConfigSpec.BooleanValue SHOW_DISTANCE;
    public static final ModConfigSpec.BooleanValue SHOW_UNNAMED;
    public static final ModConfigSpec.BooleanValue REMEMBER_LAST_SEEN;

    // Filtering
    public static final ModConfigSpec.IntValue MIN_BLOCK_VOLUME;

    // Performance
    public static final ModConfigSpec.IntValue UPDATE_INTERVAL_TICKS;

    // Footprint style
    public static final ModConfigSpec.ConfigValue<String> FOOTPRINT_COLOR;
    public static final ModConfigSpec.DoubleValue FOOTPRINT_OPACITY;
    public static final ModConfigSpec.IntValue ARROW_LENGTH;

    static {
        // Each push opens a section that the matching pop closes, and the values defined in
        // between are stored under that section name, so the pairs must stay balanced before
        // build.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.push("display");
        ENABLED = b
                .comment("Master switch.")
                .translation("airshipcharts.config.enabled")
                .define("enabled", true);
        SHOW_ON_MINIMAP = b
                .comment("Draw craft on the JourneyMap minimap.")
                .translation("airshipcharts.config.show_on_minimap")
                .define("showOnMinimap", true);
        SHOW_ON_FULLSCREEN = b
                .comment("Draw craft on the JourneyMap fullscreen map.")
                .translation("airshipcharts.config.show_on_fullscreen")
                .define("showOnFullscreen", true);
        SHOW_FOOTPRINT = b
                .comment("Draw the rotated top-down outline (footprint) of each craft.")
                .translation("airshipcharts.config.show_footprint")
                .define("showFootprint", true);
        SHOW_ICON = b
                .comment("Draw a heading arrow (points where the craft is moving) at the center of each craft.")
                .translation("airshipcharts.config.show_icon")
                .define("showIcon", true);
        SHOW_LABEL = b
                .comment("Show the craft name next to its icon.")
                .translation("airshipcharts.config.show_label")
                .define("showLabel", true);
        SHOW_DISTANCE = b
                .comment("Append the distance from you to the label.")
                .translation("airshipcharts.config.show_distance")
                .define("showDistance", true);
        SHOW_UNNAMED = b
                .comment("Also show craft that have no name.")
                .translation("airshipcharts.config.show_unnamed")
                .define("showUnnamed", true);
        REMEMBER_LAST_SEEN = b
                .comment("When a NAMED craft leaves your render distance, keep a faded 'last seen' marker where it was.")
                .translation("airshipcharts.config.remember_last_seen")
                .define("rememberLastSeen", true);
        b.pop();

        b.push("filter");
        // Range 1 to 1,000,000 with default 8, the volume of a 2x2x2 box.
        MIN_BLOCK_VOLUME = b
                .comment("Hide sub-levels whose bounding box is smaller than this many blocks "
                        + "(filters out tiny debris / single physics blocks).")
                .translation("airshipcharts.config.min_block_volume")
                .defineInRange("minBlockVolume", 8, 1, 1_000_000);
        b.pop();

        b.push("style");
        // The validator accepts only strings that parseColor decodes, so "#4FC3F7" and "0xffb300"
        // pass while "#4FC3" fails the length check and "red" fails to parse.
        FOOTPRINT_COLOR = b
                .comment("Footprint color as a hex code, like a web color: #4FC3F7 (sky blue), #FFB300 (amber), #E53935 (red).")
                .translation("airshipcharts.config.footprint_color")
                .define("footprintColor", "#4FC3F7",
                        value -> value instanceof String s && parseColor(s) >= 0);
        // Opacity is a fraction, so the default 0.35 means a 35% opaque fill.
        FOOTPRINT_OPACITY = b
                .comment("Footprint fill opacity (0-1).")
                .translation("airshipcharts.config.footprint_opacity")
                .defineInRange("footprintOpacity", 0.35, 0.0, 1.0);
        ARROW_LENGTH = b
                .comment("Maximum length of the heading arrow, in blocks (it is also capped by the craft's own size).")
                .translation("airshipcharts.config.arrow_length")
                .defineInRange("arrowLength", 10, 3, 64);
        b.pop();

        b.push("performance");
        // Range 1 to 40 ticks; the default 2 gives about ten updates per second at the normal 20
        // ticks per second.
        UPDATE_INTERVAL_TICKS = b
                .comment("How often (in client ticks) positions are pushed to JourneyMap. 1 = every tick (smoothest).")
                .translation("airshipcharts.config.update_interval_ticks")
                .defineInRange("updateIntervalTicks", 2, 1, 40);
        b.pop();

        // build runs after every define, and each final field is assigned exactly once in this
        // block, so all handles and SPEC are set once the class is initialised.
        SPEC = b.build();
    }

    /** Parses "#RRGGBB" / "RRGGBB" / "0xRRGGBB" (case-insensitive) into a 24-bit color, or -1 if invalid. */
    public static int parseColor(String value) {
        // Trimming first keeps surrounding spaces from breaking the prefix and length checks; only
        // one prefix is stripped, "#" checked first.
        String v = value.trim();
        if (v.startsWith("#")) v = v.substring(1);
        else if (v.startsWith("0x") || v.startsWith("0X")) v = v.substring(2);
        // Exactly six characters must remain, so "fff" and "#1234567" both return -1.
        if (v.length() != 6) return -1;
        try {
            // Hex digits are read case-insensitively; "FFB300" and "ffb300" both give 0xFFB300,
            // and six digits never exceed 0xFFFFFF.
            return Integer.parseInt(v, 16);
        } catch (NumberFormatException e) {
            // Non-hex characters, as in "GGGGGG", end here with -1.
            return -1;
        }
    }

    /** The configured footprint color, falling back to default sky blue if invalid. */
    public static int footprintColor() {
        int c = parseColor(FOOTPRINT_COLOR.get());
        // Any negative result from parseColor falls back to the default sky blue 0x4FC3F7.
        return c >= 0 ? c : 0x4FC3F7;
    }

    private ChartsConfig() {}
}
