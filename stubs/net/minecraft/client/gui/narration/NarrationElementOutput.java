// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft.client.gui.narration;

/** Nothing is narrated here. */
public interface NarrationElementOutput {
}
