// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft.client.gui;

/** Every character is 6 px wide. */
public class Font {
    public int width(String text) {
        return text.length() * 6;
    }
}
