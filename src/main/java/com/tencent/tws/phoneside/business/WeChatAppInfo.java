/*
 * Recovers an app ID and app secret that a native library holds as encrypted hex. Each public
 * getter fetches the ciphertext natively, derives a password from a SHA hash of the running app's
 * own signing certificate, and passes both to decrypt, which turns the password into a 128-bit AES
 * key. Any exception on this path is logged and becomes an empty string, so callers must treat an
 * empty result as failure.
 */
package com.tencent.tws.phoneside.business;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import qrom.component.log.QRomLog;

public class WeChatAppInfo {
    /**
     * These resolve against the library loaded below; a missing library raises an Error, which the
     * Exception catches in the getters do not handle.
     */
    private static native String getAppIDFromNative(Context ctx);
    private static native String getAppSecretFromNative(Context ctx);
    static {
        System.loadLibrary("appinfo");
    }

    public static String getAppId(Context ctx) {
        String strRet = "";
        try {
            String input = getAppIDFromNative(ctx);
            String password = getSignatureHash(ctx);
            strRet = decrypt(password, input);
            QRomLog.i("WeChatAppInfo","wechat app id from native and decrypt:" + strRet);
        } catch (Exception ex) {
            ex.printStackTrace();
            QRomLog.e("WeChatAppInfo","fatal error , get wecht appid occur an exception . appid will be empty .");
            strRet = "";
        }
        return strRet;
    }

    /**
     * decrypt the appid or appsecret
     *
     * @param strPassword the seed used to derive the AES key
     * @param strData the hex encoded content to decrypt
     *
     * @return the appid or appsecret decrypted.
     */
    private static String decrypt(String strPassword, String strData) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The password's bytes, in the default charset, seed a SHA1PRNG from the provider named
        // Crypto before it produces output, so the 128-bit key depends only on that seed; if the
        // provider is absent, getInstance throws NoSuchProviderException and the getters return an
        // empty string.
        byte[] rawKey = strPassword.getBytes();
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        sr.setSeed(rawKey);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        // Hex decoding: for "0aff", length 4 gives 2 bytes, "0a" becomes 10 and "ff" parses to
        // 255, which byteValue wraps to -1; an odd trailing character is dropped, and a non-hex
        // pair throws NumberFormatException.
        byte[] encrypted = new byte[strData.length() / 2];
        for (int i=0; i<encrypted.length; i++) {
            encrypted [i]= (Integer.valueOf(strData.substring(i * 2, i * 2 + 2), 16)).byteValue();
        }
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        // The IV is getBlockSize() zero bytes, 16 for AES, so the ciphertext must have been made
        // with the same IV and the provider's default AES mode and padding.
        IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        byte[] original = cipher.doFinal(encrypted);
        String originalString = new String(original);
        return originalString;
    }


    /**
     * get the appsecret of wechat from the native library appinfo
     *
     * @param ctx the context
     *
     * @return the decrypted appsecret, or an empty string on failure
     *
     */
    public static String getAppSecret(Context ctx) {
        String strRet = "";
        try {
            String input = getAppSecretFromNative(ctx);
            String password = getSignatureHash(ctx);
            strRet = decrypt(password, input);
            QRomLog.i("WeChatAppInfo","wechat app secret from native and decrypt");
        } catch (Exception ex) {
            ex.printStackTrace();
            QRomLog.e("WeChatAppInfo","fatal error , get wecht appsecrect occur an exception . appsecrect will be empty .");
            strRet = "";
        }
        return strRet;
    }

    /**
     * Hashes only the first signing certificate with SHA (SHA-1, 20 bytes) and Base64-encodes it
     * unwrapped into 28 characters; an empty signatures array throws an exception that the getters
     * catch.
     */
    private static final String getSignatureHash(Context context) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        PackageManager pkgManager = context.getPackageManager();
        // Get App cert and generate hash using Java API
        PackageInfo packageInfo = pkgManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        Signature[] signatures = packageInfo.signatures;

        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signatures[0].toByteArray());
        byte[] signhash = md.digest();
        String hash64 = Base64.encodeToString(signhash, Base64.NO_WRAP);
        return hash64;
    }
}
