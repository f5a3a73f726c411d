package de.obvara.security.extension;

import java.io.IOException;
import java.security.cert.X509Extension;

/**
 * The handler of the qualified certificate statements extension.
 */
public interface IQCStatementsHandler extends IX509ExtensionHandler {

	/**
	 * The monetary limit statement as text, null when there is none.
	 */
	public String getMonetaryLimit(X509Extension value) throws IOException;
}
