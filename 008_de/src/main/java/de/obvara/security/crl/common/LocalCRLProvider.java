package de.obvara.security.crl.common;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A {@link CompositeCRLProvider} that can hold a local {@link ICRLCache} to
 * build up a collection of CRLs for later use.
 * <p>
 * This provider will {@link #basicAddCRLs(IX509CRLSelector, String, Collection)
 * populate} its cache with newly matching CRLs automatically.
 * <p>
 * Only a single cache instance will be used per {@link LocalCRLProvider}.
 * <p>
 * Per default, a {@link CRLCache} will be used if {@link #getCachedCRLs()} is
 * invoked the first time.
 * 
 */
public class LocalCRLProvider extends CompositeCRLProvider {

	/**
	 * The time (12 hours) we store CRLs without nextUpdate in local containers
	 */
	private long STORAGE_TIME_WITHOUT_NEXT_UPDATE = 1000 * 60 * 60 * 12;

	private ICRLCache cachedCRLs;

	/**
	 * Expiry dates are recorded only for CRLs lacking nextUpdate. Entries are never removed.
	 */
	private Map<IX509CRL, Date> nextUpdates = new HashMap<IX509CRL, Date>();

	@Override
	protected void basicAddCRLs(IX509CRLSelector selector, String type,
			Collection<IX509CRL> newCrls) {
		for (IX509CRL ix509CRL : newCrls) {
			try {
				// Cache failures are ignored. The CRL is still returned and its expiry still
				// recorded.
				getCachedCRLs().addCRL(ix509CRL);
			} catch (IOException e) {
			}
			if (ix509CRL.getNextUpdate() == null) {
				// For example, a CRL added at time t is treated as expiring at t + 43,200,000 ms
				// (12 hours).
				nextUpdates.put(ix509CRL, new Date(System.currentTimeMillis()
						+ STORAGE_TIME_WITHOUT_NEXT_UPDATE));
			}
		}
	}

	@Override
	protected Collection<IX509CRL> basicLookupCRLs(IX509CRLSelector selector,
			String type) throws IOException {
		// A null date disables the expiry filtering in removeInvalid.
		Date atDate = selector.getDateAndTime();
		Collection<IX509CRL> result = getCachedCRLs().getCRLs(selector);
		// removeInvalid removes entries in place, so the cache must return a modifiable
		// collection.
		removeInvalid(result, atDate);
		return result;
	}

	/**
	 * Lazy initialize the cache and return it.
	 * 
	 * @return The ICRLCache instance used by this provider.
	 */
	public ICRLCache getCachedCRLs() {
		if (cachedCRLs == null) {
			cachedCRLs = new CRLCache();
		}
		return cachedCRLs;
	}

	private Date getNextUpdate(IX509CRL crl) {
		Date date = crl.getNextUpdate();
		if (date != null) {
			return date;
		}
		return nextUpdates.get(crl);
	}

	/**
	 * Remove all elements in <code>crls</code> that are not valid for
	 * <code>atDate</code>.
	 * <p>
	 * If <code>atDate == null</code> no elements will be removed.
	 * <p>
	 * Subclasses may implement a more restrictive policy.
	 * 
	 * @param crls
	 * @param atDate
	 */
	protected void removeInvalid(Collection<IX509CRL> crls, Date atDate) {
		if (atDate == null) {
			return;
		}
		for (Iterator iter = crls.iterator(); iter.hasNext();) {
			IX509CRL crl = (IX509CRL) iter.next();
			Date nextUpdate = getNextUpdate(crl);
			// A CRL with neither nextUpdate nor a recorded expiry, such as one not added through
			// basicAddCRLs, is dropped.
			if (nextUpdate == null) {
				// CRLs without a known update date are removed
				iter.remove();
			} else if (atDate.after(nextUpdate)) {
				iter.remove();
			}
		}
	}

	/**
	 * Set the container holding the CRL cache.
	 * 
	 * @param cachedCRLs
	 */
	public void setCachedCRLs(ICRLCache cachedCRLs) {
		this.cachedCRLs = cachedCRLs;
	}

}
