// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft;

public enum ChatFormatting {
    GRAY,
    WHITE
}
