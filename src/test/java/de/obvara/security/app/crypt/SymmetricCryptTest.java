package de.obvara.security.app.crypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandler;
import de.obvara.security.app.crypt.symmetric.common.SymmetricCryptHandlerRegistry;
import de.obvara.security.app.crypt.symmetric.impl.AES256CBCCryptHandler;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.stream.StreamTools;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A file encrypted with a handler of the symmetric crypt registry (on the software device) is
 * decrypted again from the file, with the key and parameters the encryption gave.
 */
class SymmetricCryptTest {

	@BeforeAll
	static void installBouncyCastle() {
		// the handlers work on the "BC" provider, which the programs install at start
		new BouncyCastleProviderInstaller().install();
	}

	@Test
	void encryptedFileDecryptsAgain(@TempDir Path dir) throws Exception {
		byte[] content = "the plain content of the file\n".repeat(20).getBytes(StandardCharsets.UTF_8);
		ISymmetricCryptHandler handler = SymmetricCryptHandlerRegistry.get().lookupHandler(AES256CBCCryptHandler.OID);
		assertEquals(handler, SymmetricCryptHandlerRegistry.get().lookupHandler("AES-256 (CBC)"));

		IKeyEncryptedData encrypted = handler.encrypt(content);
		Path file = dir.resolve("content.enc");
		try (InputStream in = encrypted.getLocator().getInputStream()) {
			Files.write(file, StreamTools.toByteArray(in));
		}
		assertFalse(new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("plain content"));

		KeyEncryptedData fromFile = new KeyEncryptedData(new FileLocator(file.toFile()), encrypted.getAlgorithmOID(),
				encrypted.getKey(), encrypted.getAlgorithmParameters());
		assertArrayEquals(content, handler.decrypt(fromFile));

	}
}
