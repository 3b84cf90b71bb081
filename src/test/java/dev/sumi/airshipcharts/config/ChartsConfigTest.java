/*
 * Checks that parseColor reads six hex digits, with or without "#" or "0x", in any case and with
 * spaces around them. Any other length or a non-hex digit gives -1.
 */
package dev.sumi.airshipcharts.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChartsConfigTest {
    @Test
    void parseColorTakesSixHexDigitsWithOrWithoutAPrefix() {
        assertEquals(0x4FC3F7, ChartsConfig.parseColor("#4FC3F7"));
        assertEquals(0x4FC3F7, ChartsConfig.parseColor(" 0x4fc3f7 "));
        assertEquals(0x4FC3F7, ChartsConfig.parseColor("4FC3F7"));
        assertEquals(-1, ChartsConfig.parseColor("#FFF"));
        assertEquals(-1, ChartsConfig.parseColor("#FF4FC3F7"));
        assertEquals(-1, ChartsConfig.parseColor("#GGGGGG"));
    }
}
