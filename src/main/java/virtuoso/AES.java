package virtuoso;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of short texts, such as the account kept in config.xml, with a key derived from
 * a passphrase. The ciphertext is Base64 text of a random IV followed by the encrypted bytes.
 */
public class AES {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private static SecretKeySpec key(String passphrase) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    /**
     * Returns the Base64 ciphertext, or an empty string on failure.
     */
    public static String symmetricEncrypt(String text, String passphrase) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(passphrase), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException ex) {
            Logger.getLogger(AES.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        }
    }

    /**
     * Returns the plain text, or an empty string when the text is not such a ciphertext.
     */
    public static String symmetricDecrypt(String text, String passphrase) {
        try {
            byte[] in = Base64.getDecoder().decode(text);
            if (in.length <= IV_LENGTH) {
                throw new GeneralSecurityException("Not a ciphertext");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(passphrase), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            Logger.getLogger(AES.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        }
    }
}
