package de.obvara.security.crl.common;

import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRLSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link ICRLProvider} consisting of 0..n delegate instances that will be
 * queried if the local instance is not able to provide an answer.
 * <p>
 * Use
 * {@link de.obvara.security.crl.common.CompositeCRLProvider#addDelegateProvider(ICRLProvider)}
 * to build a linked list of delegate providers.
 * <p>
 * If the local instance does not return CRLs (and any of the delegates
 * does), the CRLs returned are handed to the local instance for further
 * queries.
 * 
 * 
 */
public class CompositeCRLProvider implements ICRLProvider {
	private List delegateProviders;

	public CompositeCRLProvider() {
		super();
		delegateProviders = new ArrayList();
	}

	/**
	 * Final; subclasses hook in through basicLookupCRLs and basicAddCRLs. The local answer comes
	 * first, then the delegates in the order added, and the first non-empty result wins.
	 */
	public final Collection lookupCRLs(IX509CRLSelector match, String reason)
			throws IOException {
		Collection result = basicLookupCRLs(match, reason);
		if (result != null && !result.isEmpty()) {
			return result;
		}
		// Only results from delegates reach basicAddCRLs; local hits are not added again.
		for (Iterator i = getDelegateProviders().iterator(); i.hasNext();) {
			ICRLProvider delegate = (ICRLProvider) i.next();
			result = delegate.lookupCRLs(match, reason);
			if (result != null && !result.isEmpty()) {
				// if we made a find, allow sub classes to add the result
				basicAddCRLs(match, reason, result);
				return result;
			}
		}
		// A null from the last source becomes an empty list. An empty collection is returned as
		// received.
		if (result == null) {
			result = new ArrayList();
		}
		return result;
	}

	protected Collection basicLookupCRLs(IX509CRLSelector match, String reason)
			throws IOException {
		// nothing to do for the empty implementation
		return Collections.EMPTY_SET;
	}

	protected void basicAddCRLs(IX509CRLSelector match, String reason,
			Collection crls) {
	}

	public List getDelegateProviders() {
		// A copy, so adding a delegate during a lookup does not affect the running iteration.
		return new ArrayList(delegateProviders);
	}

	public void addDelegateProvider(ICRLProvider provider) {
		delegateProviders.add(provider);
	}
}
