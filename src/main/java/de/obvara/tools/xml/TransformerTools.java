package de.obvara.tools.xml;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

/**
 * Helpers for JAXP transformers.
 */
public class TransformerTools {

	/**
	 * The JDK's built-in transformer factory (independent of other JAXP implementations on the
	 * class path) with secure processing on and access to external DTDs and stylesheets
	 * disabled.
	 */
	static public TransformerFactory createSecureTransformerFactory() {
		TransformerFactory factory = TransformerFactory.newDefaultInstance();
		try {
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch (TransformerConfigurationException e) {
			throw new IllegalStateException(e);
		}
		try {
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, ""); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			// not supported by this implementation; secure processing is on anyway
		}
		return factory;
	}

	private TransformerTools() {
		super();
	}
}
