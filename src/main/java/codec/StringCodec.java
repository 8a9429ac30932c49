package codec;

/**
 * Conversion the application applies to its stored billing key before handing it to the billing
 * service. The bytes are handed back as they are: nothing here decodes them.
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static byte[] convert(byte[] bytes) {
        return bytes;
    }
}
