/*
 * Turns a skin file name into a registered texture id for previews. It tries its own id cache,
 * then the local skin file, then bytes received from the server through SkinTextureCache. Unlike
 * that cache, it also accepts legacy 64x32 images and registers under a separate "skin/" path, so
 * both caches can hold textures for one name. Failed lookups are not cached, so each call retries.
 */
package exe.zen.dissociation.client;

import com.mojang.blaze3d.platform.NativeImage;

import exe.zen.dissociation.identity.SkinLibrary;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Loads 64x64 or 64x32 skin images into DynamicTextures for selector previews.
 */
public final class SkinPreviewTextureCache {
    private static final Map<String, Identifier> CACHE = new HashMap<>();

    private SkinPreviewTextureCache() {}

    public static Identifier getTextureId(String fileName) {
        if (fileName == null || fileName.isBlank()) return null;

        Identifier cached = CACHE.get(fileName);
        if (cached != null) return cached;

        // Local file
        Path path = SkinLibrary.resolveSkinFile(fileName);
        // Any error reading or decoding the local file is printed and falls through to the network
        // bytes.
        if (path != null && Files.exists(path) && Files.isRegularFile(path)) {
            try (InputStream in = Files.newInputStream(path)) {
                Identifier id = registerFromStream(fileName, in);
                if (id != null) {
                    CACHE.put(fileName, id);
                    return id;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // Network fallback
        byte[] bytes = SkinTextureCache.getNetworkSkinData(fileName);
        if (bytes != null) {
            try (InputStream in = new ByteArrayInputStream(bytes)) {
                Identifier id = registerFromStream(fileName, in);
                if (id != null) {
                    CACHE.put(fileName, id);
                    return id;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // Reached when there is neither a file nor network bytes, or both were rejected; the next
        // call tries again.
        return null;
    }

    /**
     * Reads the image, closes and rejects any size other than 64x64 or 64x32, and registers the
     * rest with the texture manager under a name-derived id.
     */
    private static Identifier registerFromStream(String fileName, InputStream in) throws Exception {
        NativeImage image = NativeImage.read(in);
        if (image == null) return null;

        int w = image.getWidth();
        int h = image.getHeight();

        // Accept 64x64 and legacy 64x32
        if (!((w == 64 && h == 64) || (w == 64 && h == 32))) {
            image.close();
            return null;
        }

        // For "My Skin!.png" the path becomes "skin/my_skin_.png_" followed by the hex of the
        // name's String hash.
        Identifier id = Identifier.fromNamespaceAndPath("dissociation", "skin/" + sanitize(fileName) + "_" + Integer.toHexString(fileName.hashCode()));

        DynamicTexture texture = new DynamicTexture(
                () -> "dissociation_skin_" + sanitize(fileName),
                image
        );

        Minecraft.getInstance().getTextureManager().register(id, texture);
        return id;
    }

    // Clears only the ID cache; registered textures stay with the texture manager.
    public static void clear() {
        CACHE.clear();
    }

    /**
     * Lowercases and replaces every char outside a-z0-9._- with "_". For example, "My Skin!.png"
     * becomes "my_skin_.png". The id adds the name's hash, so distinct names keep distinct ids.
     */
    private static String sanitize(String s) {
        return s.toLowerCase().replaceAll("[^a-z0-9._-]", "_");
    }
}
