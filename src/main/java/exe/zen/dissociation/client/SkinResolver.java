package exe.zen.dissociation.client;

import exe.zen.dissociation.identity.AlterPreset;
import exe.zen.dissociation.identity.IdentityProfile;

import java.util.UUID;

import net.minecraft.resources.Identifier;

public final class SkinResolver {

    private SkinResolver() {}

    /**
     * A single static override shared by every player lookup.
     */
    private static Identifier previewOverride = null;

    /**
     * Sets a skin override used by the GUI preview.
     */
    public static void setPreviewOverride(Identifier skin) {
        previewOverride = skin;
    }

    /**
     * Clears any active preview override.
     */
    public static void clearPreviewOverride() {
        previewOverride = null;
    }

    /**
     * Resolves the active skin texture for a player UUID.
     */
    public static Identifier resolve(UUID playerUUID) {
        // 1) GUI preview takes priority
        if (previewOverride != null) {
            return previewOverride;
        }

        // 2) No custom skin found
        return null;
    }

    /**
     * Resolves the active alter's skin through SkinTextureCache. Returns null with no profile, no
     * alter or an empty skin choice. The preview override is not consulted.
     */
    public static Identifier resolveForPlayer(UUID uuid) {
        IdentityProfile profile = ClientIdentityCache.get(uuid);
        if (profile == null) return null;

        AlterPreset alter = profile.activeAlter();
        if (alter == null || alter.skinChoice == null || alter.skinChoice.isEmpty()) {
            return null;
        }

        return SkinTextureCache.getTexture(alter.skinChoice.fileName);
    }
}
