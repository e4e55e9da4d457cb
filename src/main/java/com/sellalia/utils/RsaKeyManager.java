/*
 * Lazily created single instance that generates and holds an RSA key pair, exports the public key
 * as Base64 and decrypts Base64 ciphertext with a given private key. generateKeyPair must run
 * before getPublicKeyString, which otherwise reads a null key.
 */
package com.sellalia.utils;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

public class RsaKeyManager {
    private static final String TAG = "x";
    private static RsaKeyManager instance = null;

    private RsaKeyManager() {
    }

    public static RsaKeyManager getInstance(){
        if (instance == null)
            instance = new RsaKeyManager();
        return instance;
    }

    private RSAPrivateKey privateKey;
    private RSAPublicKey publicKey;

    /**
     * Creates a 2048-bit pair and replaces both keys; if no RSA provider exists, the previous keys
     * stay.
     */
    public void generateKeyPair() {
        KeyPairGenerator keyPairGen = null;
        try {
            keyPairGen = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if(keyPairGen != null) {
            keyPairGen.initialize(2048);
            KeyPair keyPair = keyPairGen.generateKeyPair();
            this.privateKey = (RSAPrivateKey) keyPair.getPrivate();
            this.publicKey = (RSAPublicKey) keyPair.getPublic();
        }
    }
    public RSAPrivateKey getPrivateKey(){
        return privateKey;
    }
    /**
     * Encodes the key's standard X.509 form as Base64 without line breaks and logs it at warn
     * level.
     */
    public String getPublicKeyString(){
        String publicKeyStr = encodeBase64(publicKey.getEncoded());
        LogUtil.logWarnWithTag(TAG, "publickey--->" + publicKeyStr);
        return publicKeyStr;

    }
    /**
     * Decodes content from Base64 and decrypts it with PKCS#1 v1.5 padding. A null key returns ""
     * at once, while null content, bad Base64 or a wrong key are caught and logged and also give
     * "". The decrypted bytes become text in the platform's default charset.
     */
    public String decrypt(RSAPrivateKey privateKey, String content) {
        if (privateKey == null)
            return "";
        LogUtil.logWarnWithTag(TAG, "start decrypt");
        try {
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");

            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] decrypt = cipher.doFinal(Base64.decode(content.getBytes(), Base64.DEFAULT));
            return new String(decrypt);
        } catch (Exception e){
         LogUtil.logInfoWithTag(TAG, e.toString());
        }
        return "";
    }
    private String encodeBase64(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

}
