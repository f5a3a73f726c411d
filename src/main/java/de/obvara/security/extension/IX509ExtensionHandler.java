package de.obvara.security.extension;

import java.io.IOException;
import java.security.cert.X509Extension;

/**
 * Shows one X.509 extension (by OID) to a reader: a label and its value as text.
 */
public interface IX509ExtensionHandler {

	public String getLabel();

	public String getOID();

	/**
	 * The value of this handler's extension in the given certificate or CRL, as text.
	 */
	public String getStringValue(X509Extension extension) throws IOException;
}
