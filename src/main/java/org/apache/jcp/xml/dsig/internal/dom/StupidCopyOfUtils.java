package org.apache.jcp.xml.dsig.internal.dom;

import javax.xml.crypto.XMLCryptoContext;

/**
 * Public access to the package-private helpers of {@link Utils}.
 */
public final class StupidCopyOfUtils {

	private StupidCopyOfUtils() {
	}

	/**
	 * Whether the context asks for secure validation ("org.apache.jcp.xml.dsig.secureValidation").
	 */
	public static boolean secureValidation(XMLCryptoContext context) {
		return Utils.secureValidation(context);
	}
}
