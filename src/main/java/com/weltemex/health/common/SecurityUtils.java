/*
 * RSA helper. Each instance holds a KeyPairGenerator set up for 2048-bit keys, and other methods
 * turn Base64 strings into PKCS#8 private keys or X.509 public keys. encrypt takes a public key as
 * a Base64 string, encrypts the text in chunks with PKCS#1 padding and joins the Base64 of every
 * chunk. decrypt takes a private key object and one Base64 block and returns UTF-8 text, so it
 * matches encrypt's output only when that output is a single chunk.
 */
package com.weltemex.health.common;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

@SuppressLint("NewApi")
public class SecurityUtils {
    private static final int RSA_KEY_SIZE = 2048;// 密钥长度，KEY_SIZE必须是64的倍数，在512-65536位之间
    // 服务器公钥为1024位：1024/8-11 = 最大加密明文大小
    private static final int MAX_ENCRYPT_BLOCK = (1024 / 8) - 11;// 加密块大小
    private KeyPairGenerator keyPairGen;
    
    /**
     * If the RSA generator cannot be obtained, the exception is only printed and keyPairGen stays
     * null, so generateKeyPair would then throw NullPointerException.
     */
    public SecurityUtils() {
        try {
            keyPairGen = KeyPairGenerator.getInstance("RSA");
            // 密钥位数
            SecureRandom random = new SecureRandom();
            keyPairGen.initialize(RSA_KEY_SIZE, random);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Each call returns a new pair from the shared generator. The declared checked exception
	 * cannot come from this body, because the algorithm lookup happened in the constructor.
	 */
	public KeyPair generateKeyPair() throws NoSuchAlgorithmException {
        // 生成密匙对
        KeyPair keyPair = keyPairGen.genKeyPair();
        return keyPair;
    }
	
	/**
     * base64编码
     * 
     * @param keyBytes
     * @return
     */
    public static String base64(byte[] keyBytes) {
        // NO_WRAP leaves out line breaks, so several encoded blocks can be joined into one line.
        return Base64.encodeToString(keyBytes, Base64.NO_WRAP);
    }

    /**
     * 得到私钥
     * 
     * @param key
     *            密钥字符串（经过base64编码）
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public RSAPrivateKey privateKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // 通过PKCS#8编码的Key指令获得私钥对象
        byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
        // The decoded bytes must be a PKCS#8 structure or generatePrivate throws
        // InvalidKeySpecException. Malformed Base64 makes decode throw IllegalArgumentException.
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return (RSAPrivateKey) kf.generatePrivate(pkcs8KeySpec);
    }

    /**
     * 得到公钥
     * 
     * @param key
     *            密钥字符串（经过base64编码）
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public RSAPublicKey publicKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // 通过X509编码的Key指令获得公钥对象
        byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
        // The decoded bytes must be an X.509 SubjectPublicKeyInfo structure or generatePublic
        // throws InvalidKeySpecException.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return (RSAPublicKey) kf.generatePublic(x509KeySpec);
    }

    public String encrypt(String str , String publicKey) throws Exception{
        Cipher c = Cipher.getInstance("RSA/NONE/PKCS1Padding");   
        c.init(Cipher.ENCRYPT_MODE, publicKey(publicKey));  
        // getBytes uses the platform default charset, which on Android is UTF-8, matching the
        // decoding in decrypt.
        byte[] srcBytes = str.getBytes();//源文件  
        /* 分段加密 */   
        int inputLen = srcBytes.length;  
        Log.e("hwp", "data-->"+srcBytes.length);

        StringBuffer sb = new StringBuffer();
        
        int offSet = 0;  
        byte[] cache;  
        int i = 0;  

        // Worked case: 300 input bytes are encrypted as separate chunks of 117, 117 and 66 bytes.
        // With a 1024-bit key each chunk yields 128 bytes, or 172 Base64 characters, so the result
        // is 516 characters with no separator.
        while (inputLen - offSet > 0) {   
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {   
            	cache =  c.doFinal(srcBytes, offSet, MAX_ENCRYPT_BLOCK);  
            } else {   
                cache =  c.doFinal(srcBytes, offSet, inputLen - offSet);   
            }   
            i++;  
            // The offset is recomputed from the chunk count rather than accumulated, giving 0,
            // 117, 234 and so on.
            offSet = i * MAX_ENCRYPT_BLOCK; 
            sb.append(base64(cache));
        }
        Log.e("str", "str-->"+sb.toString());
        // Empty input skips the loop and returns an empty string.
        return sb.toString();
    }
    
    public String decrypt(String decryptText , RSAPrivateKey privateKey) throws Exception{
        Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");   
        // The whole input goes through one doFinal, so it must hold a single block of the key's size.
        byte[] byteArray = Base64.decode(decryptText, Base64.NO_WRAP);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);   
        byte[] keyBytes = cipher.doFinal(byteArray);
        // The bytes are read as UTF-8 whatever the platform default is.
        return new String(keyBytes, "utf-8"); 
    }
}
