/*
 * Declares the mod's four custom payloads and registers their types with Fabric: two go from
 * server to client and two from client to server. Each record carries a Type made by id() under
 * the mod's namespace, and a StreamCodec. The writer and reader of each codec must handle the same
 * fields in the same order, or every later field decodes wrongly.
 */
package exe.zen.dissociation.net;

import exe.zen.dissociation.DissociationMod;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Profiles travel as JSON strings, skins as the PNG bytes of their file.
 */
public final class ModPackets {
    /**
     * 64 * 1024 = 65536 bytes, the largest skin array the readers accept; readByteArray refuses a
     * longer length when decoding.
     */
    private static final int MAX_SKIN_BYTES = 64 * 1024;

    private ModPackets() {}

    /**
     * Types must be registered before any of these payloads is sent or received. Play S2C and play
     * C2S are separate registries, so each record is registered for the direction it travels.
     */
    public static void registerPayloads() {
        PayloadTypeRegistry.playS2C().register(SyncProfilePayload.ID, SyncProfilePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncSkinPayload.ID, SyncSkinPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SaveProfilePayload.ID, SaveProfilePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(UploadSkinPayload.ID, UploadSkinPayload.CODEC);
    }

    /**
     * Generic, so each record's ID gets a Type of its own record; for example, id("sync_skin")
     * gives the mod namespace with the path sync_skin.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> id(String path) {
        return new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(DissociationMod.MOD_ID, path));
    }

    /** Server to client: a player's profile. */
    public record SyncProfilePayload(String uuid, String json) implements CustomPacketPayload {
        public static final Type<SyncProfilePayload> ID = id("sync_profile");
        /**
         * The uuid travels in its text form, and the tests compare it with UUID.toString().
         */
        public static final StreamCodec<FriendlyByteBuf, SyncProfilePayload> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeUtf(p.uuid()).writeUtf(p.json()),
                buf -> new SyncProfilePayload(buf.readUtf(), buf.readUtf())
        );

        @Override
        public Type<SyncProfilePayload> type() {
            return ID;
        }
    }

    /** Server to client: the bytes of a skin file. */
    public record SyncSkinPayload(String uuid, String fileName, byte[] data) implements CustomPacketPayload {
        public static final Type<SyncSkinPayload> ID = id("sync_skin");
        /**
         * Order on the wire: uuid, then fileName, then the length-prefixed bytes.
         */
        public static final StreamCodec<FriendlyByteBuf, SyncSkinPayload> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeUtf(p.uuid()).writeUtf(p.fileName()).writeByteArray(p.data()),
                buf -> new SyncSkinPayload(buf.readUtf(), buf.readUtf(), buf.readByteArray(MAX_SKIN_BYTES))
        );

        @Override
        public Type<SyncSkinPayload> type() {
            return ID;
        }
    }

    /** Client to server: the sender's whole profile. */
    public record SaveProfilePayload(String json) implements CustomPacketPayload {
        public static final Type<SaveProfilePayload> ID = id("save_profile");
        /**
         * There is no uuid field: the receiver takes the sender from its context, as
         * NetworkingHandlers does.
         */
        public static final StreamCodec<FriendlyByteBuf, SaveProfilePayload> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeUtf(p.json()),
                buf -> new SaveProfilePayload(buf.readUtf())
        );

        @Override
        public Type<SaveProfilePayload> type() {
            return ID;
        }
    }

    /** Client to server: a skin file the sender's alters use. */
    public record UploadSkinPayload(String fileName, byte[] data) implements CustomPacketPayload {
        public static final Type<UploadSkinPayload> ID = id("upload_skin");
        public static final StreamCodec<FriendlyByteBuf, UploadSkinPayload> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeUtf(p.fileName()).writeByteArray(p.data()),
                buf -> new UploadSkinPayload(buf.readUtf(), buf.readByteArray(MAX_SKIN_BYTES))
        );

        @Override
        public Type<UploadSkinPayload> type() {
            return ID;
        }
    }
}
