// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
