// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** The client's end of its connection to the local server. */
public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** Encodes the payload, then the server decodes it and handles it with its queued work. */
    public void send(CustomPacketPayload payload) {
        CustomPacketPayload decoded = PayloadTypeRegistry.playC2S().transmit(payload, "from " + serverPlayer.getGameProfile().name());
        serverPlayer.connection.server.execute(() -> ServerPlayNetworking.receive(serverPlayer, decoded));
    }
}
