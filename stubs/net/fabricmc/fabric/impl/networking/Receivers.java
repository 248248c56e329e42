// Stand-in for Fabric API, which no registry serves here: the receivers of one side, by payload type.
package net.fabricmc.fabric.impl.networking;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class Receivers<C> {
    private final Map<Identifier, BiConsumer<CustomPacketPayload, C>> receivers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> boolean register(CustomPacketPayload.Type<T> type, BiConsumer<T, C> receiver) {
        return receivers.putIfAbsent(type.id(), (payload, context) -> receiver.accept((T) payload, context)) == null;
    }

    /** Hands a payload to the receiver of its type; what the receiver throws is printed. */
    public void receive(CustomPacketPayload payload, C context) {
        BiConsumer<CustomPacketPayload, C> receiver = receivers.get(payload.type().id());
        if (receiver == null) {
            System.err.println("No receiver for " + payload.type().id());
            return;
        }
        try {
            receiver.accept(payload, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
