package exe.zen.dissociation.mixin;

import exe.zen.dissociation.client.NameplateRenderHooks;

import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The name tag shows the fronting alter's lines, top to bottom, in place of the vanilla tag.
 */
@Mixin(PlayerRenderer.class)
public abstract class PlayerRendererMixin {
    @Shadow
    protected abstract void drawNameTagLine(Component line, int yOffset);

    @Inject(method = "renderNameTag", at = @At("HEAD"), cancellable = true)
    private void dissociation$alterNameTag(AbstractClientPlayer player, Component name, CallbackInfo ci) {
        List<Component> lines = NameplateRenderHooks.linesFor(player);
        if (lines.isEmpty()) {
            return;
        }
        // The last line sits where the vanilla tag would, the others stack above it.
        for (int i = 0; i < lines.size(); i++) {
            drawNameTagLine(lines.get(i), (i - lines.size() + 1) * 10);
        }
        ci.cancel();
    }
}
