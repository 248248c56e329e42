/*
 * Checks, with stub players and a temporary world folder, how IdentityService cleans a client's
 * profile before storing it, bounds skin uploads by size, and keeps a profiles file that won't
 * parse. Profiles are keyed by player UUID in service state that outlives each test.
 */
package exe.zen.dissociation.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.authlib.GameProfile;

import exe.zen.dissociation.identity.AlterPreset;
import exe.zen.dissociation.identity.IdentityProfile;
import exe.zen.dissociation.identity.SkinChoice;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's rules for what a client sends and for its profiles file, with no server running. */
class IdentityServiceTest {
    /** Shared by the class: once a test has loaded it, the service keeps saving here. */
    @TempDir
    static Path world;
    /**
     * JUnit makes a new instance for each test, so each test gets its own random UUID and its own
     * profile key.
     */
    private final ServerPlayer player = new ServerPlayer(new GameProfile(UUID.randomUUID(), "Steve"));

    @Test
    void anEmptyOrMissingProfileBecomesTheDefault() {
        // An empty profile comes back holding only a host alter, named after the game profile's
        // name.
        IdentityService.validateAndSave(player, new IdentityProfile());
        IdentityProfile saved = IdentityService.get(player.getUUID());
        assertEquals("host", saved.activeAlterId);
        assertEquals("Steve", saved.activeAlter().displayName);

        IdentityProfile onlyNulls = new IdentityProfile();
        onlyNulls.alters.put("x", null);
        // Both of these are dropped: a null preset, and one whose key is empty and whose own id is
        // blank.
        onlyNulls.alters.put("", new AlterPreset(" ", "Ash", "", "", "", null));
        IdentityService.validateAndSave(player, onlyNulls);
        assertEquals(List.of("host"), List.copyOf(IdentityService.get(player.getUUID()).alters.keySet()));

        IdentityService.validateAndSave(player, null);
        assertEquals("host", IdentityService.get(player.getUUID()).activeAlterId);
    }

    @Test
    void fieldsAreCleanedAndAnUnknownActiveIdRepaired() {
        IdentityProfile profile = new IdentityProfile();
        profile.alters = new LinkedHashMap<>();
        // Cleaning edits the presets in place. The map key replaces the id, and the newline
        // becomes a space before trimming. Blank or null text becomes empty, a null label becomes
        // Alter, and the path-like skin name is cleared.
        AlterPreset ash = new AlterPreset("ignored", " Ash\nGrey ", null, "  ", null, new SkinChoice("../x.png"));
        profile.alters.put("ash", ash);
        // With an empty key, the preset's own id bea becomes its key. Its name, blank after
        // trimming, falls back to the player's name Steve.
        profile.alters.put("", new AlterPreset("bea", "\n", "she/her", "Dr.", "Bea", null));
        profile.activeAlterId = "gone";
        profile.layout = null;
        // The stored revision is one past the one sent, so 4 in gives 5 saved.
        profile.revision = 4;

        IdentityService.validateAndSave(player, profile);
        IdentityProfile saved = IdentityService.get(player.getUUID());
        assertEquals("ash", ash.id);
        assertEquals("Ash Grey", ash.displayName);
        assertEquals("", ash.pronouns);
        assertEquals("", ash.honorific);
        assertEquals("Alter", ash.label);
        assertEquals("", ash.skinChoice.fileName);
        AlterPreset bea = saved.alters.get("bea");
        assertEquals("Steve", bea.displayName);
        assertEquals("", bea.skinChoice.fileName);
        assertEquals(5, saved.revision);
        assertEquals(true, saved.alters.containsKey(saved.activeAlterId));
    }

    @Test
    void skinsOverTheLimitOrEmptyAreDropped() {
        // 65536 bytes is the largest skin kept. Anything larger, or empty, is not stored and reads
        // back as null.
        IdentityService.storeSkin("big.png", new byte[65537]);
        IdentityService.storeSkin("empty.png", new byte[0]);
        assertNull(IdentityService.getSkinData("big.png"));
        assertNull(IdentityService.getSkinData("empty.png"));
        IdentityService.storeSkin("max.png", new byte[65536]);
        assertEquals(65536, IdentityService.getSkinData("max.png").length);
    }

    @Test
    void anUnreadableProfilesFileIsKeptWhenTheNextSaveWritesOverIt() throws Exception {
        // The JSON breaks off inside a key, so the load can't parse it.
        String broken = "{\"" + player.getUUID() + "\": {\"alters\": {\"host\": {\"displayName";
        Files.writeString(world.resolve("dissociation_profiles.json"), broken);
        MinecraftServer server = new MinecraftServer(world);
        IdentityService.load(server);
        // After the failed load, the save writes an empty map. The unparsed text survives
        // unchanged in a file named after the profiles file plus .broken- and a suffix.
        IdentityService.save(server);
        assertEquals("{}", Files.readString(world.resolve("dissociation_profiles.json")));
        try (Stream<Path> files = Files.list(world)) {
            Path kept = files.filter(p -> p.getFileName().toString().startsWith("dissociation_profiles.json.broken-")).findFirst().orElseThrow();
            assertEquals(broken, Files.readString(kept));
        }
    }
}
