/*
 * Exercises FileRepository in a temporary directory. It imports a document, looks it up by path
 * and by repo URI, rejects paths that climb above the root, deletes a folder, and encrypts content
 * with a key tied to a restricted identification. RestrictedIdentificationProvider behaves like a
 * stack here: enter pushes a value, leave pops it, and reading encrypted content needs the
 * matching value to be current.
 */
package de.obvara.cloudsuite.gears.repository.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.crypto.standard.SecretKeyParameter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileRepositoryTest {

	@TempDir
	Path dir;

	static byte[] read(RepositoryDocument doc) throws Exception {
		try (InputStream in = doc.getLocator().getInputStream()) {
			return StreamTools.getBytes(in);
		}
	}

	@Test
	void storesLooksUpAndDeletes() throws Exception {
		FileRepository repository = new FileRepository(dir.toFile());
		// The given name climbs with ../, but only its last segment becomes the stored file name,
		// inside a fresh import-* folder.
		RepositoryDocument doc = repository.importDocument("../etc/in.pdf", new ByteArrayLocator("abc".getBytes(), "x"),
				Args.createNamed("k", "v"));
		// the stored file name is the last segment only, the metadata keeps the given name
		assertTrue(doc.getPath().matches("import-[^/]+/in\\.pdf"), doc.getPath());
		assertEquals("../etc/in.pdf", doc.getMetadata().getName());

		// Lookup accepts a leading slash on the path.
		RepositoryItem found = repository.lookupItem("/" + doc.getPath());
		assertTrue(found instanceof RepositoryDocument);
		assertEquals("v", found.getProperties().getProperties().get("k"));
		assertArrayEquals("abc".getBytes(), read((RepositoryDocument) found));
		// The locator's URI is repo:/ followed by the repository path, and resolveUri maps that
		// URI back to the same document.
		assertEquals("repo:/" + doc.getPath(), doc.getLocator().toURI().toString());
		assertEquals(doc.getPath(), RepositoryTools.resolveUri(repository, "repo:/" + doc.getPath()).getPath());

		// a/../../b climbs above the root on its second .., so it throws instead of returning
		// null; a merely absent path gives null.
		assertThrows(IllegalArgumentException.class, () -> repository.lookupItem("a/../../b"));
		assertNull(repository.lookupItem("missing/x"));

		RepositoryFolder folder = doc.getParent();
		assertFalse(folder.isRoot());
		// Deleting the import folder removes the document inside it.
		folder.delete();
		assertNull(repository.lookupItem(doc.getPath()));
		// The root itself cannot be deleted.
		assertThrows(java.io.IOException.class, () -> repository.getRoot().delete());
	}

	@Test
	void encryptsWithTheRestrictedIdentification() throws Exception {
		FileRepository repository = new FileRepository(dir.toFile());
		RepositoryDocument doc = repository.importDocument("a.txt", new ByteArrayLocator("secret".getBytes(), "a"), null);
		// A 16-byte key with one nonzero byte; its base64 text is the restricted identification
		// that unlocks the content.
		byte[] key = new byte[16];
		key[0] = 7;
		String ri = Base64.getEncoder().encodeToString(key);

		// The second argument is the old key and the third the new one, so this encrypts; the call
		// at the end reverses it.
		RepositoryTools.encrypt(doc, null, new SecretKeyParameter(null, key));
		assertTrue(doc.getMetadata().isEncrypted());
		byte[] stored = Files.readAllBytes(new File(dir.toFile(), doc.getPath()).toPath());
		// The stored bytes no longer contain the plain text.
		assertFalse(new String(stored, "ISO-8859-1").contains("secret"));
		// without the restricted identification the content cannot be read
		assertThrows(IllegalStateException.class, () -> read(doc));

		// With the matching identification entered, reading decrypts the content.
		RestrictedIdentificationProvider.enter(ri);
		try {
			assertArrayEquals("secret".getBytes(), read(doc));
			// Entering null opens an inner scope with no identification; the following leave
			// restores ri.
			RestrictedIdentificationProvider.enter(null);
			assertNull(RestrictedIdentificationProvider.getRestrictedIdentification());
			RestrictedIdentificationProvider.leave();
			assertEquals(ri, RestrictedIdentificationProvider.getRestrictedIdentification());
		} finally {
			// Pops the first enter, so no identification stays current after the test.
			RestrictedIdentificationProvider.leave();
		}

		// Going from the key to no key stores the plain content again.
		RepositoryTools.encrypt(doc, new SecretKeyParameter(null, key), null);
		assertFalse(doc.getMetadata().isEncrypted());
		assertArrayEquals("secret".getBytes(), read(doc));
	}

}
