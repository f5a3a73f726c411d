package de.obvara.security.crl.common;

import de.obvara.security.crl.IX509CRL;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public abstract class CommonX509CRL implements IX509CRL, IAttributeSupport {
	final private AttributeMap attributes = new AttributeMap();

	/**
	 * -1 means "not computed yet". getEncoded fills it, together with length, on every call.
	 */
	private int hashCode = -1;

	private int length = -1;

	protected CommonX509CRL() {
		super();
	}

	/**
	 * Get the encoded representation of the CRL.
	 * 
	 * @return The encoded representation of the CRL.
	 * @throws CRLException
	 */
	abstract protected byte[] basicGetEncoded() throws CRLException;

	/**
	 * Weighted sum from index 1, so byte 0 is ignored and bytes count signed. Example: {0x30, 2,
	 * -1} gives 1*2 + 2*(-1) = 0.
	 */
	protected int calcHashCode(byte[] bytes) {
		int loop = 1;
		int result = 0;
		while (loop < bytes.length) {
			result = result + (loop * bytes[loop]);
			loop++;
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IX509CRL)) {
			return false;
		}
		IX509CRL other = (IX509CRL) obj;
		try {
			if (other instanceof CommonX509CRL) {
				// Cached lengths and hashes reject quickly, and only when both sides are known.
				// Equality itself is decided by the full encoded bytes.
				int thisLength = ((CommonX509CRL) other).length;
				if (length != -1 && thisLength != -1 && length != thisLength) {
					return false;
				}
				int thisHashCode = ((CommonX509CRL) other).hashCode;
				if (hashCode != -1 && thisHashCode != -1
						&& hashCode != thisHashCode) {
					return false;
				}
			}
			byte[] encoded1 = getEncoded();
			byte[] encoded2 = ((IX509CRL) obj).getEncoded();
			return Arrays.equals(encoded1, encoded2);
		} catch (CRLException e) {
			return false;
		}
	}

	public Object getAttribute(Object attributeKey) {
		return attributes.get(attributeKey);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.crl.IX509CRL#getCertificateIssuers()
	 */
	public Set<X500Principal> getCertificateIssuers() throws CRLException {
		// The CRL issuer is always included; entries naming their own certificate issuer add that
		// one.
		Set<X500Principal> issuers = new HashSet<>();
		X500Principal issuer = getIssuerX500Principal();
		issuers.add(issuer);

		Set revoked = getRevokedCertificates();
		if (revoked == null) {
			return issuers;
		}

		for (Iterator i = revoked.iterator(); i.hasNext();) {
			// An interrupted thread gets an empty set, not a partial one, and the interrupt flag
			// stays set.
			if (Thread.currentThread().isInterrupted()) {
				return Collections.emptySet();
			}
			X509CRLEntry x509CRLEntry = (X509CRLEntry) i.next();
			X500Principal cIssuer = x509CRLEntry.getCertificateIssuer();
			if (cIssuer != null) {
				issuers.add(cIssuer);
			}
		}
		return issuers;
	}

	public byte[] getEncoded() throws CRLException {
		byte[] result = basicGetEncoded();
		length = result.length;
		hashCode = calcHashCode(result);
		return result;
	}

	/**
	 * Depending on the wrapped implementation we create a new (unique) hash code on
	 * demand.
	 * <p>
	 * Attention: This may cause trouble if you want to use the CRL in a hashed
	 * collection and the CRL is modified later.
	 * 
	 */
	public int hashCode() {
		// If encoding fails, -1 is returned, and the next call tries again.
		if (hashCode == -1) {
			try {
				// getEncoded() calculates length and hashCode
				getEncoded();
			} catch (CRLException e) {
			}
		}
		return hashCode;
	}

	public Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	public Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}
}
