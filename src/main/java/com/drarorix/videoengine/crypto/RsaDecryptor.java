/*
 * Decrypts RSA data longer than one key block and offers a helper that deserializes a Key from a
 * stream. decrypt splits the input into chunks of the modulus byte length, decrypts each with one
 * Cipher and concatenates the plaintexts. HybridDecoder uses it to recover a serialized AES key.
 * Both methods report failure by logging and returning null.
 */
package com.drarorix.videoengine.crypto;

import com.drarorix.videoengine.utils.Log2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.Key;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * RSA解密器
 */
public class RsaDecryptor implements Decryptor {
    protected static final String TAG = HybridDecoder.class.getSimpleName();

    private PrivateKey privateKey;

    /**
     * Reads one serialized object and casts it to Key, returning null if reading or the cast
     * fails. The caller's stream is closed in finally, so it cannot be reused after this call.
     */
    public static Key readKey(InputStream inputStream) {
        ObjectInputStream objectInputStream = null;
        Key key = null;

        try {
            objectInputStream = new ObjectInputStream(inputStream);
            key = (Key) objectInputStream.readObject();
        } catch (Exception e) {
            Log2.error(TAG, "createKeyFromObjectData error: %s", e.toString());
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log2.error(TAG, "close InputStream failed:", e);
                }
            }
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    Log2.error(TAG, "close ObjectInputStream failed:", e);
                }
            }
        }

        return key;
    }

    /**
     * The key is stored as given; decrypt casts it to RSAKey, so a key that is not an RSAKey makes
     * decrypt fail and return null.
     */
    public RsaDecryptor(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * An empty array skips the loop and returns an empty array, not null. A null array throws
     * inside the try, so the method returns null.
     */
    public byte[] decrypt(byte[] data) {
        int off = 0;
        byte[] resultData = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Cipher cipher = Cipher.getInstance("RSA");

            cipher.init(Cipher.DECRYPT_MODE, this.privateKey);
            int dataLength = data.length;
            // Rounds the modulus bit length up to whole bytes: 2048 bits gives (2048 + 7) / 8 =
            // 256, and 1023 bits gives 128.
            int blockSize = (((RSAKey) this.privateKey).getModulus().bitLength() + 7) / 8;

            int slice = 0;
            // 按密钥模长分块解密（512位密钥为64字节）
            while (dataLength - off > 0) {
                byte[] cache;
                // Full chunks use blockSize bytes and the final chunk takes whatever remains, so
                // 600 bytes with a 256-byte block decrypt as 256, 256 and 88.
                if (dataLength - off > blockSize) {
                    cache = cipher.doFinal(data, off, blockSize);
                } else {
                    cache = cipher.doFinal(data, off, dataLength - off);
                }
                bos.write(cache, 0, cache.length);
                slice++;
                // The offset is recomputed from the slice count rather than incremented. This
                // gives the same position because every chunk except the last is exactly blockSize
                // long.
                off = blockSize * slice;
            }

            resultData = bos.toByteArray();
        } catch (Exception e) {
            Log2.error(TAG, "Cannot decode data = %s error = %s", Arrays.toString(data), e.toString());
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                Log2.error(TAG, "close ByteArrayOutputStream failed: ", e);
            }
        }

        return resultData;
    }
}
