// Stand-in for Minecraft's screen: the parent of the config screen, nothing more.
package net.minecraft.client.gui.screens;

public class Screen {
}
