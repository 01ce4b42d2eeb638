/*
 * Builds encrypted blobs in the layout HybridDecoder reads and checks four cases: round trips with
 * 512- and 2048-bit RSA keys, AesDecryptor.readKey refusing a serialized non-AES key, and null for
 * a truncated blob. The @Before method fills rsa and blob with a 512-bit build. A test needing
 * another key size calls buildBlob again, which replaces both fields.
 */
package com.drarorix.videoengine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RSA-wrapped AES blobs, decoded with the caller's private key. */
@RunWith(RobolectricTestRunner.class)
public class HybridDecoderTest {
    /**
     * The fixed UTF-8 payload every round trip must reproduce.
     */
    private final byte[] plain = "frame data for the decoder".getBytes(StandardCharsets.UTF_8);
    private KeyPair rsa;
    private byte[] blob;

    /** The layout HybridDecoder reads: little-endian length, RSA blocks of the serialized AES key, AES data. */
    @Before
    public void buildBlob() throws Exception {
        buildBlob(512);
    }

    /**
     * Java-serializes a fresh AES key, RSA-encrypts those bytes in chunks with the public key, and
     * AES-encrypts plain with the AES key.
     */
    private void buildBlob(int rsaBits) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(rsaBits);
        rsa = generator.generateKeyPair();
        SecretKey aesKey = KeyGenerator.getInstance("AES").generateKey();

        ByteArrayOutputStream serialized = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(serialized)) {
            out.writeObject(aesKey);
        }
        byte[] keyBytes = serialized.toByteArray();
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipher.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        ByteArrayOutputStream wrapped = new ByteArrayOutputStream();
        // PKCS#1 v1.5 padding takes 11 bytes of every block. A 512-bit (64-byte) key therefore
        // encrypts at most 53 bytes per block, each giving 64 bytes out; 2048 bits gives 245-byte
        // chunks and 256-byte blocks.
        int chunk = rsaBits / 8 - 11;
        for (int off = 0; off < keyBytes.length; off += chunk) {
            // Math.min shortens the last chunk to whatever bytes remain.
            wrapped.write(rsaCipher.doFinal(keyBytes, off, Math.min(chunk, keyBytes.length - off)));
        }
        Cipher aesCipher = Cipher.getInstance("AES");
        aesCipher.init(Cipher.ENCRYPT_MODE, aesKey);
        byte[] data = aesCipher.doFinal(plain);

        // Four bytes go to the length prefix; the little-endian order matters only for that
        // putInt.
        blob = ByteBuffer.allocate(4 + wrapped.size() + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(wrapped.size()).put(wrapped.toByteArray()).put(data).array();
    }

    @Test
    public void decodesWithTheCallersKey() {
        assertArrayEquals(plain, HybridDecoder.create(rsa.getPrivate()).decode(blob));
    }

    @Test
    public void decodesWithA2048BitKey() throws Exception {
        // Replaces the 512-bit key and blob from @Before before decoding.
        buildBlob(2048);
        assertArrayEquals(plain, HybridDecoder.create(rsa.getPrivate()).decode(blob));
    }

    /** Only an AES key's classes are read: another serialized key is refused. */
    @Test
    public void aSerializedObjectOfAnotherClassIsNotRead() throws Exception {
        ByteArrayOutputStream serialized = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(serialized)) {
            out.writeObject(rsa.getPublic());
        }
        // readKey returns null rather than an object for a serialized RSA public key.
        assertNull(AesDecryptor.readKey(serialized.toByteArray()));
    }

    @Test
    public void blobCutShortGivesNull() {
        // 40 bytes is the 4-byte length plus 36 bytes, less than one 64-byte RSA block of the
        // 512-bit blob, and decode must give null rather than throw.
        byte[] cut = Arrays.copyOf(blob, 40);
        assertNull(HybridDecoder.create(rsa.getPrivate()).decode(cut));
    }
}
