package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.ASN1BasedObject;
import de.obvara.security.smartcard.pkcs15.TokenInfo;

/**
 * Helper for basic PKCS15 support.
 * 
 */
public class PKCS15Tools {

	/**
	 * Read and instantiate a {@link TokenInfo} instance.
	 * 
	 * <p>
	 * The TokenInfo object is read from the file given by <code>fs</code>,
	 * using the cached read of the file system application.
	 * </p>
	 * 
	 * @return The TokenInfo wrapper
	 * @throws CardApplicationException
	 *             in case of any error
	 */
	public static TokenInfo getTokenInfo(IFileSystemApplication application,
			CardFileSelector fs) throws CardApplicationException {
		// Uses the file system's cache, so repeated calls need not re-read the card. Read errors
		// propagate unwrapped.
		byte[] data = application.readBinaryCached(fs);
		try {
			// Any parse failure, including a runtime exception or a failed cast, becomes a
			// CardApplicationException.
			return (TokenInfo) ASN1BasedObject.create(TokenInfo.FACTORY, data);
		} catch (Exception e) {
			throw new CardApplicationException("can't read TokenInfo", e);
		}
	}

	/**
	 * Static helper; not meant to be instantiated.
	 */
	private PKCS15Tools() {
		super();
	}

}
