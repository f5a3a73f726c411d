/*
 * Checks PaceApplication's nonce decryption and MAC computation against reference results computed
 * here with javax.crypto. The cases cover 3DES with 112-bit keys, and AES-192 and AES-256 for the
 * nonce. Each test derives its key with the same KeyDerivationFunction given to the application,
 * encrypts or MACs by hand, and compares byte for byte. setUp runs once for the class, and pace()
 * builds a fresh application for each check on a connection that only stores attributes.
 */
package de.obvara.tr3110.pace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PACE (TR-03110) works with the cipher of the protocol the card announces: the password key
 * decrypts the card's nonce and the MAC key computes the authentication tokens. The expected
 * values come from the JDK's own DES and AES.
 */
class PaceApplicationTest {

	/**
	 * ISO-8859-1 gives one byte per digit, six bytes in all.
	 */
	static final byte[] PIN = "123456".getBytes(StandardCharsets.ISO_8859_1);

	/**
	 * Sixteen bytes make one AES block or two DES blocks, so the NoPadding ciphers accept them as
	 * they are.
	 */
	static final byte[] NONCE = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };

	@BeforeAll
	static void setUp() {
		new BouncyCastleProviderInstaller().install();
		// the card applications read their SPE settings from the environment
		if (SmartcardEnvironment.get() == null) {
			new SmartcardEnvironment();
		}
	}

	/**
	 * A connection that only keeps attributes; nothing here talks to a card.
	 */
	static ICardConnection connection() {
		Map<Object, Object> attributes = new HashMap<Object, Object>();
		return (ICardConnection) Proxy.newProxyInstance(PaceApplicationTest.class.getClassLoader(),
				new Class<?>[] { ICardConnection.class }, (proxy, method, args) -> {
					if (method.getName().equals("getAttribute")) {
						return attributes.get(args[0]);
					}
					if (method.getName().equals("setAttribute")) {
						return attributes.put(args[0], args[1]);
					}
					if (method.getName().equals("toString")) {
						return "connection";
					}
					// Every other method does nothing: those returning boolean answer false, and
					// all others return null.
					return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
	}

	static PaceApplication pace(KeyDerivationFunction keyDerivationFunction) throws Exception {
		// getPinBytes is overridden to return PIN, so the application derives its keys from the
		// same bytes as the test.
		PaceApplication pace = new PaceApplication(null, connection()) {
			@Override
			protected byte[] getPinBytes() {
				return PIN;
			}
		};
		pace.setKeyDerivationFunction(keyDerivationFunction);
		return pace;
	}

	static byte[] des(int mode, String transformation, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		// The CBC modes use an all-zero 8-byte IV, and the key type is DESede for triple DES and
		// DES otherwise. ECB takes a DES key and no IV.
		if (transformation.contains("CBC")) {
			cipher.init(mode, new SecretKeySpec(key, transformation.startsWith("DESede") ? "DESede" : "DES"),
					new IvParameterSpec(new byte[8]));
		} else {
			cipher.init(mode, new SecretKeySpec(key, "DES"));
		}
		return cipher.doFinal(data);
	}

	@Test
	void threeDesProtocolDecryptsTheNonceAndMacsTheTokensWith3Des() throws Exception {
		// nonce: two-key 3DES in CBC mode with a zero IV under K_pi
		byte[] kPi = new KeyDerivationFunction3DES112().deriveKey(PIN, null, KeyDerivationFunction.KDF_PI);
		byte[] kPi24 = Arrays.copyOf(kPi, 24);
		// The JCE DESede key takes 24 bytes. With two keys, the first 8 bytes serve again as the
		// third key, so they are copied to positions 16 to 23.
		System.arraycopy(kPi, 0, kPi24, 16, 8);
		byte[] encryptedNonce = des(Cipher.ENCRYPT_MODE, "DESede/CBC/NoPadding", kPi24, NONCE);
		assertArrayEquals(NONCE, pace(new KeyDerivationFunction3DES112()).decryptNonce(encryptedNonce));

		// token: the retail MAC (ISO 9797-1 algorithm 3, padding method 2) under K_mac
		byte[] kMac = new KeyDerivationFunction3DES112().deriveKey(PIN, null, KeyDerivationFunction.KDF_MAC);
		byte[] data = "the ephemeral public key".getBytes(StandardCharsets.US_ASCII);
		// The padding always adds 0x80 and then zeros up to a multiple of 8. The 24-byte text thus
		// becomes 32 bytes, with 0x80 at index 24.
		byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
		padded[data.length] = (byte) 0x80;
		byte[] k1 = Arrays.copyOfRange(kMac, 0, 8);
		byte[] k2 = Arrays.copyOfRange(kMac, 8, 16);
		// A DES-CBC chain under k1 runs over all blocks. Its last block is then decrypted with k2
		// and encrypted again with k1.
		byte[] chain = des(Cipher.ENCRYPT_MODE, "DES/CBC/NoPadding", k1, padded);
		byte[] last = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
		byte[] mac = des(Cipher.ENCRYPT_MODE, "DES/ECB/NoPadding", k1,
				des(Cipher.DECRYPT_MODE, "DES/ECB/NoPadding", k2, last));
		assertArrayEquals(mac, pace(new KeyDerivationFunction3DES112()).macData(kMac, data));
	}

	@Test
	void aes192And256ProtocolsDecryptTheNonce() throws Exception {
		for (KeyDerivationFunction keyDerivationFunction : new KeyDerivationFunction[] {
				new KeyDerivationFunctionAES192(), new KeyDerivationFunctionAES256() }) {
			byte[] kPi = keyDerivationFunction.deriveKey(PIN, null, KeyDerivationFunction.KDF_PI);
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			// The AES key size follows the length of kPi, and the IV is 16 zero bytes.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(kPi, "AES"), new IvParameterSpec(new byte[16]));
			assertArrayEquals(NONCE, pace(keyDerivationFunction).decryptNonce(cipher.doFinal(NONCE)));
		}
	}
}
