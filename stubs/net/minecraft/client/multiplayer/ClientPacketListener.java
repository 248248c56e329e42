// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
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
        FriendlyByteBuf buf = PayloadTypeRegistry.playC2S().encode(payload);
        System.out.println("C2S " + payload.type().id() + " from " + serverPlayer.getGameProfile().name() + " " + buf.writerIndex() + " bytes");
        CustomPacketPayload decoded = PayloadTypeRegistry.playC2S().decode(payload.type(), buf);
        serverPlayer.connection.server.execute(() -> ServerPlayNetworking.receive(serverPlayer, decoded));
    }
}
