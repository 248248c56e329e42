// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.storage.LevelResource;

/** The integrated server of one world; its queued work runs when the host asks for it. */
public class MinecraftServer {
    private final Path worldDir;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public void start() {
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public void stop() {
        runAllTasks();
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        players.clear();
    }

    /** A player joins; client is its client here, or null for a player whose client is elsewhere. */
    public void placeNewPlayer(ServerPlayer player, Minecraft client) {
        ServerGamePacketListenerImpl handler = new ServerGamePacketListenerImpl(this, player, client);
        player.connection = handler;
        players.add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, handler::send, this);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }
}
