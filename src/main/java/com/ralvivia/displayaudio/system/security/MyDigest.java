/*
 * Wraps MessageDigest behind an enum whose single constant, SHA256, names the algorithm. Each
 * digest call obtains a fresh MessageDigest, so callers share no digest state.
 */
package com.ralvivia.displayaudio.system.security;

import com.ralvivia.displayaudio.system.security.wheel.Logger;

import java.security.MessageDigest;

import static com.ralvivia.displayaudio.system.security.wheel.Logger.assertNotNull;

@Logger.Tag("Beans#Security")
enum
MyDigest {

    SHA256("SHA-256");

    private final String algorithm_;

    MyDigest(String aAlgorithm) {
        assertNotNull(aAlgorithm);
        algorithm_ = aAlgorithm;
    }

    byte[]
    digest(byte[] aBytes) {
        assertNotNull(aBytes);
        // Example: for SHA-256, any input gives a 32-byte result.
        return getInstance(algorithm_).digest(aBytes);
    }

    private static
    MessageDigest
    getInstance(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (Exception cause) {
            var error = new AssertionError("can't happen");
            error.initCause(cause);
            throw error;
        }
    }
}
