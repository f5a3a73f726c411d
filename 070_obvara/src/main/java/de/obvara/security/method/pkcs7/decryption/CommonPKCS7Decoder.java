package de.obvara.security.method.pkcs7.decryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.decryption.DecryptorException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * Common look and feel for decryption methods.
 * 
 */
abstract public class CommonPKCS7Decoder {

	protected CommonPKCS7Decoder() {
		super();
	}

	/**
	 * Close the decoder. Device specific cleanup must be performed after this
	 * method is called.
	 * 
	 * @throws SecurityApplicationException
	 */
	public void close() throws SecurityApplicationException {
		// not yet implemented
	}

	/**
	 * Decrypt the content provided by <code>source</code> into the locator
	 * returned by <code>target</code>.
	 * 
	 * @param source
	 * @param target
	 * @throws DecryptorException
	 */
	public void decrypt(ILocator source, ILocator target)
			throws DecryptorException {
		// Declared outside the try so the finally block can close whatever stream was opened, even
		// when parsing fails.
		InputStream is = null;
		try {
			is = source.getInputStream();
			// The whole input is parsed into one CMS structure before process sees it; I/O
			// failures from opening or parsing are rethrown as DecryptorException.
			CMS cms = (CMS) CMS.FACTORY.create(is);
			process(cms, target);
		} catch (IOException e) {
			throw new DecryptorException(e);
		} finally {
			// The source stream is closed here, because process receives only the parsed
			// structure.
			StreamTools.close(is);
		}
	}

	/**
	 * Open the decoder. Device specific preparations must be performed after
	 * this method is called.
	 * 
	 * @throws SecurityApplicationException
	 */
	public void open() throws SecurityApplicationException {
		// not yet implemented
	}

	/**
	 * Process the input message and copy the decrypted result to the locator
	 * provided.
	 * 
	 * @param cms
	 * @param target
	 * @throws DecryptorException
	 */
	abstract public void process(CMS cms, ILocator target)
			throws DecryptorException;
}
