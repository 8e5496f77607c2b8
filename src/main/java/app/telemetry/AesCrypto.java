/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying ciphertext as
 * Base64 text. The AES key is rebuilt on every call by XOR-ing CryptoKeys.key with the bytes from
 * deriveKey, so both directions produce the same key as long as CryptoKeys.key is unchanged.
 * Failures are logged instead of thrown.
 */
package app.telemetry;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {
    @SuppressLint({"TrulyRandom"})
    public static String encrypt(String inputText) {
        byte[] cipherText = null;
        try {
        	byte[] secretKey = CryptoKeys.key;
        	byte[] phrase = deriveKey();
            SecretKeySpec skeySpec = new SecretKeySpec(xor(secretKey, phrase), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            cipherText = cipher.doFinal(inputText.getBytes());
        } catch (Exception e) {
            Logger.log(Logger.TAG_ENCRYPT, e.getMessage(), e);
        }
        return new String(Base64Util.encode(cipherText));
    }

    /**
     * Builds key material from a fixed string. Each character's code plus its index is appended as
     * decimal digits, and the string's own bytes are then XOR-ed with that digit text.
     */
    private static byte[] deriveKey() {
    	String input = "ACCAB1F1F5BC000D";
        String keyPhrase = "";
        for (int i = 0; i < input.length(); i++) {
            keyPhrase += Integer.toString(input.charAt(i) + i);
        }
        return xor(input.getBytes(), keyPhrase.getBytes());
    }

    /**
     * XORs each input byte with the secret and repeats the secret cyclically, so the output is
     * always as long as the input. For example, a 4-byte input with a 3-byte secret uses secret
     * indices 0, 1, 2, 0.
     */
    private static byte[] xor(final byte[] input, final byte[] secret) {
        final byte[] output = new byte[input.length];
        int c = 0;
        for (int i = 0; i < input.length; ++i) {
            output[i] = (byte)(input[i] ^ secret[c]);
            ++c;
            if (c >= secret.length) {
                c = 0;
            }
        }
        return output;
    }

    public static String decrypt(String base64cipher) {
        byte[] plainText = null;
        try {
        	byte[] secretKey = CryptoKeys.key;
        	byte[] phrase = deriveKey();
            SecretKeySpec skeySpec = new SecretKeySpec(xor(secretKey, phrase), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // The input is Base64-decoded before decryption, reversing the last step of encrypt.
            plainText = cipher.doFinal(Base64Util.decode(base64cipher.getBytes()));
        } catch (Exception e) {
        	// Only the first 120 characters of the input are logged, so a long ciphertext does not
        	// flood the log.
        	String input;
            if (base64cipher != null) {
            	if (base64cipher.length() > 120) {
            		input = "Input:" + base64cipher.substring(0, 120);
            	} else {
            		input = "Input:" + base64cipher;
            	}
            } else {
                input = "Input:" + "null";
            }
            Logger.log(Logger.TAG_DECRYPT, input, e);
        }
        // Returns null after any failure, so callers must handle a null result.
        return plainText != null ? new String(plainText) : null;
    }
}
