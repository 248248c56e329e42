/*
 * Registers the server's receivers for the two client payloads. Profile JSON is parsed with Gson
 * and passed with the sending player to IdentityService. An uploaded skin is stored and then
 * relayed to everyone.
 */
package exe.zen.dissociation.net;

import com.google.gson.Gson;

import exe.zen.dissociation.identity.IdentityProfile;
import exe.zen.dissociation.server.IdentityService;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Server receivers for what clients send.
 */
public final class NetworkingHandlers {
    private static final Gson GSON = new Gson();

    private NetworkingHandlers() {}

    public static void registerC2S() {
        ServerPlayNetworking.registerGlobalReceiver(ModPackets.SaveProfilePayload.ID, (payload, context) ->
                IdentityService.validateAndSave(context.player(), GSON.fromJson(payload.json(), IdentityProfile.class))
        );

        ServerPlayNetworking.registerGlobalReceiver(ModPackets.UploadSkinPayload.ID, (payload, context) -> {
            IdentityService.storeSkin(payload.fileName(), payload.data());
            // Everyone gets the bytes the server now holds under that name, if it holds any.
            byte[] stored = IdentityService.getSkinData(payload.fileName());
            // Reading the bytes back, rather than relaying payload.data(), means nothing is sent
            // when the service kept no bytes under that name.
            if (stored != null) {
                IdentityService.broadcastSkin(payload.fileName(), stored);
            }
        });
    }
}
