// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type {
        KEYSYM
    }
}
