/*
 * Manages AES-256 keys in the Android keystore by alias, set up for GCM with no padding and for
 * both encryption and decryption. The store is loaded once in the constructor. prepareKey
 * generates a key only when the alias is absent, and deleteKey removes one only when it is
 * present, so both can be called again for the same alias. After each change the current aliases
 * are logged and the expected presence is asserted.
 */
package com.ralvivia.displayaudio.system.security;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.ralvivia.displayaudio.system.security.wheel.Logger;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;

import static com.ralvivia.displayaudio.system.security.wheel.Logger.assertFalse;
import static com.ralvivia.displayaudio.system.security.wheel.Logger.assertNotNull;
import static com.ralvivia.displayaudio.system.security.wheel.Logger.assertTrue;
import static com.ralvivia.displayaudio.system.security.wheel.Logger.d;
import static java.util.Collections.list;

@Logger.Tag("Beans#Security")
final
class MyKeyStore {

    static final String PROVIDER  = "AndroidKeyStore";
    static final String ALGORITHM = KeyProperties.KEY_ALGORITHM_AES;
    static final int    KEY_SIZE  = 256;
    static final String MODE      = KeyProperties.BLOCK_MODE_GCM;
    static final String PADDING   = KeyProperties.ENCRYPTION_PADDING_NONE;
    static final int    PURPOSE   = KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT;

    private final java.security.KeyStore keyStore_;

    MyKeyStore() {
        try {
            keyStore_ = KeyStore.getInstance(PROVIDER);
            // The Android keystore takes no input stream, so load(null) only initializes it.
            keyStore_.load(null);
        } catch (Exception cause) {
            var error = new AssertionError("can't happen");
            error.initCause(cause);
            throw error;
        }
    }

    void
    prepareKey(String aAlias) throws Exception {
        assertNotNull(aAlias);
        if (containsAlias(aAlias)) { return; }
        // Because the keystore provider is named, generateKey stores the key in the keystore under
        // the alias given in the spec.
        var generator = KeyGenerator.getInstance(ALGORITHM, PROVIDER);
        generator.init(
            new KeyGenParameterSpec.Builder(aAlias, PURPOSE)
                .setBlockModes(MODE)
                .setEncryptionPaddings(PADDING)
                .setKeySize(KEY_SIZE)
                .build());
        generator.generateKey();
        d("" + list(keyStore_.aliases()));
        assertTrue(containsAlias(aAlias), String.format("alias[%s] must exists", aAlias));
    }

    void
    deleteKey(String aAlias) throws Exception {
        assertNotNull(aAlias);
        if ( !containsAlias(aAlias)) { return; }
        keyStore_.deleteEntry(aAlias);
        d("" + list(keyStore_.aliases()));
        assertFalse(containsAlias(aAlias), String.format("alias[%s] must not exists", aAlias));
    }

    boolean
    containsAlias(String aAlias) {
        try {
            // A null alias reports false instead of being passed to the keystore.
            return aAlias != null ? keyStore_.containsAlias(aAlias) : false;
        } catch (Exception cause) {
            var error = new AssertionError("can't happen");
            error.initCause(cause);
            throw error;
        }
    }

    Key
    secretKey(String aAlias) throws Exception {
        assertNotNull(aAlias);
        // Keystore keys have no password, so null is passed.
        return keyStore_.getKey(aAlias, null);
    }
}
