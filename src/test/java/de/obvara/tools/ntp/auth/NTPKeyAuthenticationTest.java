package de.obvara.tools.ntp.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.locator.StringLocator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.security.NoSuchAlgorithmException;

import org.junit.jupiter.api.Test;

/**
 * NTP symmetric key authentication: keys read from a key file sign a request, and the MAC check
 * accepts it only with the same key.
 */
class NTPKeyAuthenticationTest {

	private static DatagramPacket request() {
		byte[] header = new byte[48];
		header[0] = 0x23; // version 4, client mode
		return new DatagramPacket(header, header.length);
	}

	@Test
	void keyFileSignsAndChecksPackets() throws Exception {
		NTPKeyFile keys = NTPKeyFile.createFromLocator(new StringLocator(
				"# keyId algorithm secret\n\n1 MD5 alpha\n2 SHA1 0a1b2c3d4e5f\n", "ntp.keys")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(2, keys.size());

		INTPAuthenticator md5 = keys.createAuthenticator(1);
		assertSame(md5, keys.createAuthenticator(1));
		DatagramPacket sent = md5.createSendPacket(request());
		// 48 header bytes, 4 key id bytes, 16 MD5 bytes
		assertEquals(68, sent.getLength());
		md5.authenticatePacket(sent);
		// fields may be separated by a tab or several spaces
		NTPKeyFile.createFromLocator(new StringLocator("1\tMD5  alpha\n", "ntp.keys")).createAuthenticator(1).authenticatePacket(sent); //$NON-NLS-1$ //$NON-NLS-2$

		// SHA1 secrets are hex; another key id, another secret, a changed header byte and a cut MAC are all refused
		INTPAuthenticator sha1 = keys.createAuthenticator(2);
		assertEquals(72, sha1.createSendPacket(request()).getLength());
		assertThrows(IOException.class, () -> sha1.authenticatePacket(sent));
		assertThrows(IOException.class, () -> new MD5Authenticator(1, "other").authenticatePacket(sent)); //$NON-NLS-1$
		byte[] changed = sent.getData().clone();
		changed[40] ^= 1;
		assertThrows(IOException.class, () -> md5.authenticatePacket(new DatagramPacket(changed, changed.length)));
		assertThrows(IOException.class, () -> md5.authenticatePacket(new DatagramPacket(sent.getData(), 60)));
	}

	@Test
	void badKeyDefinitionsAreRefused() throws Exception {
		assertThrows(IOException.class, () -> NTPKeyFile.createFromLocator(new StringLocator("1 MD5\n", "ntp.keys"))); //$NON-NLS-1$ //$NON-NLS-2$
		NTPKeyFile keys = NTPKeyFile.createFromLocator(new StringLocator("3 DES gamma\n", "ntp.keys")); //$NON-NLS-1$ //$NON-NLS-2$
		assertThrows(NoSuchAlgorithmException.class, () -> keys.createAuthenticator(3));
		assertThrows(IllegalArgumentException.class, () -> keys.createAuthenticator(4));
	}
}
