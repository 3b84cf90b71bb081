package dev.sumi.airshipcharts;

import com.mojang.blaze3d.platform.InputConstants;

import dev.sumi.airshipcharts.config.ChartsConfig;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Client-side keybindings. */
public final class Keys {

    /** Press to show/hide all craft overlays. Unbound by default; set in Options -> Controls. */
    public static final KeyMapping TOGGLE = new KeyMapping(
            "key.airshipcharts.toggle",
            InputConstants.UNKNOWN.getValue(),
            "key.categories.airshipcharts");

    private Keys() {}

    /** Polls the toggle key and flips the in-config enabled flag. */
    public static void onClientTick() {
        // Loops until every queued press is consumed, so two presses in one tick flip the flag
        // twice and cancel out.
        while (TOGGLE.consumeClick()) {
            boolean enabled = !ChartsConfig.ENABLED.get();
            ChartsConfig.ENABLED.set(enabled);
            // Writes the change to the config file, so the toggle survives a restart.
            ChartsConfig.SPEC.save();

            Minecraft mc = Minecraft.getInstance();
            // There is no player before joining a world; the flag still flips, only the message is
            // skipped.
            if (mc.player != null) {
                // true puts the message on the action bar instead of chat.
                mc.player.displayClientMessage(
                        Component.translatable(enabled
                                ? "airshipcharts.message.enabled"
                                : "airshipcharts.message.disabled"),
                        true);
            }
        }
    }
}
