package ehi.keepit;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the e-mails, passwords, ids and phone numbers sent to the server: AES-256/CBC/PKCS5
 * with the fixed key and IV below, returned as Base64 without line breaks. The server decrypts
 * with the same key and IV. Callers use the static AES_Encode, some through the instance.
 */
public class AESCrypto {

    private static final String KEY = "k3EpT7vQ2mXw9LzR4bNc8HsY6uJa1FdG";
    private static final String IV = "Qw7Zp2Lm9Xc4Vb6N";

    private static AESCrypto instance;

    public static synchronized AESCrypto getInstance() {
        if (instance == null) instance = new AESCrypto();
        return instance;
    }

    /** "" gives one padded block; null throws NullPointerException. */
    public static String AES_Encode(String str) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
