/*
 * Encrypts a byte array into a stream, and decrypts a stream back into bytes, with AES in GCM mode
 * and a key supplied by the caller. On encryption the cipher picks a fresh IV, which is masked and
 * written in front of the ciphertext. On decryption the first 12 bytes are read, unmasked and used
 * with a 128-bit tag length to initialize the cipher. Both operations share one Cipher instance,
 * so each call reinitializes it before use.
 */
package com.ralvivia.displayaudio.system.security;

import com.ralvivia.displayaudio.system.security.wheel.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;

import static com.ralvivia.displayaudio.system.security.wheel.Logger.assertNotNull;
import static com.ralvivia.displayaudio.system.security.wheel.Logger.assertTrue;

@Logger.Tag("Beans#Security")
final
class MyCipher {

    private static final String TRANSFORMATION       = "AES/GCM/NoPadding";
    /**
     * Tag length in bits; GCM appends the tag to the ciphertext, and decryption fails if the tag
     * does not verify.
     */
    private static final int    GCM_AUTH_TAG_LENGTH  = 128;
    private static final int    BUFFER_SIZE          = 8192;

    private final Cipher cipher_;
    private final IV     iv_;

    MyCipher(String aSeed) {
        try {
            cipher_ = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception cause) {
            var error = new AssertionError("can't happen");
            error.initCause(cause);
            throw error;
        }
        assertNotNull(aSeed);
        iv_ = new IV(aSeed);
    }

    void
    encrypt(Key aKey, byte[] aBytes, OutputStream aOs) throws Exception {
        assertNotNull(aKey, aBytes, aOs);
        synchronized (getClass()) {
            // No IV is supplied, so the provider generates one; getIV below reads it after init.
            cipher_.init(Cipher.ENCRYPT_MODE, aKey);
        }
        // Order matters: the masked IV bytes go to the raw stream first, then CipherOutputStream
        // writes the ciphertext and the tag when copy closes it. The resulting layout is 12 masked
        // IV bytes, then the ciphertext, then a 16-byte tag.
        copy(new ByteArrayInputStream(aBytes), new CipherOutputStream(iv_.write(cipher_.getIV(), aOs), cipher_));
    }

    byte[]
    decrypt(Key aKey, InputStream aIs) throws Exception {
        assertNotNull(aKey, aIs);
        synchronized (getClass()) {
            cipher_.init(Cipher.DECRYPT_MODE, aKey, new GCMParameterSpec(GCM_AUTH_TAG_LENGTH, iv_.read(aIs)));
        }
        // CipherInputStream goes on reading aIs after the 12 IV bytes that have already been
        // consumed.
        return copy(new CipherInputStream(aIs, cipher_), new ByteArrayOutputStream()).toByteArray();
    }

    private <T extends OutputStream>
    T
    copy(InputStream aIs, T aOs) throws Exception {
        int    l;
        byte[] b = new byte[BUFFER_SIZE];
        while ((l = aIs.read(b)) > 0) {
            aOs.write(b, 0, l);
        }
        aOs.close();
        return aOs;
    }

    // the IV is stored in front of the ciphertext, xor-ed with a key derived from the seed
    private static
    final
    class IV {

        private static final int LENGTH = 12;

        private final byte[] obfuscationKey_;

        IV(String aSeed) {
            // The mask is the first 12 bytes of the SHA-256 of the seed.
            obfuscationKey_ = Arrays.copyOf(MyDigest.SHA256.digest(aSeed.getBytes()), LENGTH);
            assertTrue(obfuscationKey_.length == LENGTH);
        }

        <T extends OutputStream>
        T
        write(byte[] aBytes, T aOs) throws Exception {
            // The provider's IV must be 12 bytes long to match the mask.
            assertTrue(aBytes.length == LENGTH, Arrays.toString(aBytes));
            aOs.write(xor(aBytes, obfuscationKey_));
            return aOs;
        }

        byte[]
        read(InputStream aIs) throws Exception {
            byte[] b = new byte[LENGTH];
            var    l = aIs.read(b);
            // A short read, including -1 for an empty file, is treated as a corrupt file.
            if (l != LENGTH) {
                throw new RuntimeException(String.format("has been tampered? [length=%d]", l));
            }
            return xor(b, obfuscationKey_);
        }

        private static
        byte[]
        xor(byte[] aLhs, byte[] aRhs) {
            assertTrue(aLhs.length == aRhs.length);
            return new ByteArrayOutputStream() {{
                for (int i = 0; i < aLhs.length; ++i) {
                    this.write(aLhs[i] ^ aRhs[i]);
                }
            }}.toByteArray();
        }
    }
}
