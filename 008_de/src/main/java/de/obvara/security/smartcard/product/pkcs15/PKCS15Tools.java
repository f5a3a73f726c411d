/*
 * Reads and decodes the PKCS#15 token info from a card file through a non-instantiable static
 * helper.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.TokenInfo;

/**
 * Utility methods for reading PKCS#15 structures from a card.
 */
public class PKCS15Tools {

	/**
	 * The file is read through the application's cache and then decoded with the TokenInfo
	 * factory. Any decoding exception is rethrown as CardApplicationException, while errors from
	 * the read itself propagate unchanged.
	 */
	static public TokenInfo getTokenInfo(IFileSystemApplication application, CardFileSelector fileSelector) throws CardApplicationException {
		byte[] data = application.readBinaryCached(fileSelector);
		try {
			return (TokenInfo) ASN1BasedTools.create(TokenInfo.FACTORY, data);
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
	}

	/**
	 * No ctor
	 * 
	 */
	private PKCS15Tools() {
	}
}
