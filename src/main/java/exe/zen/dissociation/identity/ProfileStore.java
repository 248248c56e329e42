/*
 * Keeps one local profile per player UUID as pretty-printed JSON in the profiles folder. load and
 * save both find the file through file(), so its name is always the UUID's text plus .json. Errors
 * never reach callers: load turns them into null, and save prints a message and carries on.
 */
package exe.zen.dissociation.identity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * The player's own profile on this machine, as JSON in dissociation/profiles/<uuid>.json.
 */
public final class ProfileStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ProfileStore() {}

    private static Path file(UUID uuid) {
        return DissociationPaths.profiles().resolve(uuid + ".json");
    }

    /**
     * Null when nothing is stored or the file can't be read.
     */
    public static IdentityProfile load(UUID uuid) {
        Path file = file(uuid);
        if (!Files.exists(file)) {
            return null;
        }
        try {
            // Catching Exception covers broken JSON as well as read errors, so a file holding "{
            // not json" loads as null.
            return GSON.fromJson(Files.readString(file), IdentityProfile.class);
        } catch (Exception e) {
            System.err.println("[Dissociation] Failed to read profile: " + file);
            return null;
        }
    }

    public static void save(UUID uuid, IdentityProfile profile) {
        Path file = file(uuid);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(profile));
        } catch (IOException e) {
            System.err.println("[Dissociation] Failed to save profile: " + file);
        }
    }
}
