// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.TextureManager;

/** The client: its tasks run at the next tick, keys go to the open screen or to the key mappings. */
public class Minecraft {
    private static Minecraft instance;

    public AbstractClientPlayer player;
    public Screen screen;
    public final Font font = new Font();

    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ClientPacketListener connection;
    private int width;
    private int height;

    public Minecraft(int width, int height) {
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void setScreen(Screen screen) {
        // The old screen's removed() is not called here, and a null screen stays null, while the
        // game calls removed() on the screen it replaces and, with no world loaded, opens the
        // title screen instead of null.
        this.screen = screen;
        if (screen != null) screen.init(width, height);
    }

    public void setScreenAndShow(Screen screen) {
        setScreen(screen);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (screen != null) screen.init(width, height);
    }

    public void keyPressed(int key) {
        if (screen != null) {
            screen.keyPressed(key);
        } else {
            KeyMapping.click(key);
        }
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void join(ClientPacketListener connection, AbstractClientPlayer player) {
        this.connection = connection;
        this.player = player;
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, connection::send, this);
    }

    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        screen = null;
        connection = null;
        player = null;
    }
}
