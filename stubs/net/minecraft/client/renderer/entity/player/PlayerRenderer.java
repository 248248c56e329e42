// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;

/** Only the name tag: the vanilla tag is one line, the player's name. No world is drawn here. */
public class PlayerRenderer {
    protected void renderNameTag(AbstractClientPlayer player, Component name) {
        drawNameTagLine(name, 0);
    }

    /** Draws one line of a tag, yOffset pixels below the vanilla line. */
    protected void drawNameTagLine(Component line, int yOffset) {
    }
}
