package de.obvara.security.certificate.library.node;

import de.obvara.security.certificate.IX509Certificate;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Certificates will always be leaf nodes.
 * 
 */
public interface ICertificateLibraryCertificateNode extends
		ICertificateLibraryNode {
	/**
	 * Single-bit values (1, 2, 4, 8), so types stay distinct and could be combined into a mask;
	 * getType returns one of them.
	 */
	public static final int TYPE_UNKNOWN = 0x1;

	public static final int TYPE_KEY = 0x2;

	public static final int TYPE_KEYCERTIFICATE = 0x4;

	public static final int TYPE_ATTRIBUTECERTIFICATE = 0x8;

	/**
	 * @return The encapsulated certificate instance.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException;

	/**
	 * @return The type of the certificate. See {@link #TYPE_KEY} etc.
	 */
	public int getType();
}
