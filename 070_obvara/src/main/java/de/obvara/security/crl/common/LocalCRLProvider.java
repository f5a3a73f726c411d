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
 * A local manager for CRLs.
 * <p>
 * You may combine this instance with one or more
 * {@link de.obvara.security.crl.ICRLProvider} in the delegate chain to cache
 * retrieved CRLs.
 * <p>
 * The CRLs are managed using an {@link ICRLCache} instance.
 * 
 * @see de.obvara.security.crl.common.CompositeCRLProvider#addDelegateProvider(ICRLProvider)
 */
public class LocalCRLProvider extends CompositeCRLProvider {
	/**
	 * Store time for crls without next update. This time will be added to
	 * system time (on insertion) to store the crls for a defined timespan even
	 * if the crl has no next update value
	 */
	private long STORAGE_TIME_WITHOUT_NEXT_UPDATE = 1000 * 60 * 60 * 12;

	/**
	 * Created on demand as a private CRLCache, separate from the instance returned by
	 * CRLCache.get().
	 */
	private ICRLCache cachedCRLs;

	/**
	 * Remember which crls will expire without a defined next update value
	 */
	private Map nextUpdates = new HashMap();

	public LocalCRLProvider() {
		super();
	}

	protected void basicAddCRLs(IX509CRLSelector match, String reason,
			Collection crls) {
		for (Iterator i = crls.iterator(); i.hasNext();) {
			IX509CRL crl = (IX509CRL) i.next();
			try {
				// A cache failure is ignored; the storage time below is still recorded.
				getCachedCRLs().addCRL(crl);
			} catch (IOException e1) {
			}
			if (null == crl.getNextUpdate()) {
				// 1000*60*60*12 = 43,200,000 ms, that is 12 hours after insertion.
				Date storageTime = new Date(System.currentTimeMillis() + STORAGE_TIME_WITHOUT_NEXT_UPDATE);
				// Keyed by the CRL itself, so getNextUpdate finds it through the CRL's equals and
				// hashCode.
				nextUpdates.put(crl, storageTime);
			}
		}
	}

	protected Collection basicLookupCRLs(IX509CRLSelector match, String reason)
			throws IOException {
		// Without a date in the selector, removeInvalid keeps every hit.
		Date atDate = match.getDateAndTime();
		Collection result = getCachedCRLs().getCRLs(match);
		// Filters the result in place, which the fresh set from the cache allows.
		removeInvalid(result, atDate);
		return result;
	}

	/**
	 * Clear expired crls from the cache
	 * 
	 * @param crls
	 * @param atDate
	 */
	protected void removeInvalid(Collection crls, Date atDate) {
		if (atDate == null) {
			return;
		}
		for (Iterator i = crls.iterator(); i.hasNext();) {
			IX509CRL crl = (IX509CRL) i.next();
			Date notAfter = getNextUpdate(crl);
			// Dropped when neither nextUpdate nor a recorded storage time exists, for example for
			// CRLs placed in the cache directly.
			if (notAfter == null) {
				i.remove();
				continue;
			}
			// if no next update is present an locally registered storage time
			// will be used for decision
			if (atDate.after(notAfter)) {
				// A CRL whose notAfter equals atDate is kept; only a strictly later date drops it.
				i.remove();
			}
		}
	}

	/**
	 * Search for next update or locally registered storage time for crl
	 * 
	 * @param crl
	 * @return
	 */
	private Date getNextUpdate(IX509CRL crl) {
		Date result = crl.getNextUpdate();
		// The CRL's own nextUpdate takes precedence over the local storage time.
		if (result != null) {
			return result;
		}
		result = (Date) nextUpdates.get(crl);
		return result;
	}

	public ICRLCache getCachedCRLs() {
		if (cachedCRLs == null) {
			this.cachedCRLs = new CRLCache();
		}
		return cachedCRLs;
	}

	public void setCachedCRLs(ICRLCache cachedCRLs) {
		this.cachedCRLs = cachedCRLs;
	}
}
