package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ciphers for the encrypted database backup (.bb) and the licence token. Every path uses one
 * AES/CBC/PKCS5Padding key and IV, both taken from the SHA-256 of the app's package name, so a
 * backup written by any writer (drawer export, "Backup now", Drive upload) restores through any
 * reader (drawer restore, Drive import), on this device or another. The backup file holds the
 * cipher text only, with no header.
 */
public class BackupCipherFactory {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_SOURCE = "com.syvino.gstbilling.invoicemaker.billingbuddy";

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public BackupCipherFactory() {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(KEY_SOURCE.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // First half is the AES-128 key, second half the IV.
        key = new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES");
        iv = new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32));
    }

    /**
     * Encrypting cipher for a backup file ("Backup now" and the helper's backupDatabase).
     */
    public Cipher createCipher() throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE);
    }

    /**
     * Encrypting cipher for the drawer's export; the same as createCipher.
     */
    public Cipher getEncryptCipher() throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE);
    }

    /**
     * Decrypting cipher for the drawer's restore.
     */
    public Cipher getDecryptCipher() throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE);
    }

    /**
     * Decrypting cipher for importDatabase (the Drive restore); the same as getDecryptCipher.
     */
    public Cipher getImportCipher() throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE);
    }

    /**
     * The text encrypted with the same key and IV, as Base64 without line breaks. For example the
     * licence token sent with the trial request.
     */
    public static String toTokenString(String text) throws GeneralSecurityException {
        byte[] sealed = new BackupCipherFactory().getEncryptCipher().doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key, iv);
        return cipher;
    }
}
