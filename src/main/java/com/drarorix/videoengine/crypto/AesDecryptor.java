package com.drarorix.videoengine.crypto;

import com.drarorix.videoengine.utils.Log2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * AES解密器
 */
public class AesDecryptor implements Decryptor {
    protected static final String TAG = AesDecryptor.class.getSimpleName();
    protected Key key;

    public static Key readKey(byte[] keyBytes) {
        InputStream inputStream = null;
        ObjectInputStream objectInputStream = null;
        Key key = null;

        try {
            inputStream = new ByteArrayInputStream(keyBytes);
            objectInputStream = new ObjectInputStream(inputStream);
            key = (Key) objectInputStream.readObject();
        } catch (Exception e) {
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
