/*
 * Holds the latest profile per player UUID in a plain HashMap; put replaces any earlier profile,
 * and get returns null for unknown players.
 */
package exe.zen.dissociation.client;

import exe.zen.dissociation.identity.IdentityProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientIdentityCache {
    private static final Map<UUID, IdentityProfile> CACHE = new HashMap<>();

    public static void put(UUID uuid, IdentityProfile profile) {
        CACHE.put(uuid, profile);
    }

    public static IdentityProfile get(UUID uuid) {
        return CACHE.get(uuid);
    }
}
