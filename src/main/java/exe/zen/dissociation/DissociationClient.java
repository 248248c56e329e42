/*
 * Wires up identity syncing on the client. It registers the menu key, two receivers that feed
 * incoming profiles and skin bytes into the client caches, and connection hooks. On joining, it
 * loads the local player's saved profile, caches it, and sends it to the server as JSON. It then
 * uploads the skin file of each alter that has one. Leaving a server empties the skin cache, so
 * network skins do not carry over.
 */
package exe.zen.dissociation;

import com.google.gson.Gson;

import exe.zen.dissociation.client.ClientIdentityCache;
import exe.zen.dissociation.client.ModKeybinds;
import exe.zen.dissociation.client.SkinTextureCache;
import exe.zen.dissociation.identity.AlterPreset;
import exe.zen.dissociation.identity.DissociationPaths;
import exe.zen.dissociation.identity.IdentityProfile;
import exe.zen.dissociation.identity.ProfileStore;
import exe.zen.dissociation.identity.SkinLibrary;
import exe.zen.dissociation.net.ModPackets;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class DissociationClient implements ClientModInitializer {

    private static final Gson GSON = new Gson();

    @Override
    public void onInitializeClient() {
        DissociationPaths.ensureAll();
        ModKeybinds.init();

        // The payload carries a UUID string and the profile as JSON, decoded with the same Gson
        // instance used for sending; the cache write is queued through the client's execute.
        ClientPlayNetworking.registerGlobalReceiver(
                ModPackets.SyncProfilePayload.ID,
                (payload, context) -> {
                    UUID uuid = UUID.fromString(payload.uuid());
                    IdentityProfile profile =
                            GSON.fromJson(payload.json(), IdentityProfile.class);

                    context.client().execute(() ->
                            ClientIdentityCache.put(uuid, profile)
                    );
                }
        );

        ClientPlayNetworking.registerGlobalReceiver(
                ModPackets.SyncSkinPayload.ID,
                (payload, context) -> {
                    String fileName = payload.fileName();
                    byte[] data = payload.data();

                    // Storing the bytes as a network skin also drops any texture id already cached
                    // under that file name.
                    context.client().execute(() ->
                            SkinTextureCache.putNetworkSkin(fileName, data)
                    );
                }
        );

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            client.execute(() -> {
                // The task can run before a player exists, and then nothing is loaded or sent.
                if (client.player == null) return;

                UUID uuid = client.player.getUUID();
                IdentityProfile existing = ProfileStore.load(uuid);

                // With no saved profile, nothing is cached, sent or uploaded.
                if (existing != null) {
                    ClientIdentityCache.put(uuid, existing);
                    ClientPlayNetworking.send(
                            new ModPackets.SaveProfilePayload(GSON.toJson(existing))
                    );

                    // Alters without a skin choice are skipped, and each remaining skin file is
                    // read and uploaded separately.
                    for (AlterPreset a : existing.alters.values()) {
                        if (a.skinChoice == null || a.skinChoice.isEmpty()) continue;
                        uploadSkinFile(a.skinChoice.fileName);
                    }
                }
            });
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            client.execute(SkinTextureCache::clear);
        });
    }

    private static void uploadSkinFile(String fileName) {
        // Blank names, unresolved paths and missing files send nothing and log nothing.
        if (fileName == null || fileName.isBlank()) return;

        Path skinPath = SkinLibrary.resolveSkinFile(fileName);
        if (skinPath == null || !Files.exists(skinPath)) return;

        try {
            byte[] data = Files.readAllBytes(skinPath);

            // Only files of 1 to 65536 bytes are sent, so a 70,000-byte skin is dropped without a
            // message.
            if (data.length > 0 && data.length <= 64 * 1024) {
                ClientPlayNetworking.send(
                        new ModPackets.UploadSkinPayload(fileName, data)
                );
            }
        } catch (Exception e) {
            // A read or send failure is logged and swallowed, so the join loop moves on to the
            // next alter.
            System.err.println("[Dissociation] Failed to upload skin: " + fileName);
        }
    }
}
