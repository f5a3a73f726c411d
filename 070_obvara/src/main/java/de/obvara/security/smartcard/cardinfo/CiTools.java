package de.obvara.security.smartcard.cardinfo;

import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;

public class CiTools {

	/**
	 * Load a card info file
	 * 
	 * @param from
	 *            The class to use as reference for resource loading
	 * @param resourceName
	 *            The name of the resource to load
	 * @return The card info file
	 * @throws IOException
	 */
	static public CiCard getCiCard(Class from, String resourceName)
			throws IOException {
		// The name resolves relative to the package of from unless it starts with "/".
		InputStream inputStream = from.getResourceAsStream(resourceName);
		if (inputStream == null) {
			throw new IOException("card infofile " + resourceName + " not found");
		}
		try {
			return (CiCard) JAXBContext.newInstance(CiCard.class)
					.createUnmarshaller().unmarshal(inputStream);
		} catch (Exception e) {
			// JAXB and cast failures are wrapped so callers only handle IOException.
			throw new IOException(e);
		} finally {
			// Runs on every path, including after a successful unmarshal.
			StreamTools.close(inputStream);
		}
	}

}
