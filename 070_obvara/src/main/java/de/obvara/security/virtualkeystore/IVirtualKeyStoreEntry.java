/*
 * Entry of a virtual key store: alias, trust flag, certificate and string properties, plus a link
 * to its owning store, which is used to resolve file paths.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

public interface IVirtualKeyStoreEntry {

	public String getAlias();

	public IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException;

	public IVirtualKeyStore getParent();

	public boolean isTrusted();

	public File resolveFile(String path);

	public void setAlias(String alias);

	public void setParent(IVirtualKeyStore parent);

	public void setTrusted(boolean trusted);

	public Map<String, String> getProperties();

	public String getProperty(String key);

	public void setProperty(String key, String value);
}
