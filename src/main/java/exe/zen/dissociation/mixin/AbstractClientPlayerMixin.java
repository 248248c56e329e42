/*
 * Sets the skin a client player reports by asking SkinResolver first for a preview override, then
 * for the fronting alter's skin; vanilla getSkin runs only when both give null.
 */
package exe.zen.dissociation.mixin;

import exe.zen.dissociation.client.SkinResolver;

import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A player's skin is the GUI preview override, else the fronting alter's skin, else the vanilla one.
 */
@Mixin(AbstractClientPlayer.class)
public abstract class AbstractClientPlayerMixin {
    @Inject(method = "getSkin", at = @At("HEAD"), cancellable = true)
    private void dissociation$alterSkin(CallbackInfoReturnable<PlayerSkin> cir) {
        // The double cast through Object is the usual Mixin way to reach the target class from its
        // mixin.
        UUID uuid = ((AbstractClientPlayer) (Object) this).getUUID();
        Identifier skin = SkinResolver.resolve(uuid);
        if (skin == null) {
            skin = SkinResolver.resolveForPlayer(uuid);
        }
        if (skin != null) {
            // Setting this value cancels vanilla. The same Identifier serves as both the asset id
            // and the texture path.
            cir.setReturnValue(new PlayerSkin(new ClientAsset.ResourceTexture(skin, skin)));
        }
    }
}
