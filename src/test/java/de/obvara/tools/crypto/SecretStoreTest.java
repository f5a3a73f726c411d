/*
 * Tests Secret's text form "scheme#data", in which the scheme names a cryptdec registered with
 * CryptoEnvironment, "plain" being built in, while text without a known scheme is the secret
 * itself. It then tests the secret stores: the shared default store, CompositeSecretStore, which
 * reads through its stores in the order they were added and clears in all of them, and
 * PreferencesSecretStore, which writes only secrets marked persistent into a preferences node. The
 * preferences store finds its node through the IPreferencesFactory in ServiceLocator, which the
 * test replaces with an in-memory one and removes at the end.
 */
package de.obvara.tools.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesFactory;
import de.obvara.tools.preferences.common.MemoryPreferences;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SecretStoreTest {

	@Test
	void encodedFormRoundTrips() {
		// The text contains non-ASCII letters and a '#', so the encoded form must survive both,
		// and getBytes gives its UTF-8 bytes.
		Secret secret = new Secret("Pä55#wört".toCharArray());
		String encoded = secret.getEncoded();
		assertTrue(encoded.startsWith("plain#"));
		assertEquals(secret, Secret.parse(encoded));
		assertArrayEquals("Pä55#wört".getBytes(StandardCharsets.UTF_8), Secret.parse(encoded).getBytes());
		// without a scheme the text is the secret
		assertEquals("1234", Secret.parse("1234").getString());
		assertNull(Secret.parse(null));
		// toString does not reveal the secret's characters.
		assertFalse(secret.toString().contains("55"));
	}

	@Test
	void unknownSchemeIsTextAndBadDataFails() {
		// "pass" is not a registered scheme, so the whole text, '#' included, is the secret.
		assertEquals("pass#word", Secret.parse("pass#word").getString());
		// For the known "plain" scheme, data that cannot be decoded is an error rather than text.
		assertThrows(IllegalArgumentException.class, () -> Secret.parse("plain#***"));
	}

	@Test
	void schemeNamesRegisteredCryptdec() {
		// Test cryptdec that reverses the byte order; reversing is its own inverse, so encrypt and
		// decrypt are the same.
		ICryptdec reverse = new ICryptdec() {

			@Override
			public byte[] decrypt(byte[] data) {
				byte[] result = new byte[data.length];
				for (int i = 0; i < data.length; i++) {
					result[i] = data[data.length - 1 - i];
				}
				return result;
			}

			@Override
			public byte[] encrypt(byte[] data) {
				return decrypt(data);
			}
		};
		CryptoEnvironment.get().registerCryptdec("test-reverse", reverse);
		try {
			// "cba" reversed
			assertEquals("abc", Secret.parse("test-reverse#Y2Jh").getString());
		} finally {
			// Registering null removes the entry, and the finally block keeps the name from
			// leaking into other tests.
			CryptoEnvironment.get().registerCryptdec("test-reverse", null);
		}
		assertNull(CryptoEnvironment.get().lookupCryptdec("test-reverse"));
	}

	@Test
	void emptinessIsNullSafe() {
		assertTrue(CryptoTools.isEmpty(null));
		assertTrue(CryptoTools.isEmpty(Secret.EMPTY));
		// Secret.create(8) yields 8 characters, so it does not count as empty.
		assertFalse(CryptoTools.isEmpty(Secret.create(8)));
		assertEquals(8, Secret.create(8).getChars().length);
		assertNull(CryptoTools.getChars(null));
	}

	@Test
	void compositeLooksUpInOrderAndClearsEverywhere() {
		SecretStore first = new SecretStore();
		SecretStore second = new SecretStore();
		CompositeSecretStore composite = new CompositeSecretStore();
		composite.addSecretStore(first);
		composite.addSecretStore(second);

		Secret a = Secret.parse("a");
		Secret b = Secret.parse("b");
		// At first only second holds "id", so the composite falls through to it; once first holds
		// it too, first wins.
		second.setSecret("id", b, false);
		assertSame(b, composite.getSecret("id"));
		first.setSecret("id", a, false);
		assertSame(a, composite.getSecret("id"));
		assertNull(composite.getSecret("other"));

		composite.clearSecret("id");
		assertNull(first.getSecret("id"));
		assertNull(second.getSecret("id"));

		// The composite's write is read back from second directly.
		composite.setSecret("id", b, true);
		assertSame(b, second.getSecret("id"));
		// a null secret clears
		composite.setSecret("id", null, false);
		assertNull(composite.getSecret("id"));
	}

	@Test
	void defaultStoreIsInMemoryStore() {
		ISecretStore store = SecretStore.get();
		// SecretStore.get() returns the same instance on every call; the store is shared, so the
		// test clears its entry again.
		assertSame(store, SecretStore.get());
		store.setSecret("SecretStoreTest", Secret.parse("x"), false);
		assertEquals("x", store.getSecret("SecretStoreTest").getString());
		store.clearSecret("SecretStoreTest");
		assertNull(store.getSecret("SecretStoreTest"));
	}

	@Test
	void preferencesStoreKeepsOnlyPersistentSecretsInPreferences() {
		IPreferences root = new MemoryPreferences();
		ServiceLocator.get().put(IPreferencesFactory.class, new IPreferencesFactory() {

			@Override
			public IPreferences getMain() {
				return root;
			}

			@Override
			public IPreferences getRoot() {
				return root;
			}
		});
		try {
			// The test reads this node directly to see which secrets PreferencesSecretStore wrote
			// to the preferences.
			IPreferences node = root.node("de.obvara.tools.crypto.secrets");
			PreferencesSecretStore store = new PreferencesSecretStore();
			store.setSecret("pin", Secret.parse("1234"), true);
			store.setSecret("session", Secret.parse("abcd"), false);
			// The persistent secret is stored in its encoded text form, while the non-persistent
			// one stays only in the memory of the store that set it.
			assertEquals(Secret.parse("1234").getEncoded(), node.get("pin", null));
			assertNull(node.get("session", null));

			// a second store on the same preferences sees only the persistent one
			PreferencesSecretStore other = new PreferencesSecretStore();
			assertEquals("1234", other.getSecret("pin").getString());
			assertNull(other.getSecret("session"));
			assertEquals("abcd", store.getSecret("session").getString());

			// Clearing also removes the preferences entry, so the second store no longer finds the
			// secret.
			store.clearSecret("pin");
			assertNull(node.get("pin", null));
			assertNull(other.getSecret("pin"));
		} finally {
			ServiceLocator.get().remove(IPreferencesFactory.class);
		}
	}
}
