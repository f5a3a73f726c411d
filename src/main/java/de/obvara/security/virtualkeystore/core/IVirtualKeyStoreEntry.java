package de.obvara.security.virtualkeystore.core;

import de.obvara.security.certificate.IX509Certificate;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * An entry of a virtual key store: a certificate under an alias, trusted or not.
 */
public interface IVirtualKeyStoreEntry {

	String getAlias();

	IX509Certificate getCertificate() throws IOException, GeneralSecurityException;

	IVirtualKeyStore getParent();

	boolean isTrusted();

	void setAlias(String alias);

	void setParent(IVirtualKeyStore parent);

	void setTrusted(boolean trusted);
}
