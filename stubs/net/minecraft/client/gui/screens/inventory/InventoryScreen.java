// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;

public final class InventoryScreen {
    private InventoryScreen() {}

    /** The entity is not modelled: the frame records the box and the skin it would be drawn with. */
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
                                                           int size, float offsetY, float mouseX, float mouseY,
                                                           AbstractClientPlayer entity) {
        graphics.entity(entity, x0, y0, x1, y1, size);
    }
}
