/*
 * Checks that DataEncryption round-trips text holding query symbols and non-ASCII characters as
 * lowercase hex, and that bad input decrypts to null.
 */
package com.garlevel.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataEncryptionTest {

	@Test
	public void encryptedTextIsQuerySafeAndDecrypts() {
		String plainText = "a&b=c é 127.0.0.1";
		String encryptedText = DataEncryption.encrypt(plainText);
		assertTrue(encryptedText.matches("[0-9a-f]+"));
		assertEquals(plainText, DataEncryption.decrypt(encryptedText));
	}

	@Test
	public void textThatIsNotCipherTextDecryptsToNull() {
		assertNull(DataEncryption.decrypt("not cipher text"));
		// Valid hex, but four bytes is not a whole AES block.
		assertNull(DataEncryption.decrypt("00112233"));
	}
}
