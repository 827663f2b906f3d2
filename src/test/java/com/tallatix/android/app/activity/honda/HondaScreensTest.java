/*
 * Robolectric tests for three Honda-side pieces, each started the way its callers start it: the
 * connection guide's action bar title, the custom-server choice in the Honda settings screen, and
 * CryptoUtils.encryptFile's output format. The settings test drives the server spinner and its
 * dialog on the main looper. The crypto test rebuilds the key and cipher from the bytes the file
 * itself holds.
 */
package com.tallatix.android.app.activity.honda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.CryptoUtils;
import com.tallatix.android.fragment.HondaSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.IntStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Honda head unit's screens of the app, started as their callers start them.
 */
@RunWith(RobolectricTestRunner.class)
public class HondaScreensTest {

    @Test
    public void theConnectionGuideOpensWithItsTitle() {
        AppCompatActivity guide = Robolectric.buildActivity(ConnectionGuideActivity.class).setup().get();
        // The expected title comes from the activity's own resources, so this compares against the
        // string for the test's configuration.
        assertEquals(guide.getString(R.string.text_actionbar_title_connection_guide), guide.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void cancellingTheCustomServerKeepsTheSavedOneWithoutARestart() {
        // MiniPlayerActivity picks which fragment to host from this extra, which holds the
        // fragment's simple class name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniPlayerActivity.class)
                .putExtra("com.tallatix.android.app.fragmentName", HondaSettingsFragment.class.getSimpleName());
        AppCompatActivity settings = Robolectric.buildActivity(MiniPlayerActivity.class, intent).setup().get();
        // Idling lets the fragment transaction and its view setup run, so the spinner can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner servers = settings.findViewById(R.id.Settings_DebugProductionServerSpinner);
        int saved = AhaApplication.getTargetServerId();
        servers.setSelection(3); // the custom server entry
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the custom entry opens a dialog, which is the latest alert once the looper has
        // idled.
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        custom.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A restart prompt would be a newer dialog, so the latest alert must still be the
        // cancelled one.
        assertSame("a restart was asked for", custom, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(saved, servers.getSelectedItemPosition());
    }

    /** A beta build's send-logs button encrypts each log file in place with this before zipping it. */
    @Test
    public void anEncryptedLogRepeatsNoBlockAndDecryptsWithItsSaltAndIv() throws Exception {
        File log = File.createTempFile("log", ".txt");
        log.deleteOnExit();
        byte[] plain = "0123456789abcdef0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        Files.write(log.toPath(), plain);
        CryptoUtils.encryptFile("pass phrase", log, log);
        byte[] sealed = Files.readAllBytes(log.toPath());
        // Every offset is checked, not just multiples of 16. The bound length - 31 keeps i + 32
        // within the array.
        assertTrue(IntStream.range(0, sealed.length - 31).noneMatch(i -> Arrays.equals(sealed, i, i + 16, sealed, i + 16, i + 32)));
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec("pass phrase".toCharArray(), Arrays.copyOfRange(sealed, 0, 16), 100000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Bytes 16 to 27 are the 12-byte GCM IV, and the tag is 128 bits.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 16, 12));
        // Ciphertext and tag start at offset 28, so a 48-byte log becomes 16 + 12 + 48 + 16 = 92
        // bytes. doFinal throws if the tag does not verify.
        assertArrayEquals(plain, cipher.doFinal(sealed, 28, sealed.length - 28));
    }
}
