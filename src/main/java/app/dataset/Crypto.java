package app.dataset;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Body cipher of the trade connections.
 * encrypt/decrypt: AES-128-CBC with PKCS#5 padding under the first 16 key bytes; the encrypted
 * body is a random 16-byte IV followed by the cipher text, so it is 17..32 bytes longer than the
 * plain body. crypt: RC4 under the whole key (futures link), same length both ways.
 * deriveKey: the 16-byte session key is the MD5 digest of the seed text.
 * Every method returns the length written, or a negative code on failure.
 */
public class Crypto {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String SEED_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /** Quote replies sent with the crypt flag. */
    public static final byte[] key = "QL-quote-key-016".getBytes(StandardCharsets.US_ASCII);
    /** Option trade: the [146,0] key exchange request is sent under this key. */
    public static final byte[] initialKey = "QL-option-init16".getBytes(StandardCharsets.US_ASCII);
    /** Option trade: replies to [144,20/21]. */
    public static final byte[] handshakeKey = "QL-option-hand16".getBytes(StandardCharsets.US_ASCII);
    /** Stock trade: the [146,0] key exchange request is sent under this key. */
    public static final byte[] fixedKey = "QL-stock-init-16".getBytes(StandardCharsets.US_ASCII);
    /** Stock trade: replies to [144,20/21]. */
    public static final byte[] specialKey = "QL-stock-hand-16".getBytes(StandardCharsets.US_ASCII);
    /** Futures: replies to [144,20/21]. */
    public static final byte[] loginKey = "QL-futures-key16".getBytes(StandardCharsets.US_ASCII);

    public static int encrypt(byte[] src, int srcOffset, int length, byte[] dst, int dstOffset, long dstCapacity, byte[] key) {
        int outLength = 16 + (length / 16 + 1) * 16;
        if (length < 0 || outLength > dstCapacity || dstOffset + outLength > dst.length) {
            return -1;
        }
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            byte[] plain = new byte[length];
            System.arraycopy(src, srcOffset, plain, 0, length);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain);
            System.arraycopy(iv, 0, dst, dstOffset, 16);
            System.arraycopy(sealed, 0, dst, dstOffset + 16, sealed.length);
            return 16 + sealed.length;
        } catch (GeneralSecurityException e) {
            return -2;
        }
    }

    public static int decrypt(byte[] src, int srcOffset, int length, byte[] dst, int dstOffset, int dstCapacity, byte[] key) {
        if (length < 32 || length % 16 != 0) {
            return -1;
        }
        try {
            byte[] iv = new byte[16];
            System.arraycopy(src, srcOffset, iv, 0, 16);
            byte[] sealed = new byte[length - 16];
            System.arraycopy(src, srcOffset + 16, sealed, 0, sealed.length);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(sealed);
            if (plain.length > dstCapacity || dstOffset + plain.length > dst.length) {
                return -3;
            }
            System.arraycopy(plain, 0, dst, dstOffset, plain.length);
            return plain.length;
        } catch (GeneralSecurityException e) {
            return -2;
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * RC4 over length bytes; the same call encrypts and decrypts.
     */
    public static int crypt(byte[] src, int srcOffset, int length, byte[] dst, int dstOffset, int dstCapacity, byte[] key) {
        if (length < 0 || length > dstCapacity || key == null || key.length == 0) {
            return -1;
        }
        int[] state = new int[256];
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + state[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
        for (int n = 0, i = 0, j = 0; n < length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + state[i]) & 0xFF;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
            dst[dstOffset + n] = (byte) (src[srcOffset + n] ^ state[(state[i] + state[j]) & 0xFF]);
        }
        return length;
    }

    /**
     * Writes the MD5 digest of seed[0..length) into key[0..keyLength) (at most 16 bytes).
     */
    public static void deriveKey(byte[] seed, int length, byte[] key, int keyLength) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(seed, 0, length);
            System.arraycopy(md5.digest(), 0, key, 0, Math.min(16, keyLength));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fills the first length bytes with random letters and digits (the seed is sent as text).
     */
    public static void fillRandom(byte[] buffer, int length) {
        for (int i = 0; i < length; i++) {
            buffer[i] = (byte) SEED_CHARS.charAt(RANDOM.nextInt(SEED_CHARS.length()));
        }
    }
}
