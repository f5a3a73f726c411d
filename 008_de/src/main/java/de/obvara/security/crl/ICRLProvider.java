package de.obvara.security.crl;

import java.io.IOException;
import java.util.Collection;

/**
 * The strategy used by a {@link CertificateValidator} to find and select CRLs
 * for a given {@link IX509Certificate}
 * 
 */
public interface ICRLProvider {

	/**
	 * Answer a {@link Collection} of {@link IX509CRL} of all CRLs supposed to
	 * be valid for a given {@link IX509Certificate} and type.
	 * <p>
	 * The selection of relevant CRLs is done by using a
	 * {@link IX509CRLSelector}.
	 * 
	 * @param selector
	 *            The selector for finding the right CRLs.
	 * @param type
	 *            The type of the {@link ICertificateValidator} requesting the
	 *            CRLs.
	 * @return A {@link Collection} of {@link IX509CRL} instances.
	 * 
	 * @throws IOException
	 * 
	 */
	public Collection<IX509CRL> lookupCRLs(IX509CRLSelector selector, String type)
			throws IOException;

}
