/*
 * Rebuilds an AES key from Java-serialized bytes and decrypts data with it. readKey deserializes
 * the bytes, accepting only SecretKeySpec and byte-array class descriptors, and returns null on
 * any failure. The constructor rejects a null key. decrypt runs a Cipher obtained with the plain
 * "AES" transformation over the whole input and returns null if anything throws. HybridDecoder
 * calls readKey on bytes produced by RSA decryption and builds a decryptor from the result.
 */
package com.drarorix.videoengine.crypto;

import com.drarorix.videoengine.utils.Log2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES解密器
 */
public class AesDecryptor implements Decryptor {
    protected static final String TAG = AesDecryptor.class.getSimpleName();
    protected Key key;

    /**
     * Returns the deserialized Key, or null when the bytes are not a serialized object, name any
     * class other than the two allowed, or do not cast to Key. Both streams are closed in finally
     * whether or not reading succeeded.
     */
    public static Key readKey(byte[] keyBytes) {
        InputStream inputStream = null;
        ObjectInputStream objectInputStream = null;
        Key key = null;

        try {
            inputStream = new ByteArrayInputStream(keyBytes);
            objectInputStream = new ObjectInputStream(inputStream) {
                // 只接受序列化的AES密钥所需的类：SecretKeySpec及其字节数组
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Every class descriptor met while reading passes through here, so a stream
                    // whose object graph refers to any other class fails with
                    // InvalidClassException before that class is loaded.
                    if (!SecretKeySpec.class.getName().equals(desc.getName()) && !"[B".equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "not an AES key class");
                    }
                    return super.resolveClass(desc);
                }
            };
            key = (Key) objectInputStream.readObject();
        } catch (Exception e) {
            // Any failure ends here with null, including a null keyBytes array, which makes the
            // ByteArrayInputStream constructor throw; the finally block still runs before the
            // return.
            Log2.error(TAG, "createKeyFromObjectData error: %s", e.toString());
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log2.error(TAG, "ByteArrayInputStream failed: %s", e.toString());
                }
            }
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (Exception e) {
                    Log2.error(TAG, "ObjectInputStream failed:", e);
                }
            }
        }

        return key;
    }

    public AesDecryptor(Key key) {
        if (key == null) {
            throw new IllegalArgumentException("Key cannot be null");
        }
        this.key = key;
    }

    /**
     * Decrypts the whole array in one doFinal call, using a fresh Cipher on each call. On any
     * exception it logs the input length and returns null instead of throwing.
     */
    public byte[] decrypt(byte[] data) {
        byte[] outputData = null;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, getKey());
            outputData = cipher.doFinal(data);

        } catch (Exception e) {
            Log2.error(TAG, "Decode error.Data len %d, error: %s", data.length, e.toString());
        }

        return outputData;
    }

    public Key getKey() {
        return key;
    }
}
