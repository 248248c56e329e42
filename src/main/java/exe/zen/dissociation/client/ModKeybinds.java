/*
 * Registers a G-key mapping for the mod's menu. After every client tick, it opens the identity
 * manager screen once for each press queued since the last tick, but only while a player exists.
 */
package exe.zen.dissociation.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public class ModKeybinds {
    private static KeyMapping openIdentityScreen;

    public static void init() {
        openIdentityScreen = KeyMappingHelper.registerKeyMapping(
                new KeyMapping(
                        "Dissociation Menu",
                        InputConstants.Type.KEYSYM,
                        GLFW.GLFW_KEY_G,
                        new KeyMapping.Category(Identifier.fromNamespaceAndPath("dissociation", "main"))
                )
        );

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The while loop drains every queued click; with a single check, extra presses would
            // stay pending into later ticks.
            while (openIdentityScreen.consumeClick()) {
                if (client.player != null) {
                    client.setScreenAndShow(new IdentityManagerScreen());
                }
            }
        });
    }
}
