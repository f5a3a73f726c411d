package de.obvara.security.crl.common;

import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An {@link ICRLProvider} that supports search in more than one delegate
 * {@link ICRLProvider}.
 * <p>
 * Subclasses may modify the list of delegates at initialisation time.
 * 
 */
public class CompositeCRLProvider implements ICRLProvider {

	private List<ICRLProvider> delegateProviders = new ArrayList<ICRLProvider>();

	/**
	 * Create a provider without initial delegates.
	 * 
	 */
	public CompositeCRLProvider() {
		delegateProviders = new ArrayList<ICRLProvider>();
	}

	/**
	 * Create a provider and initial delegates.
	 * 
	 * @param delegates
	 */
	public CompositeCRLProvider(Collection<ICRLProvider> delegates) {
		// The collection is copied, so later changes to the argument do not affect this provider.
		delegateProviders = new ArrayList<ICRLProvider>(delegates);
	}

	/**
	 * Add a new delegate lookup strategy.
	 * 
	 * @param delegate
	 */
	public void addDelegateProvider(ICRLProvider delegate) {
		delegateProviders.add(delegate);
	}

	/**
	 * Called after a successful search in a delegate crl provider to potentially
	 * adopt newly found crls. The default implementation does nothing.
	 * 
	 * @param selector
	 * @param type
	 * @param newCrls
	 */
	protected void basicAddCRLs(IX509CRLSelector selector, String type,
			Collection<IX509CRL> newCrls) {
		// nothing to do
	}

	/**
	 * Answer a {@link Collection} of matching CRLs held by this provider
	 * itself.
	 * <p>
	 * The default implementation returns an empty collection.
	 * 
	 * @param selector
	 * @param type
	 * @return The {@link Collection} of CRLs.
	 * 
	 * @throws IOException
	 */
	protected Collection<IX509CRL> basicLookupCRLs(IX509CRLSelector selector,
			String type) throws IOException {
		return Collections.emptySet();
	}

	/**
	 * Answer a {@link Collection} of all placed delegate providers.
	 * 
	 * @return The DelegateProviders value.
	 */
	public List<ICRLProvider> getDelegateProviders() {
		// lookupCRLs iterates this copy, so delegates added during a lookup are not consulted by
		// that lookup.
		return new ArrayList<ICRLProvider>(delegateProviders);
	}

	/**
	 * Answer a {@link Collection} of matching CRLs.
	 * <p>
	 * First, {@link #basicLookupCRLs(IX509CRLSelector, String)} is called. If
	 * this call returns a non-empty collection, this collection is returned as
	 * result.
	 * <p>
	 * Afterwards each delegate is trialed in the delegate list to find CRLs.
	 * As soon as a non-empty collection is returned, the search is stopped and
	 * this collection is used as return value.
	 * 
	 * @param selector
	 * @param type
	 * @return The Collection of CRLs
	 * 
	 * @throws IOException
	 */
	public final Collection<IX509CRL> lookupCRLs(IX509CRLSelector selector,
			String type) throws IOException {
		// The provider's own CRLs take priority. Delegates are asked only when this result is null
		// or empty.
		Collection<IX509CRL> result = basicLookupCRLs(selector, type);
		if ((result != null) && ! result.isEmpty()) {
			return result;
		}
		for (Iterator<ICRLProvider> i = getDelegateProviders().iterator(); i
				.hasNext();) {
			ICRLProvider delegateProvider = i.next();
			// Delegates are asked in list order. The first non-empty result wins, and later
			// delegates are not queried.
			result = delegateProvider.lookupCRLs(selector, type);
			if ((result != null) && ! result.isEmpty()) {
				// Only delegate results reach basicAddCRLs, never results from basicLookupCRLs.
				basicAddCRLs(selector, type, result);
				return result;
			}
		}
		// Here the result is the last delegate's empty answer, or the basic result when there are
		// no delegates. It may be an immutable empty set, but null is never returned.
		if (result == null) {
			result = new ArrayList<IX509CRL>();
		}
		return result;
	}
}
