package app.telemetry;

/**
 * The array is shared and mutable: callers must not write to it.
 */
public final class CryptoKeys {
    /**
     * AesCrypto's 16-byte AES key, before it is mixed with the derived phrase.
     */
    public static final byte[] key = {
            0x54, 0x6b, 0x5F, (byte) 0x97, 0x42, (byte) 0xA9, 0x60, 0x21,
            (byte) 0xd5, 0x42, (byte) 0x88, 0x36, 0x0C, (byte) 0x95, 0x62, (byte) 0xa6
    };
}
