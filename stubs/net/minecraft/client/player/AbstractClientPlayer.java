// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public class AbstractClientPlayer {
    private static final Identifier DEFAULT_SKIN = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");

    private final GameProfile gameProfile;

    public AbstractClientPlayer(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public UUID getUUID() {
        return gameProfile.id();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    /** The vanilla skin; the mod's mixin changes what this returns in the game. */
    public PlayerSkin getSkin() {
        return new PlayerSkin(new ClientAsset.ResourceTexture(DEFAULT_SKIN, DEFAULT_SKIN));
    }
}
