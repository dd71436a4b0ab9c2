/*
 * Wraps given bytes as a BytePayload whose fallback bytes come from ByteCodec decoding.
 */
package app.payload;

final class PrimaryBytePayload extends BytePayload {
    PrimaryBytePayload(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] fallbackBytes() {
        return ByteCodec.decode("");
    }
}
