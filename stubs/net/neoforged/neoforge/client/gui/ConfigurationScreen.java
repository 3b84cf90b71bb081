// Stand-in for NeoForge's generic config screen: one row per value of the mod's client config, under its
// translated name. Nothing is drawn.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        this.container = container;
    }

    public List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (ModConfigSpec.ConfigValue<?> value : container.getConfig(ModConfig.Type.CLIENT).getValues()) {
            rows.add(Component.translatable(value.getTranslationKey()).getString() + ": " + value.get());
        }
        return rows;
    }
}
