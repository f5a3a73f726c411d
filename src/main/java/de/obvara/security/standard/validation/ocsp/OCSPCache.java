/*
 * Keeps OCSP responses in memory for reuse, at most one per certificate, issuer and URL. A shared
 * instance is reached through get(), and the entry list is touched only inside synchronized
 * methods. Storing and looking up both walk the list through lookupEntry, which also removes
 * entries older than the maximum caching time as it passes them.
 */
package de.obvara.security.standard.validation.ocsp;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * An in-memory {@link IOCSPCache}: one (the newest) response per certificate, issuer and URL.
 * Entries older than the maximum caching time are dropped (negative: kept for ever, 0: nothing is
 * cached).
 */
public class OCSPCache implements IOCSPCache {

	private static final OCSPCache Instance = new OCSPCache();

	static public OCSPCache get() {
		return Instance;
	}

	private static class Entry {

		final IX509Certificate certificate;

		final IX509PublicKeyCertificate issuerCertificate;

		final String url;

		final BasicOCSPResp response;

		/**
		 * Set when the entry is made, so age counts from caching, not from when the responder
		 * produced the response.
		 */
		final long created = System.currentTimeMillis();

		Entry(IX509Certificate certificate, IX509PublicKeyCertificate issuerCertificate, String url,
				BasicOCSPResp response) {
			this.certificate = certificate;
			this.issuerCertificate = issuerCertificate;
			this.url = url;
			this.response = response;
		}

		/**
		 * Objects.equals lets any key part be null; two null URLs match each other.
		 */
		boolean matches(IX509Certificate otherCertificate, IX509PublicKeyCertificate otherIssuer, String otherUrl) {
			return Objects.equals(certificate, otherCertificate) && Objects.equals(issuerCertificate, otherIssuer)
					&& Objects.equals(url, otherUrl);
		}

	}

	private final List<Entry> entries = new ArrayList<>();

	/**
	 * Milliseconds an entry may stay. Any negative value, such as the default -1, keeps entries
	 * for ever; 0 stops caching.
	 */
	private long maxCachingTime = -1;

	@Override
	public synchronized void cacheResponse(IX509Certificate certificate, IX509PublicKeyCertificate issuerCertificate,
			String url, BasicOCSPResp response) {
		// With caching off, nothing is stored; a null response is ignored.
		if (maxCachingTime == 0 || response == null) {
			return;
		}
		// A lookup without producedAt finds the live entry for the key and purges expired ones on
		// the way.
		Entry present = lookupEntry(certificate, issuerCertificate, url, null);
		if (present != null) {
			// A response produced at the same time as or before the kept one is dropped: kept at T
			// and new at T leaves the old entry.
			if (!response.getProducedAt().after(present.response.getProducedAt())) {
				return;
			}
			entries.remove(present);
		}
		entries.add(new Entry(certificate, issuerCertificate, url, response));
	}

	@Override
	public synchronized void clear() {
		entries.clear();
	}

	public long getMaxCachingTime() {
		return maxCachingTime;
	}

	@Override
	public synchronized int getSize() {
		return entries.size();
	}

	private Entry lookupEntry(IX509Certificate certificate, IX509PublicKeyCertificate issuerCertificate, String url,
			Date producedAt) {
		long now = System.currentTimeMillis();
		for (Iterator<Entry> i = entries.iterator(); i.hasNext();) {
			Entry entry = i.next();
			// With maxCachingTime 60000, an entry created 61000 ms ago is removed here even when
			// it is not the one asked for.
			if (maxCachingTime > -1 && now - entry.created > maxCachingTime) {
				i.remove();
				continue;
			}
			// producedAt must lie strictly before the entry's producedAt; an equal time does not
			// match.
			if (entry.matches(certificate, issuerCertificate, url)
					&& (producedAt == null || producedAt.before(entry.response.getProducedAt()))) {
				return entry;
			}
		}
		return null;
	}

	@Override
	public BasicOCSPResp lookupResponse(IX509Certificate certificate, IX509PublicKeyCertificate issuerCertificate,
			String url) {
		// Passing null for producedAt accepts a response of any production time.
		return lookupResponse(certificate, issuerCertificate, url, null);
	}

	@Override
	public synchronized BasicOCSPResp lookupResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url, Date producedAt) {
		Entry entry = lookupEntry(certificate, issuerCertificate, url, producedAt);
		return entry == null ? null : entry.response;
	}

	public synchronized void setMaxCachingTime(long maxCachingTime) {
		this.maxCachingTime = maxCachingTime;
	}

}
