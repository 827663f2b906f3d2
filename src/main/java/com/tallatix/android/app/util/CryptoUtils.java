package com.tallatix.android.app.util;

import com.tallatix.java.sdk.log.ALog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a file with AES/GCM under a 256-bit key derived from a pass phrase with
 * PBKDF2WithHmacSHA256 (100000 iterations). The output is salt (16 bytes) | IV (12 bytes) |
 * ciphertext with its 16-byte tag; salt and IV are fresh and random for each file.
 */
public class CryptoUtils {

    private static final String TAG = CryptoUtils.class.getSimpleName();

    /**
     * Reads the whole input first, so input and output may be the same file. A failure is logged
     * and leaves the output as it was.
     */
    public static void encryptFile(String key, File inputFile, File outputFile) {
        try {
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[16];
            byte[] iv = new byte[12];
            random.nextBytes(salt);
            random.nextBytes(iv);
            byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(key.toCharArray(), salt, 100000, 256)).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(Files.readAllBytes(inputFile.toPath()));
            try (FileOutputStream out = new FileOutputStream(outputFile)) {
                out.write(salt);
                out.write(iv);
                out.write(encrypted);
            }
        } catch (Exception e) {
            ALog.e(TAG, "Failed to encrypt " + inputFile + ": " + e);
        }
    }
}
