/*
 * Static helpers for the wire form. A message number picks a DiscoveryPacket body type from
 * MESSAGE_TYPES, ints travel as four big-endian bytes, and hasBit tests one bit of a mask.
 */
package app.common;

import app.multicast.DiscoveryPacket;

/** Packets and the big-endian ints of the wire form. */
public class GameUtil {
    /** Wire body (DiscoveryPacket type) of each message number. */
    public static final int[] MESSAGE_TYPES = {0, 1, 2, 0, 3, 0, 4, 5, 0, 6, 0, 0};

    /**
     * protocolVersion indexes MESSAGE_TYPES directly, so it must lie in 0 to 11.
     */
    public static DiscoveryPacket createPacket(int protocolVersion) {
        return new DiscoveryPacket(protocolVersion, MESSAGE_TYPES[protocolVersion]);
    }

    public static boolean hasBit(int value, int bit) {
        return ((value >> bit) & 1) != 0;
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int readInt(byte[] data, int offset) {
        // Masking each byte with 0xff stops a negative byte from sign-extending into the higher
        // bits, so bytes {0, 0, 1, 2} give 258.
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }
}
