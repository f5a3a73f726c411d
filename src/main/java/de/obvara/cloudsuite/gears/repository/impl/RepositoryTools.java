package de.obvara.cloudsuite.gears.repository.impl;

import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers for repository items: their handle URIs ("repo:/&lt;path&gt;") and the encryption of
 * documents (AES/GCM with the key of a restricted identification).
 */
public class RepositoryTools {

	public static final String SCHEME = "repo";

	private static final int IV_LENGTH = 12;

	private static final int TAG_BITS = 128;

	protected static byte[] cipher(int mode, SecretKey key, byte[] iv, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key.getEncoded(), "AES"), new GCMParameterSpec(TAG_BITS, iv));
		return cipher.doFinal(data);
	}

	/**
	 * The plain content of <code>document</code>; an encrypted document is decrypted with
	 * <code>key</code>.
	 */
	public static byte[] decrypt(RepositoryDocument document, SecretKey key) throws GeneralSecurityException, IOException {
		byte[] stored;
		try (InputStream in = document.getContentLocator().getInputStream()) {
			stored = StreamTools.getBytes(in);
		}
		if (!document.getMetadata().isEncrypted()) {
			return stored;
		}
		if (key == null) {
			throw new GeneralSecurityException("document is encrypted, no restricted identification given");
		}
		ByteBuffer buffer = ByteBuffer.wrap(stored);
		byte[] iv = new byte[IV_LENGTH];
		buffer.get(iv);
		byte[] encrypted = new byte[buffer.remaining()];
		buffer.get(encrypted);
		return cipher(Cipher.DECRYPT_MODE, key, iv, encrypted);
	}

	/**
	 * Re-encrypts <code>document</code>: its content is read with <code>oldKey</code> (null:
	 * stored plain) and stored with <code>newKey</code> (null: plain).
	 */
	public static void encrypt(RepositoryDocument document, SecretKey oldKey, SecretKey newKey)
			throws GeneralSecurityException, IOException {
		byte[] plain = decrypt(document, oldKey);
		byte[] stored = plain;
		if (newKey != null) {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, newKey, iv, plain);
			stored = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
		}
		try (OutputStream out = document.getContentLocator().getOutputStream()) {
			out.write(stored);
		}
		RepositoryItem.Metadata metadata = document.getMetadata();
		metadata.setEncrypted(newKey != null);
		document.getRepository().writeMetadata(document, metadata);
	}

	/**
	 * The item a handle URI refers to (its path, any scheme); <code>null</code> if there is none.
	 */
	public static RepositoryItem resolveUri(IRepository repository, String uri) throws IOException {
		String path = URI.create(uri).getPath();
		return repository.lookupItem(path == null ? "" : path);
	}

	/**
	 * The handle of <code>item</code>.
	 */
	public static URI toUri(RepositoryItem item) {
		try {
			return new URI(SCHEME, null, "/" + item.getPath(), null);
		} catch (java.net.URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private RepositoryTools() {
	}

}
