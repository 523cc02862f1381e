/*
 * Serves two uses with separate state. The no-argument form gathers chunks and their total length,
 * and the byte-array form walks data with readOffset. copyTo joins the chunks into a destination,
 * advancing copyOffset. Its calls must follow chunk order, and the destination must hold at least
 * length bytes.
 */
package app.game.io;

import app.common.GameUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a packet body as a list of chunks, or reads one from bytes. A string is its byte count,
 * then its UTF-8 bytes; a boolean is one byte.
 */
public class PacketBuffer {
    public List<byte[]> chunks = new ArrayList<>();
    public int length;
    public byte[] data;
    public int readOffset;
    public int copyOffset;

    public PacketBuffer() {
    }

    public PacketBuffer(byte[] data) {
        this.data = data;
    }

    public void write(byte[] chunk) {
        chunks.add(chunk);
        length += chunk.length;
    }

    public void writeInt(int value) {
        write(GameUtil.intToBytes(value));
    }

    public void writeString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The count is in bytes, not characters. 'ab' gives chunks {0, 0, 0, 2} and {97, 98}, for
        // a length of 6, and a two-byte character counts as 2.
        writeInt(bytes.length);
        write(bytes);
    }

    public void writeBoolean(boolean value) {
        write(new byte[]{(byte) (value ? 1 : 0)});
    }

    public int readInt() {
        int value = GameUtil.readInt(data, readOffset);
        readOffset += 4;
        return value;
    }

    public String readString() {
        // The four-byte count is read first, so readOffset lands on the text. A count that runs
        // past the end of data throws.
        int count = readInt();
        String value = new String(data, readOffset, count, StandardCharsets.UTF_8);
        readOffset += count;
        return value;
    }

    public boolean readBoolean() {
        // Any nonzero byte reads as true.
        return data[readOffset++] != 0;
    }

    /** Appends chunk to dest after what the earlier calls copied. */
    public void copyTo(byte[] dest, byte[] chunk) {
        System.arraycopy(chunk, 0, dest, copyOffset, chunk.length);
        copyOffset += chunk.length;
    }
}
