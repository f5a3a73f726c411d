/*
 * Signature policy qualifier wrapping a URI string. It reports a fixed identifier and a bundle
 * label, and uses the stored URI as its string value.
 */
package de.obvara.security.signature.policy.common;

import de.obvara.tools.message.MessageBundle;

/**
 * Signature policy qualifier holding a URI.
 */
public class SPURIQualifier extends CommonQualifier implements ISPURIQualifier {

	static private final MessageBundle Msg = PACKAGE.Messages;

	private String uri;

	public SPURIQualifier(String uri) {
		super();
		this.uri = uri;
	}

	/**
	 * The identifier is the same for every instance, whatever URI was stored.
	 */
	public String getOID() {
		return "1.2.840.113549.1.9.16.5.1"; //$NON-NLS-1$
	}

	public String getURI() {
		return uri;
	}

	@Override
	public String getLabel() {
		return Msg.getString("SPURIQualifier.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		// The raw URI is returned as is, including null if null was passed to the constructor.
		return getURI();
	}
}
