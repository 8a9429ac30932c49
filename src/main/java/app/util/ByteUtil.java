package app.util;

import java.nio.ByteBuffer;

/**
 * Byte conversions for the command frames sent to the PC.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /** The value as 4 bytes, most significant first (network byte order). */
    public static byte[] toBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }
}
