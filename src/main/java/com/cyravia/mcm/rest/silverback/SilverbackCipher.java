/*
 * Reads encrypted per-certificate files from the app's cache folder, or takes a Base64 string from
 * the caller, and decrypts either into raw bytes. Both paths Base64-decode the input and then run
 * it through AES/CBC with PKCS7 padding. The key is built from a package name: the app's own name
 * for files, and the caller's argument for getPassword. Every public getter returns null instead
 * of throwing when reading, decoding or decrypting fails.
 */
package com.cyravia.mcm.rest.silverback;

import android.content.Context;
import android.util.Base64;

import com.cyravia.mcm.utils.Tools;
import com.brivivel.android.lib.common.utils.Log_OC;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SilverbackCipher {

    private Context context;
    /**
     * This value is part of both file names. With the one-argument constructor it stays null, so
     * string concatenation produces names ending in "null".
     */
    private String certId;

    public SilverbackCipher(Context context, String certId) {
        this.context = context;
        this.certId = certId;
    }
    public SilverbackCipher(Context context) {
        this.context = context;
    }

    public byte[] getToken() {
        File password = new File(Tools.getCacheRootFolder(context) + "token" + certId);
        return readByteValue(password);
    }
    public byte[] getCertificate() {
        File cert = new File(Tools.getCacheRootFolder(context) + "cert" + certId + ".p12");
        return readByteValue(cert);
    }

    /**
     * The key comes from the packageName argument, not from the context. On any failure the
     * message is logged and null is returned.
     */
    public byte[] getPassword(String packageName, String encodedString) {
        byte[] buffer = null;
        try {
            byte[] pass = packageName.getBytes("UTF-8");
            byte[] keyString = Base64.decode(encodedString.getBytes("UTF-8"), Base64.NO_WRAP);
            buffer = decrypt(keyString, pass);
        } catch (Exception e) {
            Log_OC.i(getClass().getSimpleName(), "" + e.getMessage());
            e.printStackTrace();
        }
        return buffer;
    }

    private byte[] readByteValue(File file) {
        byte[] buffer = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] pass = context.getPackageName().getBytes("UTF-8");
            // readFile joins lines without separators, so Base64 wrapped over several lines
            // decodes as one block.
            byte[] keyString = Base64.decode(readFile(fis).getBytes("UTF-8"), Base64.NO_WRAP);
            buffer = decrypt(keyString, pass);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buffer;
    }

    private String readFile(InputStream io) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(io, "UTF-8"));
        String temp;
        StringBuffer text = new StringBuffer();
        while ((temp = reader.readLine()) != null) {
            text.append(temp);
        }
        reader.close();
        return text.toString();
    }

    private byte[] decrypt(byte[] encrypted, byte[] password) throws Exception
    {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        SecretKey skeySpec = new SecretKeySpec(prepareKey(password, 32), "AES");

        // A new byte array is zero-filled, so the IV is all zeros and as long as the cipher's
        // block size (16 bytes for AES). The data must have been encrypted with the same IV.
        byte[] iv = new byte[cipher.getBlockSize()];
        IvParameterSpec spec = new IvParameterSpec(iv);

        cipher.init(Cipher.DECRYPT_MODE, skeySpec, spec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * The key is the password followed by its reverse, cut to blockSize characters and zero-padded
     * up to a multiple of blockSize bytes. For example, with password "abc" and blockSize 32,
     * "abccba" is 6 bytes and newSize = ceil(6/32)*32 = 32, so the key is those 6 bytes followed
     * by 26 zeros.
     */
    private byte[] prepareKey(byte[] password, int blockSize) throws UnsupportedEncodingException {
        String p = new String(password, "UTF-8");
        String newPassword = p + new StringBuilder(p).reverse().toString();

        if (newPassword.length() > blockSize) {
            newPassword = newPassword.substring(0, blockSize);
        }

        byte[] bytes = newPassword.getBytes("UTF-8");
        int newSize = (int)(Math.ceil((double)bytes.length / (double)blockSize) * blockSize);
        byte[] newPass = new byte[newSize];
        for (int i=0; i < newSize && i < bytes.length; i++)
            newPass[i] = bytes[i];

        return newPass;
    }

}
