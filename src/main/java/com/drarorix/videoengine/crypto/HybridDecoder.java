/*
 * Decodes a framed payload in which an RSA-encrypted AES key comes before AES-encrypted data.
 * decode reads a little-endian int length and takes that many bytes as the wrapped key. It
 * RSA-decrypts them with the RsaDecryptor built from the private key, turns the result into an AES
 * key via AesDecryptor.readKey, and AES-decrypts the remaining bytes. create sets the private key
 * before returning, and any failed step yields null. toHex and byteToHex only format bytes for
 * debug logging.
 */
package com.drarorix.videoengine.crypto;

import com.drarorix.videoengine.utils.Log2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.Key;
import java.security.PrivateKey;

/**
 * 混合解码器
 */
public class HybridDecoder implements Decryptor {
    protected static final String TAG = HybridDecoder.class.getSimpleName();
    protected RsaDecryptor rsaDecryptor;
    protected AesDecryptor aesDecryptor;

    public static HybridDecoder create(PrivateKey privateKey) {
        HybridDecoder decoder = new HybridDecoder();
        decoder.setPrivateKey(privateKey);
        return decoder;
    }

    private HybridDecoder() {
    }

    public void setPrivateKey(PrivateKey privateKey) {
        rsaDecryptor = new RsaDecryptor(privateKey);
    }

    /**
     * Fewer than 4 bytes cannot hold the length header, so such input, like null, returns null at
     * once.
     */
    public byte[] decode(byte[] data) {
        if (null == data || data.length < 4) {
            return null;
        }

        ByteBuffer buf = ByteBuffer.wrap(data);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        // Example: leading bytes 0x80 0x00 0x00 0x00 read little-endian give 128, so the next 128
        // bytes are taken as the wrapped key.
        int aesKeyLength = buf.getInt();

        Log2.debug(TAG, "decode aesKeyLength %d", aesKeyLength);

        // Rejects negative lengths and lengths that run past the end. With 10 bytes of data,
        // remaining is 6, so any length above 6 returns null before anything is allocated.
        if (aesKeyLength < 0 || aesKeyLength > buf.remaining()) {
            Log2.error(TAG, "decode invalid aesKeyLength %d, data len %d", aesKeyLength, data.length);
            return null;
        }

        byte[] aesKeyBytes = new byte[aesKeyLength];
        buf.get(aesKeyBytes);
        Log2.debug(TAG, "decode aesKeyBytes=" + toHex(aesKeyBytes));

        // A null result means RSA decryption failed, and decode falls through to return null.
        byte[] decryptAESKey = rsaDecryptor.decrypt(aesKeyBytes);
        if (null != decryptAESKey) {
            Log2.debug(TAG, "decode decryptAESKey len %d", decryptAESKey.length);

            Key key = AesDecryptor.readKey(decryptAESKey);
            if (null == key) {
                return null;
            }
            // A new AesDecryptor replaces the field on every decode, so the field holds the key of
            // the most recent payload.
            aesDecryptor = new AesDecryptor(key);
            // Everything after the 4-byte header and the wrapped key is frame data. For 300 bytes
            // with a 128-byte key that is 300 - 4 - 128 = 168 bytes, which exactly drains the
            // buffer.
            byte[] frameData = new byte[data.length - 4 - aesKeyLength];
            buf.get(frameData);

            return aesDecryptor.decrypt(frameData);
        }

        return null;
    }

    /**
     * Formats each byte as two uppercase hex digits followed by a space, so {0x1F, 0xA0} gives "1F
     * A0 ", and an empty array gives an empty string.
     */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(byteToHex(data[i])).append(" ");
        }

        return sb.toString();
    }

    public static String byteToHex(byte b) {
        char[] buf = new char[2];

        // Masking with 0xF keeps each index in 0..15 even for negative bytes, so only the first
        // sixteen HEX_DIGITS entries are ever used. For (byte) 0xA0, b >> 4 is -6 and -6 & 0xF is
        // 10, giving 'A', then b & 0xF is 0, giving '0'.
        buf[0] = HEX_DIGITS[(b >> 4) & 0xF];
        buf[1] = HEX_DIGITS[b & 0xF];

        return new String(buf);
    }

    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
}
