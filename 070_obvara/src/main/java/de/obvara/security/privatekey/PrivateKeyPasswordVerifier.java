package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.authenticate.IPasswordValidator;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.UnrecoverableKeyException;

/**
 * A validator verifying a password
 * 
 */
public class PrivateKeyPasswordVerifier implements IPasswordValidator {

	private IPrivateKeyProvider keyProvider;

	private IX509PublicKeyCertificate certificate;

	public PrivateKeyPasswordVerifier(final IX509PublicKeyCertificate certificate) {
		super();
		if (certificate == null) {
			throw new IllegalStateException(
					"IX509PublicKeyCertificate must not be null");
		}
		this.certificate = certificate;
		// A null result means no source can supply a key for this certificate, and construction
		// fails.
		this.keyProvider = PrivateKeyProviderTools.getKeyProvider(certificate);
		if (keyProvider == null) {
			throw new IllegalStateException("No key available.");
		}
	}

	public PrivateKeyPasswordVerifier(final IX509PublicKeyCertificate certificate,
			final IPrivateKeyProvider keyProvider) {
		super();
		if (certificate == null) {
			throw new IllegalStateException(
					"IX509PublicKeyCertificate must not be null");
		}
		this.certificate = certificate;
		// keyProvider is not checked here. A null provider makes isValid throw
		// NullPointerException.
		this.keyProvider = keyProvider;
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	public IPrivateKeyProvider getKeyProvider() {
		return keyProvider;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.obvara.tools.authenticate.IPasswordValidator#isValid(char[])
	 */
	public boolean isValid(final Secret password) {
		// A password counts as valid whenever retrieval does not throw UnrecoverableKeyException.
		// A provider that returns a null key, as the fallback in PrivateKeyProvider does, still
		// yields true. Other IOExceptions propagate unchecked.
		try {
			getKeyProvider().getPrivateKey(getCertificate(),
					new ConstantPasswordProvider(password));
			return true;
		} catch (UnrecoverableKeyException e) {
			return false;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
