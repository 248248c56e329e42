/*
 * Lists, checks and locates skin PNGs in the skins folder under the mod root. A name becomes a
 * path only after it passes isValidSkinFile, so resolveSkinFile returns null for anything else.
 */
package exe.zen.dissociation.identity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

/**
 * The player's skin files, kept in dissociation/skins.
 */
public final class SkinLibrary {
    private SkinLibrary() {}

    public static Path getSkinFolder() {
        return DissociationPaths.root().resolve("skins");
    }

    public static void ensureExists() {
        try {
            Files.createDirectories(getSkinFolder());
        } catch (IOException e) {
            System.err.println("[Dissociation] Failed to create " + getSkinFolder());
        }
    }

    /**
     * Names of the .png files in the folder, sorted.
     */
    public static List<String> listSkinFiles() {
        // A missing folder gives an empty list rather than an IOException from Files.list.
        if (!Files.isDirectory(getSkinFolder())) {
            return List.of();
        }
        try (Stream<Path> stream = Files.list(getSkinFolder())) {
            // Directories are dropped even when named like old.png. Sorting uses plain String
            // order, so "Ash.PNG" comes before "bea.png" because capitals sort first.
            return stream.filter(Files::isRegularFile)
                    .map(p -> p.getFileName().toString())
                    .filter(SkinLibrary::isValidSkinFile)
                    .sorted()
                    .toList();
        } catch (IOException e) {
            System.err.println("[Dissociation] Failed to list skins");
            return List.of();
        }
    }

    /**
     * Looks at the name only: a plain file name ending in .png, with no folder part.
     */
    public static boolean isValidSkinFile(String fileName) {
        // The lowercase check with Locale.ROOT accepts "Ash.PNG". Refusing both kinds of slash
        // keeps "../ash.png" and "sub\ash.png" out.
        return fileName != null
                && !fileName.isBlank()
                && !fileName.contains("/")
                && !fileName.contains("\\")
                && fileName.toLowerCase(Locale.ROOT).endsWith(".png");
    }

    public static Path resolveSkinFile(String fileName) {
        if (!isValidSkinFile(fileName)) {
            return null;
        }
        return getSkinFolder().resolve(fileName);
    }
}
