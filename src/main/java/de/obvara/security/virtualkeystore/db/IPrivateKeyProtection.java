package de.obvara.security.virtualkeystore.db;

import de.obvara.tools.crypto.Secret;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects private keys stored in the database: the encoded key is encrypted under a password
 * before it is stored and decrypted when read. The id is stored with the key, so a key is read
 * with the protection it was written with.
 */
public interface IPrivateKeyProtection {

	/**
	 * The default protection: AES-256-GCM under a key derived from the password with
	 * PBKDF2-HMAC-SHA256 (a random salt and IV are stored with the key).
	 */
	class PasswordBased implements IPrivateKeyProtection {

		public static final String ID = "pbkdf2-aes256-gcm";

		private static final int ITERATIONS = 100_000;

		private static final int SALT_LENGTH = 16;

		private static final int IV_LENGTH = 12;

		private static SecretKeySpec deriveKey(Secret password, byte[] salt)
				throws GeneralSecurityException {
			char[] chars = password == null ? new char[0] : password.getChars();
			KeySpec spec = new PBEKeySpec(chars, salt, ITERATIONS, 256);
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec)
					.getEncoded();
			return new SecretKeySpec(key, "AES");
		}

		@Override
		public String getId() {
			return ID;
		}

		@Override
		public byte[] protect(byte[] encodedKey, Secret password) throws GeneralSecurityException {
			SecureRandom random = new SecureRandom();
			byte[] salt = new byte[SALT_LENGTH];
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(salt);
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, deriveKey(password, salt), new GCMParameterSpec(128, iv));
			byte[] encrypted = cipher.doFinal(encodedKey);
			byte[] result = new byte[SALT_LENGTH + IV_LENGTH + encrypted.length];
			System.arraycopy(salt, 0, result, 0, SALT_LENGTH);
			System.arraycopy(iv, 0, result, SALT_LENGTH, IV_LENGTH);
			System.arraycopy(encrypted, 0, result, SALT_LENGTH + IV_LENGTH, encrypted.length);
			return result;
		}

		@Override
		public byte[] unprotect(byte[] protectedKey, Secret password)
				throws GeneralSecurityException {
			if (protectedKey == null || protectedKey.length <= SALT_LENGTH + IV_LENGTH) {
				throw new GeneralSecurityException("protected key too short");
			}
			byte[] salt = Arrays.copyOfRange(protectedKey, 0, SALT_LENGTH);
			byte[] iv = Arrays.copyOfRange(protectedKey, SALT_LENGTH, SALT_LENGTH + IV_LENGTH);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, salt), new GCMParameterSpec(128, iv));
			// a wrong password fails the GCM tag check (AEADBadTagException)
			return cipher.doFinal(protectedKey, SALT_LENGTH + IV_LENGTH,
					protectedKey.length - SALT_LENGTH - IV_LENGTH);
		}
	}

	/**
	 * The id stored with protected keys.
	 */
	String getId();

	byte[] protect(byte[] encodedKey, Secret password) throws GeneralSecurityException;

	/**
	 * The encoded key; fails for a wrong password.
	 */
	byte[] unprotect(byte[] protectedKey, Secret password) throws GeneralSecurityException;
}
