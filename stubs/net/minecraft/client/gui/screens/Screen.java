// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Laid out by init when it opens and on each resize, with its widgets cleared first. Clicks go to
 * the widgets in order and the one that takes a click gets the focus; keys and typed characters go
 * to the focused widget; escape closes the screen.
 */
public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Font font;
    protected Minecraft minecraft;

    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        focused = null;
        init();
    }

    protected void init() {
    }

    public List<AbstractWidget> children() {
        return widgets;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void removeWidget(AbstractWidget widget) {
        widgets.remove(widget);
        if (focused == widget) setFocused(null);
    }

    public void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : new ArrayList<>(widgets)) {
            if (widget.mouseClicked(event, doubleClick)) {
                if (widgets.contains(widget)) setFocused(widget);
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public boolean keyPressed(int key) {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(key);
    }

    public boolean charTyped(char c) {
        return focused != null && focused.charTyped(c);
    }

    /** The blur is not drawn here. */
    protected void extractBlurredBackground(GuiGraphicsExtractor graphics) {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : widgets) widget.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /** One frame as the game draws it: the background, then the screen. */
    public final void extractFrame(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        extractBlurredBackground(graphics);
        extractRenderState(graphics, mouseX, mouseY, 0f);
    }

    public boolean isPauseScreen() {
        return true;
    }
}
