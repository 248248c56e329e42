/*
 * Keeps each player's identity profile, a map of alter presets with one marked active, in a static
 * map keyed by UUID, saved as pretty-printed JSON in the world folder, plus an in-memory store of
 * skin PNG bytes mirrored to a skins directory. load must run first: it sets the server and the
 * paths, and until then the sync and broadcast methods return early and validateAndSave does not
 * write to disk. Client edits enter through validateAndSave, which sanitizes, bumps the revision,
 * stores, pushes to every online player and saves. The sync methods send profile JSON together
 * with whatever stored skin bytes the profile's alters point to.
 */
package exe.zen.dissociation.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import exe.zen.dissociation.identity.AlterPreset;
import exe.zen.dissociation.identity.DisplayLayout;
import exe.zen.dissociation.identity.IdentityProfile;
import exe.zen.dissociation.identity.SkinChoice;
import exe.zen.dissociation.identity.SkinLibrary;
import exe.zen.dissociation.net.ModPackets;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public final class IdentityService {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type MAP_TYPE = new TypeToken<Map<UUID, IdentityProfile>>() {
    }.getType();

    /**
     * The stored objects are the ones serialized on save, so changes to a profile returned by get
     * or getOrCreate reach disk at the next save.
     */
    private static final Map<UUID, IdentityProfile> PROFILES = new HashMap<>();
    /**
     * Skin bytes keyed by file name, filled from disk by load and at run time by storeSkin.
     */
    private static final Map<String, byte[]> SKIN_STORE = new ConcurrentHashMap<>();
    /**
     * server, file and skinsDir are null until load runs.
     */
    private static MinecraftServer server;
    private static Path file;
    private static Path skinsDir;

    private IdentityService() {
    }

    public static void init() {
        SkinLibrary.ensureExists();
    }

    /**
     * Both maps are cleared before reading, so loading another world drops the previous world's
     * profiles and skins. A file whose parse yields null, such as an empty one, leaves no
     * profiles.
     */
    public static void load(MinecraftServer minecraftServer) {
        server = minecraftServer;
        file = minecraftServer.getWorldPath(LevelResource.ROOT).resolve("dissociation_profiles.json");
        skinsDir = minecraftServer.getWorldPath(LevelResource.ROOT).resolve("dissociation_skins");
        PROFILES.clear();
        SKIN_STORE.clear();
        if (Files.exists(file)) {
            try {
                String json = Files.readString(file);
                Map<UUID, IdentityProfile> loaded = GSON.fromJson(json, MAP_TYPE);
                if (loaded != null) {
                    PROFILES.putAll(loaded);
                }
            } catch (Exception e) {
                System.err.println("[Dissociation] Failed to load identity profiles");
                e.printStackTrace();
                // The next save writes over the file, so the unreadable one is kept beside it.
                try {
                    // The millisecond timestamp in the name keeps each failed load's copy apart
                    // from earlier ones.
                    Files.copy(file, file.resolveSibling("dissociation_profiles.json.broken-" + System.currentTimeMillis()));
                } catch (IOException copyError) {
                    copyError.printStackTrace();
                }
            }
        }
        loadSkinFiles();
    }

    /**
     * If load never ran, the path is worked out here, but skinsDir stays unset. The whole profile
     * map is rewritten on each call.
     */
    public static void save(MinecraftServer minecraftServer) {
        if (file == null) {
            file = minecraftServer.getWorldPath(LevelResource.ROOT).resolve("dissociation_profiles.json");
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(PROFILES));
        } catch (IOException e) {
            System.err.println("[Dissociation] Failed to save identity profiles");
            e.printStackTrace();
        }
    }

    /**
     * Only regular files ending in .png in any letter case are read, keyed by their file name as
     * written. A file that fails to read is skipped and the rest still load.
     */
    private static void loadSkinFiles() {
        if (skinsDir == null || !Files.isDirectory(skinsDir)) return;
        try (Stream<Path> stream = Files.list(skinsDir)) {
            stream.filter(Files::isRegularFile)
                    .filter(p -> p.getFileName().toString().toLowerCase().endsWith(".png"))
                    .forEach(p -> {
                        try {
                            SKIN_STORE.put(p.getFileName().toString(), Files.readAllBytes(p));
                        } catch (IOException e) {
                            System.err.println("[Dissociation] Failed to load skin: " + p.getFileName());
                        }
                    });
        } catch (IOException e) {
            System.err.println("[Dissociation] Failed to list skins directory");
        }
    }

    /**
     * Rejects null or blank names and null, empty or over-65536-byte data. The memory entry is
     * made before the path check, so a name that is not written to disk is still kept in memory
     * until the next load.
     */
    public static void storeSkin(String fileName, byte[] data) {
        if (fileName == null || fileName.isBlank() || data == null || data.length == 0) return;
        if (data.length > 65536) return;
        SKIN_STORE.put(fileName, data);
        if (skinsDir != null) {
            try {
                Path target = skinsDir.resolve(fileName).normalize();
                // Only write plain file names directly inside the skins directory
                if (!skinsDir.normalize().equals(target.getParent())) {
                    System.err.println("[Dissociation] Failed to save skin file: " + fileName);
                    return;
                }
                Files.createDirectories(skinsDir);
                Files.write(target, data);
            } catch (IOException e) {
                System.err.println("[Dissociation] Failed to save skin file: " + fileName);
            }
        }
    }

    public static byte[] getSkinData(String fileName) {
        return SKIN_STORE.get(fileName);
    }

    /**
     * A missing profile is created from the player's name and kept, so syncing alone adds entries
     * that the next save writes out.
     */
    public static IdentityProfile getOrCreate(ServerPlayer player) {
        return PROFILES.computeIfAbsent(player.getUUID(), uuid -> IdentityProfile.createDefault(player.getGameProfile().name()));
    }

    public static IdentityProfile get(UUID uuid) {
        return PROFILES.get(uuid);
    }

    /**
     * The revision is bumped on the incoming object, so the stored value is the sender's revision
     * plus one. All online players get the new profile before the file is written.
     */
    public static void validateAndSave(ServerPlayer player, IdentityProfile incoming) {
        if (incoming == null) {
            incoming = IdentityProfile.createDefault(player.getGameProfile().name());
        }
        sanitize(incoming, player.getGameProfile().name());
        incoming.revision++;
        PROFILES.put(player.getUUID(), incoming);
        syncProfileToAll(player.getUUID(), incoming);
        if (server != null) {
            save(server);
        }
    }

    /**
     * Only the player's own profile and skins, sent to that player.
     */
    public static void syncOneTo(ServerPlayer player) {
        IdentityProfile profile = getOrCreate(player);
        ServerPlayNetworking.send(player, new ModPackets.SyncProfilePayload(player.getUUID().toString(), GSON.toJson(profile)));
        sendSkinDataForProfile(player, profile);
    }

    /**
     * Sends every online player's profile and referenced skins to one recipient, creating default
     * profiles for any who lack one.
     */
    public static void syncAllTo(ServerPlayer recipient) {
        if (server == null) {
            return;
        }
        for (ServerPlayer player : PlayerLookup.all(server)) {
            IdentityProfile profile = getOrCreate(player);
            ServerPlayNetworking.send(recipient, new ModPackets.SyncProfilePayload(player.getUUID().toString(), GSON.toJson(profile)));
            sendSkinDataForProfile(recipient, profile);
        }
    }

    public static void syncProfileToAll(UUID uuid, IdentityProfile profile) {
        if (server == null) {
            return;
        }
        // Serialized once and reused for every recipient.
        String json = GSON.toJson(profile);
        for (ServerPlayer target : PlayerLookup.all(server)) {
            ServerPlayNetworking.send(target, new ModPackets.SyncProfilePayload(uuid.toString(), json));
        }
    }

    public static void broadcastSkin(String fileName, byte[] data) {
        if (server == null) {
            return;
        }
        for (ServerPlayer target : PlayerLookup.all(server)) {
            // The first payload field is left empty here and in sendSkinDataForProfile.
            ServerPlayNetworking.send(target, new ModPackets.SyncSkinPayload("", fileName, data));
        }
    }

    /**
     * Only skins already in SKIN_STORE are sent; a missing file is skipped, and alters sharing one
     * file send it once per alter.
     */
    private static void sendSkinDataForProfile(ServerPlayer recipient, IdentityProfile profile) {
        if (profile.alters == null) return;
        for (var alter : profile.alters.values()) {
            if (alter.skinChoice != null && !alter.skinChoice.isEmpty()) {
                byte[] data = SKIN_STORE.get(alter.skinChoice.fileName);
                if (data != null) {
                    ServerPlayNetworking.send(recipient, new ModPackets.SyncSkinPayload("", alter.skinChoice.fileName, data));
                }
            }
        }
    }

    /**
     * Works in place. Null or empty alters and a null layout get defaults, presets are rebuilt
     * into a new map under cleaned ids, and an active id that no longer matches a kept preset is
     * replaced.
     */
    private static void sanitize(IdentityProfile profile, String fallbackUsername) {
        if (profile.alters == null || profile.alters.isEmpty()) {
            IdentityProfile replacement = IdentityProfile.createDefault(fallbackUsername);
            profile.alters = replacement.alters;
            profile.activeAlterId = replacement.activeAlterId;
        }
        if (profile.layout == null) {
            profile.layout = new DisplayLayout();
        }
        Map<String, AlterPreset> sanitized = new HashMap<>();
        for (Map.Entry<String, AlterPreset> entry : profile.alters.entrySet()) {
            AlterPreset preset = entry.getValue();
            if (preset == null) {
                continue;
            }
            // The map key wins over preset.id. Keys that become equal after trimming to 32
            // characters collide, and the later one in HashMap order replaces the earlier.
            String id = trim(entry.getKey(), 32, "");
            if (id.isBlank()) {
                id = trim(preset.id, 32, "");
            }
            if (id.isBlank()) {
                continue;
            }
            preset.id = id;
            preset.label = trim(preset.label, 24, "Alter");
            preset.displayName = trim(preset.displayName, 32, fallbackUsername);
            preset.pronouns = trimNullable(preset.pronouns, 24);
            preset.honorific = trimNullable(preset.honorific, 16);
            if (preset.skinChoice == null) {
                preset.skinChoice = new SkinChoice("");
            } else if (!preset.skinChoice.isEmpty()) {
                // A named skin that SkinLibrary rejects is reset to no skin rather than dropping
                // the preset.
                if (!SkinLibrary.isValidSkinFile(preset.skinChoice.fileName)) {
                    preset.skinChoice = new SkinChoice("");
                }
            }
            sanitized.put(id, preset);
        }
        // Reached when every preset was null or had no usable id.
        if (sanitized.isEmpty()) {
            IdentityProfile replacement = IdentityProfile.createDefault(fallbackUsername);
            profile.alters = replacement.alters;
            profile.activeAlterId = replacement.activeAlterId;
        } else {
            profile.alters = sanitized;
            if (profile.activeAlterId == null || !profile.alters.containsKey(profile.activeAlterId)) {
                // Takes the first key in HashMap iteration order, not the order the client sent.
                profile.activeAlterId = profile.alters.keySet().iterator().next();
            }
        }
    }

    /**
     * Strips outer whitespace, turns inner line breaks into spaces and cuts to maxLength UTF-16
     * units; for example "  Ash\nKai  " becomes "Ash Kai", and null or blank input gives the
     * fallback.
     */
    private static String trim(String value, int maxLength, String fallback) {
        if (value == null) {
            return fallback;
        }
        String cleaned = value.strip().replace('\n', ' ').replace('\r', ' ');
        if (cleaned.isBlank()) {
            return fallback;
        }
        return cleaned.length() > maxLength ? cleaned.substring(0, maxLength) : cleaned;
    }

    /**
     * Same cleaning as trim, with an empty string as the fallback.
     */
    private static String trimNullable(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        String cleaned = value.strip().replace('\n', ' ').replace('\r', ' ');
        if (cleaned.isBlank()) {
            return "";
        }
        return cleaned.length() > maxLength ? cleaned.substring(0, maxLength) : cleaned;
    }
}
