package com.garlevel.encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DataEncryption {

	private static final SecretKeySpec KEY = new SecretKeySpec(
			"GarLevelWebApiK1".getBytes(StandardCharsets.UTF_8), "AES");

	/**
	 * Encrypts text with AES for use as a URL field value
	 * 
	 * @param plainText
	 *            : Text to be encrypted
	 * @return : Encrypted text as hex digits
	 */
	public static String encrypt(String plainText) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KEY);
			return HexFormat.of().formatHex(
					cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decrypts text made by encrypt
	 * 
	 * @param encryptedText
	 *            : Encrypted text as hex digits
	 * @return : Decrypted text, or null when it cannot be decrypted
	 */
	public static String decrypt(String encryptedText) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, KEY);
			return new String(cipher.doFinal(HexFormat.of().parseHex(
					encryptedText)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
