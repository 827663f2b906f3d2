/*
 * Stores byte or text values on disk under string ids, each value encrypted with its own AES key,
 * which the Android keystore holds under the id as its alias. Each value lives in a file under the
 * base directory whose name is the URL-safe Base64 of the SHA-256 of the id, so every id maps to a
 * fixed-length file name. A write creates the key if needed before encrypting, a read needs both
 * the file and the key, and erase removes both. The byte methods are synchronized on the store
 * instance; the text methods convert with UTF-8 and delegate to them.
 */
package com.ralvivia.displayaudio.system.security;

import com.ralvivia.displayaudio.system.security.wheel.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static com.ralvivia.displayaudio.system.security.wheel.Logger.assertNotNull;
import static com.ralvivia.displayaudio.system.security.wheel.Logger.assertTrue;
import static com.ralvivia.displayaudio.system.security.wheel.Logger.e;

@Logger.Tag("Beans#Security")
public final class DataStore {

    private static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

    private final File path_;
    private final MyKeyStore keyStore_ = new MyKeyStore();
    /**
     * The directory path is the seed, so the mask applied to the stored IV depends on the
     * directory.
     */
    private final MyCipher cipher_;

    public
    DataStore(File path) {
        assertNotNull(path);
        path_   = path;
        cipher_ = new MyCipher(path.toString());
        assertNotNull(path, keyStore_, cipher_);
    }

    public synchronized
    void
    set(String aId, byte[] aBytes) {
        assertNotNull(aId, aBytes);
        var file = fileOf(aId);
        // Creates any missing directories; the result is ignored, so a failure only shows up when
        // the stream is opened.
        file.getParentFile().mkdirs();
        try (var os = new FileOutputStream(file)) {
            keyStore_.prepareKey(aId);
            cipher_.encrypt(keyStore_.secretKey(aId), aBytes, os);
        } catch (Exception e) {
            e("unexpected error...", e);
            // On any failure the partly written file and the key are removed, so no half-written
            // value remains; the error is then rethrown unchecked.
            erase(aId);
            throw new RuntimeException(e);
        }
    }

    public
    void
    set(String aId, String aText) {
        set(aId, toBytes(aText));
    }

    public synchronized
    byte[]
    get(String aId) {
        assertNotNull(aId);
        var file = fileOf(aId);
        // A missing file means the id was never set or has been erased, so the method returns null
        // instead of throwing.
        if ( !file.exists()) { return null; }
        try (
            var is = new FileInputStream(file)
        ) {
            // The file exists, so its key must exist too; a missing alias trips the assertion.
            assertTrue(keyStore_.containsAlias(aId), String.format("id[%s] must exists", aId));
            return cipher_.decrypt(keyStore_.secretKey(aId), is);
        } catch (Exception e) {
            e("unexpected error...", e);
            throw new RuntimeException(e);
        }
    }

    public
    String
    getAsText(String aId) {
        return toString(get(aId));
    }

    public synchronized
    void
    erase(String aId) {
        assertNotNull(aId);
        // The result of delete is ignored, and deleteKey returns early when the alias is absent,
        // so erasing an id that was never set succeeds.
        fileOf(aId).delete();
        try {
            keyStore_.deleteKey(aId);
        } catch (Exception e) {
            e("unexpected error...", e);
            throw new RuntimeException(e);
        }
    }

    private static
    byte[]
    toBytes(String aText) {
        return aText != null ? aText.getBytes(DEFAULT_CHARSET) : null;
    }

    private static
    String
    toString(byte[] aBytes) {
        return aBytes != null ? new String(aBytes, DEFAULT_CHARSET) : null;
    }

    private
    File
    fileOf(String aId) {
        // Empty ids are rejected before hashing.
        if (aId.isEmpty()) {
            throw new RuntimeException("unacceptable id");
        }
        // Example: SHA-256 gives 32 bytes, which URL-safe Base64 with padding turns into 44
        // characters; it uses '-' and '_' in place of '+' and '/', so the name never contains a
        // path separator.
        return new File(path_, base64Of(digestOf(aId)));
    }

    private static
    String
    base64Of(byte[] aBytes) {
        return Base64.getUrlEncoder().encodeToString(aBytes);
    }

    private
    byte[]
    digestOf(String aId) {
        return MyDigest.SHA256.digest(toBytes(aId));
    }
}
