// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server's end of a player's connection; a player with no client here has no other end. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final MinecraftServer server;
    /** What was sent to this player, as the other end decoded it. */
    public final List<CustomPacketPayload> sent = new ArrayList<>();
    private final Minecraft client;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player, Minecraft client) {
        this.server = server;
        this.player = player;
        this.client = client;
    }

    public void send(CustomPacketPayload payload) {
        CustomPacketPayload decoded = PayloadTypeRegistry.playS2C().transmit(payload, "to " + player.getGameProfile().name());
        sent.add(decoded);
        if (client != null) ClientPlayNetworking.receive(client, decoded);
    }
}
