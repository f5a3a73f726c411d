/*
 * Checks password-based protection of private key bytes. Protected output does not end in the
 * clear key, and it reads back only with the same password. A wrong password or an input too short
 * to be protected output fails with GeneralSecurityException.
 */
package de.obvara.security.virtualkeystore.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.crypto.Secret;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PrivateKeyProtectionTest {

	@Test
	void keyIsReadBackOnlyWithItsPassword() throws Exception {
		IPrivateKeyProtection protection = new IPrivateKeyProtection.PasswordBased();
		byte[] key = { 1, 2, 3, 4, 5, 6, 7, 8 };
		byte[] stored = protection.protect(key, Secret.parse("right"));
		// The last 8 bytes of the output are compared with the 8-byte key to show the key is not
		// simply appended in clear.
		assertFalse(Arrays.equals(key, Arrays.copyOfRange(stored, stored.length - key.length,
				stored.length)));
		assertArrayEquals(key, protection.unprotect(stored, Secret.parse("right")));
		assertThrows(GeneralSecurityException.class,
				() -> protection.unprotect(stored, Secret.parse("wrong")));
		// A 4-byte input fails with the same exception type as a wrong password.
		assertThrows(GeneralSecurityException.class,
				() -> protection.unprotect(new byte[4], Secret.parse("right")));
	}
}
