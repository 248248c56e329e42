// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Records what is drawn, a line each: texts, blits and the entity preview. Fills are not kept. */
public class GuiGraphicsExtractor {
    public final List<String> drawn = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        int[] clip = scissors.peek();
        // Only text is clipped here, by its start point alone and by the innermost scissor only,
        // while the game clips every draw per pixel against the intersection of all pushed
        // scissors.
        if (clip != null && (x < clip[0] || y < clip[1] || x >= clip[2] || y >= clip[3])) return;
        drawn.add("text " + x + "," + y + " \"" + text + "\"");
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text.getString()) / 2, y, color, true);
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        scissors.push(new int[] {x0, y0, x1, y1});
    }

    public void disableScissor() {
        scissors.pop();
    }

    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        drawn.add("blit " + texture + " " + x0 + "," + y0 + " " + x1 + "," + y1);
    }

    public void entity(AbstractClientPlayer player, int x0, int y0, int x1, int y1, int size) {
        drawn.add("entity " + player.getGameProfile().name() + " " + x0 + "," + y0 + " " + x1 + "," + y1
                + " size " + size + " skin " + player.getSkin().body().texturePath());
    }
}
