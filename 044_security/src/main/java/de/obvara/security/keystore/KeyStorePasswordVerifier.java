/*
 * Checks a password by trying to load a key store file with it: a successful load means valid, and
 * any certificate, I/O or security failure while loading means invalid. The key store object is
 * either passed in or created from a type and provider name, with lookup failures turned into
 * IllegalStateException.
 */
package de.obvara.security.keystore;

import de.obvara.tools.authenticate.IPasswordValidator;
import de.obvara.tools.crypto.Secret;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

public class KeyStorePasswordVerifier implements IPasswordValidator {

	private File file;

	private KeyStore keyStore;

	public KeyStorePasswordVerifier(File file, KeyStore keyStore) {
		super();
		this.file = file;
		this.keyStore = keyStore;
	}

	public KeyStorePasswordVerifier(File file, String keyStoreType,
			String keyStoreProvider) {
		super();
		this.file = file;
		try {
			this.keyStore = KeyStore.getInstance(keyStoreType, keyStoreProvider);
		} catch (KeyStoreException e) {
			throw new IllegalStateException("underlying KeyStoreException", e);
		} catch (NoSuchProviderException e) {
			throw new IllegalStateException(
					"underlying NoSuchProviderException", e);
		}
	}

	@Override
	public boolean isValid(Secret password) {
		InputStream stream = null;
		try {
			stream = new FileInputStream(file);
			keyStore.load(stream, password.getChars());
			return true;
		} catch (CertificateException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (GeneralSecurityException e) {
			return false;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}
}
