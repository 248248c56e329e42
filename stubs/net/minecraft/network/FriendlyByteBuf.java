// Stand-in for the game (Minecraft), which no registry serves here: only what the mod calls, done plainly.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/** A buffer that is written once, then read from its start. */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    public FriendlyByteBuf writeUtf(String text) {
        return writeByteArray(text.getBytes(StandardCharsets.UTF_8));
    }

    public String readUtf() {
        // No length limit here; the game's readUtf caps strings at 32767 characters.
        return new String(readByteArray(Integer.MAX_VALUE), StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf writeByteArray(byte[] data) {
        try {
            // The length is a 4-byte int here, a VarInt in the game, so writerIndex sizes differ.
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public byte[] readByteArray(int maxSize) {
        try {
            if (in == null) in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            int length = in.readInt();
            if (length > maxSize) {
                throw new IllegalArgumentException("ByteArray with size " + length + " is bigger than allowed " + maxSize);
            }
            return in.readNBytes(length);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int writerIndex() {
        return bytes.size();
    }
}
