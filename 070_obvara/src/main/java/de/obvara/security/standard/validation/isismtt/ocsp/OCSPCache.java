package de.obvara.security.standard.validation.isismtt.ocsp;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public class OCSPCache implements IOCSPCache {

	/**
	 * Held softly so the garbage collector may drop the whole cache under memory pressure;
	 * getEntries then starts again with an empty set.
	 */
	private SoftReference<Set<OCSPCacheEntry>> entries;

	/**
	 * Milliseconds since an entry was created. 0 disables caching; -1, or any other negative
	 * value, never expires entries.
	 */
	private long maxCachingTime = -1;

	public OCSPCache() {
		super();
	}

	@Override
	public void cacheResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url,
			BasicOCSPResp response) {
		if (getMaxCachingTime() == 0) {
			return;
		}
		// A null date matches any cached response for this key, so the existing one can be
		// compared with the new one.
		OCSPCacheEntry cacheEntry = lookupEntry(certificate, issuerCertificate,
				url, null);
		boolean createNewEntry = true;
		Set<OCSPCacheEntry> entries = getEntries();
		if (cacheEntry != null) {
			/*
			 * We have a cached response. Now let's find out if the current
			 * response is newer and if so replace the old one.
			 */
			Date cachedResponseDate = cacheEntry.getProducedAt();
			// Only a strictly newer response replaces the cached one; an equal or older one leaves
			// it in place.
			if (response.getProducedAt().after(cachedResponseDate)) {
				entries.remove(cacheEntry);
				createNewEntry = true;
			} else {
				createNewEntry = false;
			}
		}
		if (createNewEntry) {
			cacheEntry = new OCSPCacheEntry();
			cacheEntry.setCertificate(certificate);
			cacheEntry.setIssuerCertificate(issuerCertificate);
			cacheEntry.setResponseObject(response);
			cacheEntry.setUrl(url);
			entries.add(cacheEntry);
		}
	}

	@Override
	public void clear() {
		this.entries = null;
	}

	protected Set<OCSPCacheEntry> getEntries() {
		Set<OCSPCacheEntry> result = null;
		if (entries != null) {
			result = entries.get();
		}
		if (result == null) {
			result = new HashSet<OCSPCacheEntry>();
			entries = new SoftReference<Set<OCSPCacheEntry>>(result);
		}
		return result;
	}

	/**
	 * @return Returns the maxCachingTime.
	 */
	public long getMaxCachingTime() {
		return maxCachingTime;
	}

	@Override
	public int getSize() {
		// Counts expired entries too, since they are only removed during a lookup.
		return getEntries().size();
	}

	/**
	 * 
	 * Looks up a cached entry for the given combination of parameters.
	 * 
	 * 
	 * @param certificate
	 *            The certificate whose revocation status has been checked via
	 *            OCSP.
	 * @param issuerCertificate
	 *            The issuer certificate
	 * @param url
	 *            The OCSP responder URL.
	 * @param producedAt
	 *            The date when the cached entry was produced. If <code>null
	 *            </code>, return first item found.
	 * 
	 * @return The cached response object or <code>null</code> if no cached
	 *         response object was found.
	 */
	protected OCSPCacheEntry lookupEntry(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url,
			Date producedAt) {
		Set<OCSPCacheEntry> entries = getEntries();
		List<OCSPCacheEntry> obsoleteEntries = new ArrayList<OCSPCacheEntry>();
		try {
			for (OCSPCacheEntry cacheEntry : entries) {
				// Example: with 60000 and an entry created 90000 ms ago, 90000 > 60000, so the
				// entry is dropped.
				if (getMaxCachingTime() > -1) {
					Date now = new Date();
					if (now.getTime()
							- cacheEntry.getCreationTime().getTime() > getMaxCachingTime()) {
						obsoleteEntries.add(cacheEntry);
						continue;
					}
				}
				if (cacheEntry.getCertificate().equals(certificate)) {
					if (cacheEntry.getIssuerCertificate().equals(
							issuerCertificate)) {
						if (cacheEntry.getUrl().equals(url)) {
							// Matches only entries produced strictly after producedAt; an entry
							// produced at exactly that date is skipped.
							if (producedAt == null
									|| producedAt.before(cacheEntry
											.getProducedAt())) {
								return cacheEntry;
							}
						}
					}
				}
			}
			return null;
		} finally {
			// Removal waits until iteration ends, because removing from the set inside the loop
			// would throw ConcurrentModificationException. It also runs after an early return.
			for (OCSPCacheEntry cacheEntry : obsoleteEntries) {
				entries.remove(cacheEntry);
			}
		}
	}

	/**
	 * @see IOCSPCache#lookupResponse(IX509Certificate,
	 *      IX509PublicKeyCertificate, String)
	 * @see #lookupResponse(IX509Certificate, IX509PublicKeyCertificate, String,
	 *      Date)
	 * 
	 */
	@Override
	public BasicOCSPResp lookupResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url) {
		return lookupResponse(certificate, issuerCertificate, url, null);
	}

	@Override
	public BasicOCSPResp lookupResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url,
			Date producedAt) {
		OCSPCacheEntry cacheEntry = lookupEntry(certificate, issuerCertificate,
				url, producedAt);
		if (cacheEntry == null) {
			return null;
		}
		return cacheEntry.getResponseObject();
	}

	public void setMaxCachingTime(long maxCachingTime) {
		this.maxCachingTime = maxCachingTime;
	}

}
