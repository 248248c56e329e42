/*
 * Finds the mod's folders under the game directory that the Fabric loader reports, and creates
 * them. ensureAll makes the skin folder first and then the profile folder; a failure is only
 * printed, so callers never get an error.
 */
package exe.zen.dissociation.identity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The mod's folders under the game directory: dissociation/skins and dissociation/profiles.
 */
public final class DissociationPaths {
    private DissociationPaths() {}

    static Path root() {
        return FabricLoader.getInstance().getGameDir().resolve("dissociation");
    }

    static Path profiles() {
        return root().resolve("profiles");
    }

    public static void ensureAll() {
        SkinLibrary.ensureExists();
        try {
            Files.createDirectories(profiles());
        } catch (IOException e) {
            System.err.println("[Dissociation] Failed to create " + profiles());
        }
    }
}
