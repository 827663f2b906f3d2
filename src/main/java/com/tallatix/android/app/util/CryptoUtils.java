package com.tallatix.android.app.util;

import com.tallatix.java.sdk.log.ALog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a file with AES under a key derived (SHA-256) from a pass phrase.
 */
public class CryptoUtils {

    private static final String TAG = CryptoUtils.class.getSimpleName();

    /**
     * Reads the whole input first, so input and output may be the same file. A failure is logged
     * and leaves the output as it was.
     */
    public static void encryptFile(String key, File inputFile, File outputFile) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] encrypted = cipher.doFinal(Files.readAllBytes(inputFile.toPath()));
            try (FileOutputStream out = new FileOutputStream(outputFile)) {
                out.write(encrypted);
            }
        } catch (Exception e) {
            ALog.e(TAG, "Failed to encrypt " + inputFile + ": " + e);
        }
    }
}
