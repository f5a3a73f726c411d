package de.obvara.security.crl.common;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;

import java.io.IOException;
import java.util.Collection;

/**
 * The definition of a simple operation set for a CRL cache container to be used
 * by {@link LocalCRLProvider}.
 * 
 */
public interface ICRLCache {

	/**
	 * Add <code>crl</code> to the cache container.
	 * <p>
	 * This is used by a {@link LocalCRLProvider} to store CRL instances found
	 * during its lookup operation.
	 * 
	 * @param crl
	 * @throws IOException
	 */
	public void addCRL(IX509CRL crl) throws IOException;

	/**
	 * Answer a {@link Collection} of {@link IX509CRL} instances in the cache
	 * container.
	 * 
	 * @return The CRLs.
	 * 
	 * @throws IOException
	 */
	public Collection<IX509CRL> getCRLs() throws IOException;

	/**
	 * Answer a {@link Collection} of {@link IX509CRL} instances in the cache
	 * container.
	 * <p>
	 * Only Crls that match <code>selector</code> should be used.
	 * 
	 * @param selector
	 *          The CRL selector used to filter the response.
	 * 
	 * @return The CRLs.
	 * 
	 * @throws IOException
	 */
	public Collection<IX509CRL> getCRLs(IX509CRLSelector selector)
			throws IOException;

}
