// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerPlayer {
    private final GameProfile gameProfile;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public UUID getUUID() {
        return gameProfile.id();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }
}
