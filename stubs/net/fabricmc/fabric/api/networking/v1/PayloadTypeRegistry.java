// Stand-in for Fabric API, which no registry serves here: only what the mod calls, done plainly.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The codecs of the payload types, one registry per direction. */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry("S2C");
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry("C2S");

    private final String direction;
    private final Map<Identifier, StreamCodec<FriendlyByteBuf, ? extends CustomPacketPayload>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry playS2C() {
        return S2C;
    }

    public static PayloadTypeRegistry playC2S() {
        return C2S;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<FriendlyByteBuf, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Payload type already registered: " + type.id());
        }
    }

    /**
     * Carries a payload across the wire: encoded with the codec of its type (an unregistered type
     * can't be sent), printed with its size, and decoded as the other end reads it.
     */
    @SuppressWarnings("unchecked")
    public CustomPacketPayload transmit(CustomPacketPayload payload, String peer) {
        Identifier id = payload.type().id();
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type not registered: " + id);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encode(buf, payload);
        System.out.println(direction + " " + id + " " + peer + " " + buf.writerIndex() + " bytes");
        return codec.decode(buf);
    }
}
