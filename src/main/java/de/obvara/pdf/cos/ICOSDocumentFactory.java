package de.obvara.pdf.cos;

import de.obvara.pdf.parser.COSLoadException;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.Map;

/**
 * Creates {@link COSDocument}s from their storage.
 */
public interface ICOSDocumentFactory {

	/**
	 * @param options
	 *            Load options, e.g. "password" (String or char[]).
	 */
	public COSDocument createDocument(ILocator locator, Map<String, Object> options)
			throws IOException, COSLoadException;
}
