package de.obvara.security.method.pkcs7.encryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Common look and feel for encryption methods.
 * 
 */
abstract public class CommonPKCS7Encoder {

	protected CommonPKCS7Encoder() {
		super();
	}

	/**
	 * Close the encoder. Device specific cleanup must be performed after this
	 * method is called.
	 * 
	 * @throws SecurityApplicationException
	 */
	public void close() throws SecurityApplicationException {
		// not yet implemented
	}

	/**
	 * Encrypt the content provided by <code>source</code> into the locator
	 * returned by <code>target</code>.
	 * 
	 * @param source
	 * @param target
	 * @throws EncryptorException
	 */
	public void encrypt(ILocator source, ILocator target)
			throws EncryptorException {
		// Declared outside the try so the finally block closes the target stream only if it was
		// opened.
		OutputStream os = null;
		try {
			// The CMS structure is built completely before the target is opened, so a failure in
			// process leaves the target untouched.
			CMS cms = process(source);
			os = target.getOutputStream();
			// The wrapped ASN.1 object is written in DER form.
			cms.getWrappedObject().derEncodeOn(os);
		} catch (IOException e) {
			throw new EncryptorException(e);
		} finally {
			StreamTools.close(os);
		}
	}

	/**
	 * Open the encoder. Device specific preparations must be performed after
	 * this method is called.
	 * 
	 * @throws SecurityApplicationException
	 */
	public void open() throws SecurityApplicationException {
		// not yet implemented
	}

	/**
	 * Process the input message and return the resulting CMS structure.
	 * 
	 * @param source
	 * @throws EncryptorException
	 */
	abstract public CMS process(ILocator source) throws EncryptorException;
}
