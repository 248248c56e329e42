/*
 * Tests profile storage and the skin folder rules against a temporary game directory that every
 * test in the class shares. ensureAll runs once up front so both folders exist; the
 * unreadable-profile test writes its file straight into the profiles folder and relies on that.
 */
package exe.zen.dissociation.identity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import exe.zen.dissociation.TestSkins;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IdentityStorageTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void setGameDir() {
        FabricLoader.getInstance().setGameDir(gameDir);
        DissociationPaths.ensureAll();
    }

    @Test
    void storedProfileComesBackWithAMutableAlterMap() {
        UUID uuid = UUID.randomUUID();
        IdentityProfile profile = IdentityProfile.createDefault("Steve");
        profile.alters.put("ash", new AlterPreset("ash", "Ash", "they/them", "Dr.", "", new SkinChoice("ash.png")));
        profile.activeAlterId = "ash";
        ProfileStore.save(uuid, profile);

        // This is a save-and-load round trip through the JSON file. The loaded map must keep
        // insertion order and accept changes, so after host is removed and bea added the keys are
        // ash then bea.
        IdentityProfile loaded = ProfileStore.load(uuid);
        assertEquals("Dr. Ash", loaded.activeAlter().formattedDisplayName());
        assertEquals("ash.png", loaded.activeAlter().skinChoice.fileName);
        assertEquals("Steve", loaded.alters.get("host").displayName);
        loaded.alters.remove("host");
        loaded.alters.put("bea", new AlterPreset("bea", "Bea", "", "", "", new SkinChoice("")));
        assertEquals(List.of("ash", "bea"), List.copyOf(loaded.alters.keySet()));
    }

    @Test
    void missingOrUnreadableProfileLoadsAsNull() throws Exception {
        UUID uuid = UUID.randomUUID();
        // No file gives null without an exception, and so does a file of broken JSON.
        assertNull(ProfileStore.load(uuid));
        Files.writeString(gameDir.resolve("dissociation/profiles/" + uuid + ".json"), "{ not json");
        assertNull(ProfileStore.load(uuid));
    }

    @Test
    void skinListHoldsOnlyThePngFilesSorted() throws Exception {
        Path folder = gameDir.resolve("dissociation/skins");
        TestSkins.write(folder.resolve("zed.png"), 64, 64);
        TestSkins.write(folder.resolve("Ash.PNG"), 64, 64);
        TestSkins.write(folder.resolve("bea.png"), 64, 64);
        Files.writeString(folder.resolve("notes.txt"), "x");
        Files.createDirectories(folder.resolve("old.png"));

        // Ash.PNG passes the extension check, which ignores case, and sorts first because it
        // starts with a capital. notes.txt and the directory old.png are left out.
        assertEquals(List.of("Ash.PNG", "bea.png", "zed.png"), SkinLibrary.listSkinFiles());
    }

    @Test
    void onlyAPlainPngNameIsASkin() {
        assertTrue(SkinLibrary.isValidSkinFile("ash.png"));
        assertEquals(gameDir.resolve("dissociation/skins/ash.png"), SkinLibrary.resolveSkinFile("ash.png"));
        // Each name fails one rule: it has a slash or a backslash, a wrong or missing extension,
        // is blank, or is null.
        for (String name : new String[] {"../ash.png", "sub/ash.png", "sub\\ash.png", "ash.jpg", "ash", " ", null}) {
            assertFalse(SkinLibrary.isValidSkinFile(name), name);
            assertNull(SkinLibrary.resolveSkinFile(name), name);
        }
    }
}
