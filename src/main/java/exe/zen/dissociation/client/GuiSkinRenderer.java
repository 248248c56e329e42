package exe.zen.dissociation.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class GuiSkinRenderer {

    private GuiSkinRenderer() {}

    /**
     * Draws a textured quad in GUI space.
     *
     * UV coordinates must be normalized (0.0 - 1.0).
     */
    public static void drawTexturedQuad(
            GuiGraphicsExtractor graphics,
            Identifier textureId,
            int x0,
            int y0,
            int x1,
            int y1,
            float u0,
            float u1,
            float v0,
            float v1
    ) {
        // Argument order is both x, both y, then u0, u1 before v0, v1, which is not u0, v0, u1,
        // v1.
        graphics.blit(
                textureId,
                x0, y0,
                x1, y1,
                u0, u1,
                v0, v1
        );
    }

    /**
     * Draws the FRONT FACE of the head (layer 1).
     *
     * Skin layout (64x64):
     *  Head front face:
     *    U: 0.125 -> 0.250
     *    V: 0.125 -> 0.250
     *
     * This explicitly EXCLUDES:
     *  - Overlay layers
     *  - Side / back faces
     */
    public static void drawSkinHead(
            GuiGraphicsExtractor graphics,
            Identifier textureId,
            int x,
            int y,
            int size
    ) {
        // The head front is the 8x8 block at pixels (8,8)-(16,16). 8/64 = 0.125 and 16/64 = 0.25.
        // The V values assume a 64-tall texture.
        float u0 = 8f / 64f;
        float u1 = 16f / 64f;
        float v0 = 8f / 64f;
        float v1 = 16f / 64f;

        // This draws a square quad. For example, size 16 at (10,20) covers (10,20)-(26,36).
        drawTexturedQuad(
                graphics,
                textureId,
                x,
                y,
                x + size,
                y + size,
                u0,
                u1,
                v0,
                v1
        );
    }
}
