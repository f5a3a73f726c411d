/*
 * Keeps a set of CRLs guarded by synchronizing on that set. When addCRL adds a CRL, it gathers the
 * stored CRLs that an issuer selector matches, sorts them together with the new one so the most
 * current comes first, removes them all and stores only that first one. A lazily created shared
 * instance can be fetched or replaced through the static accessors.
 */
package de.obvara.security.crl.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.X509Extensions;

/**
 * A simple cache for CRLs based on
 * {@link de.obvara.security.crl.IX509CRLSelector} lookup.
 * 
 * 
 */
public class CRLCache implements ICRLCache {
	/**
	 * Shared instance; get() creates a CRLCache on the first call if none was set.
	 */
	private static ICRLCache ACTIVE;

	private Set cache = new HashSet();

	public static ICRLCache get() {
		if (null == ACTIVE) {
			ACTIVE = new CRLCache();
		}
		return ACTIVE;
	}

	public static void set(ICRLCache aACTIVE) {
		ACTIVE = aACTIVE;
	}

	private static final Comparator crlComparator = new Comparator() {

		// Compares by CRL number when both CRLs carry one. Otherwise it compares by nextUpdate,
		// where a missing value counts as smaller; when both lack it, thisUpdate decides in the
		// same way. An IOException while reading the extension falls through to the date
		// comparison.
		protected int compare(IX509CRL arg0, IX509CRL arg1) {
			// Treat the CRL number as priority
			try {
				ASN1Integer num0 = ASN1Integer.getInstance(CertificateTools.getExtensionValue(arg0, X509Extensions.CRLNumber.getId()));
				ASN1Integer num1 = ASN1Integer.getInstance(CertificateTools.getExtensionValue(arg1, X509Extensions.CRLNumber.getId()));
				if (num0 != null && num1 != null) {
					return num0.getValue().compareTo(num1.getValue());
				}
			} catch (IOException e) {
			}
			Date nextUpdate0 = arg0.getNextUpdate();
			Date nextUpdate1 = arg1.getNextUpdate();
			if (nextUpdate0 == null) {
				if (nextUpdate1 == null) {
					nextUpdate0 = arg0.getThisUpdate();
					nextUpdate1 = arg1.getThisUpdate();
					if (nextUpdate0 == null) {
						if (nextUpdate1 == null) {
							return 0;
						} else {
							return -1;
						}
					} else {
						if (nextUpdate1 == null) {
							return 1;
						} else {
							return nextUpdate0.compareTo(nextUpdate1);
						}
					}
				} else {
					return -1;
				}
			} else {
				if (nextUpdate1 == null) {
					return 1;
				} else {
					return nextUpdate0.compareTo(nextUpdate1);
				}
			}
		}

		public int compare(Object arg0, Object arg1) {
			IX509CRL x0 = (IX509CRL)arg0;
			IX509CRL x1 = (IX509CRL)arg1;
			// The arguments are swapped, so sorting is descending: of CRL numbers 5 and 7 the CRL
			// numbered 7 comes first, and a CRL with a nextUpdate precedes one without.
			return compare(x1, x0);
		}
	};

	public CRLCache() {
		super();
	}

	public void addCRL(IX509CRL crl) {
		// Lookup, removal and re-adding happen under one lock, so two concurrent adders for the
		// same issuer cannot both keep their CRL; the nested synchronized calls re-enter the same
		// monitor.
		synchronized (cache) {
		X509CRLSelector selector = new X509CRLSelector();
		selector.addIssuer(crl.getIssuerX500Principal());
		Collection items = getCRLs(selector);
		if (items.isEmpty()) {
			basicAddCRL(crl);
		} else {
			ArrayList all = new ArrayList(items);
			all.add(crl);
			Collections.sort(all, crlComparator);
			removeCRLs(all);
			// the list is sorted descending, so we keep only the most current CRL
			basicAddCRL((IX509CRL) all.iterator().next());
		}
		}
	}

	public void addCRLs(Collection crls) {
		for (Iterator i = crls.iterator(); i.hasNext();) {
			IX509CRL crl = (IX509CRL) i.next();
			addCRL(crl);
		}
	}

	/**
	 * Unconditionally add <code>crl</code> to the cache.
	 * 
	 * @param crl
	 */
	protected void basicAddCRL(IX509CRL crl) {
		synchronized (cache) {
			cache.add(crl);
		}
	}

	protected void clear() {
		cache.clear();
	}

	public Collection getCRLs() {
		synchronized (cache) {
			// Returns a copy, so callers may iterate it without holding the lock.
			return new HashSet(cache);
		}
	}

	public Collection getCRLs(IX509CRLSelector selector) {
		synchronized (cache) {
			return CrlTools.selectCRLs(selector, cache);
		}
	}

	public void removeCRL(IX509CRL crl) {
		synchronized (cache) {
			cache.remove(crl);
		}
	}

	public void removeCRLs(Collection willRemove) {
		for (Iterator i = willRemove.iterator(); i.hasNext();) {
			IX509CRL crl = (IX509CRL) i.next();
			removeCRL(crl);
		}
	}
}
