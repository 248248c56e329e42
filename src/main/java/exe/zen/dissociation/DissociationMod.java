/*
 * Sets up the common side. It prepares the skin folder and identity service, and registers the
 * packet payloads before the client-to-server handlers. It also ties identity data to the server
 * lifecycle, loading it once the server has started and saving it while it stops.
 */
package exe.zen.dissociation;

import exe.zen.dissociation.identity.SkinLibrary;
import exe.zen.dissociation.net.ModPackets;
import exe.zen.dissociation.net.NetworkingHandlers;
import exe.zen.dissociation.server.IdentityService;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

public class DissociationMod implements ModInitializer {
    public static final String MOD_ID = "dissociation";

    @Override
    public void onInitialize() {
        SkinLibrary.ensureExists();
        IdentityService.init();

        ModPackets.registerPayloads();
        NetworkingHandlers.registerC2S();

        ServerLifecycleEvents.SERVER_STARTED.register(server ->
                IdentityService.load(server)
        );

        ServerLifecycleEvents.SERVER_STOPPING.register(server ->
                IdentityService.save(server)
        );

        // A joining player is passed to both sync calls, syncOneTo before syncAllTo.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            IdentityService.syncOneTo(handler.player);
            IdentityService.syncAllTo(handler.player);
        });
    }
}
