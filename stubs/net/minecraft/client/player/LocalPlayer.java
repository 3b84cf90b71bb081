// Stand-in for Minecraft's client player: a position, and the last message it was shown.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;

public class LocalPlayer {
    private final double x, y, z;
    public Component lastMessage;
    public boolean lastMessageOnActionBar;

    public LocalPlayer(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public void displayClientMessage(Component message, boolean actionBar) {
        lastMessage = message;
        lastMessageOnActionBar = actionBar;
    }
}
