/*
 * Maps skin file names to registered 64x64 textures for rendering, keeping an id cache alongside
 * raw image bytes pushed by the server. getTexture checks the id cache, then the local skin
 * library, then the network bytes, and caches whichever source yields an id.
 * SkinPreviewTextureCache also reads the network bytes, and clear empties both maps, as happens on
 * disconnect.
 */
package exe.zen.dissociation.client;

import com.mojang.blaze3d.platform.NativeImage;

import exe.zen.dissociation.identity.SkinLibrary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public class SkinTextureCache {
    /**
     * Maps each file name to its registered id; only successful loads are stored.
     */
    private static final Map<String, Identifier> CACHE = new HashMap<>();
    /**
     * Holds raw image bytes from the server, kept until clear even after they have become a
     * texture.
     */
    private static final Map<String, byte[]> NETWORK_SKINS = new HashMap<>();

    public static Identifier getTexture(String fileName) {
        if (fileName == null || fileName.isBlank()) return null;

        Identifier cached = CACHE.get(fileName);
        if (cached != null) return cached;

        // Try normal file
        Identifier id = loadFromFile(fileName);
        if (id != null) {
            CACHE.put(fileName, id);
            return id;
        }

        // Try network fallback
        byte[] data = NETWORK_SKINS.get(fileName);
        if (data != null) {
            id = loadFromBytes(fileName, data);
            if (id != null) {
                CACHE.put(fileName, id);
                return id;
            }
        }

        return null;
    }

    public static void putNetworkSkin(String fileName, byte[] data) {
        if (fileName == null || fileName.isBlank() || data == null) return;
        NETWORK_SKINS.put(fileName, data);
        // Dropping the cached id makes the next getTexture load again, so new bytes take effect
        // when no local file exists.
        CACHE.remove(fileName);
    }

    private static Identifier loadFromFile(String fileName) {
        Path path = SkinLibrary.resolveSkinFile(fileName);
        if (path == null || !Files.exists(path)) return null;

        try (InputStream input = Files.newInputStream(path)) {
            return registerTexture(fileName, input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Identifier loadFromBytes(String fileName, byte[] data) {
        try (InputStream input = new ByteArrayInputStream(data)) {
            return registerTexture(fileName, input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Identifier registerTexture(String fileName, InputStream input) throws IOException {
        NativeImage image = NativeImage.read(input);

        // Only 64x64 is accepted here, so a legacy 64x32 skin is closed and yields null; it shows
        // in previews but not through this cache.
        if (image.getWidth() != 64 || image.getHeight() != 64) {
            image.close();
            return null;
        }

        DynamicTexture texture = new DynamicTexture(
                () -> "dissociation:" + fileName,
                image
        );

        // Ids use the "skins/" path, distinct from the preview cache's "skin/"; for example,
        // "dissociation:skins/alt_skin.png_" followed by the hex hash.
        Identifier id = Identifier.fromNamespaceAndPath(
                "dissociation",
                "skins/" + sanitize(fileName) + "_" + Integer.toHexString(fileName.hashCode())
        );

        Minecraft.getInstance().getTextureManager().register(id, texture);
        return id;
    }

    public static byte[] getNetworkSkinData(String fileName) {
        return NETWORK_SKINS.get(fileName);
    }

    public static void clear() {
        CACHE.clear();
        NETWORK_SKINS.clear();
    }

    /**
     * "Alt Skin.png" becomes "alt_skin.png". The id adds the name's hash, so names differing only
     * in case or symbols get ids of their own.
     */
    private static String sanitize(String fileName) {
        return fileName.toLowerCase().replaceAll("[^a-z0-9._-]", "_");
    }
}
