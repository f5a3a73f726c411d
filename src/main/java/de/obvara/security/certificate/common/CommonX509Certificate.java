package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;

import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the certificate wrappers: attributes, and equality by encoding.
 */
abstract public class CommonX509Certificate implements IX509Certificate {

	private final Map<Object, Object> attributes = new HashMap<Object, Object>();

	private ICertificateProvider certificateProvider;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IX509Certificate)) {
			return false;
		}
		try {
			return Arrays.equals(getEncoded(), ((IX509Certificate) obj).getEncoded());
		} catch (CertificateEncodingException e) {
			return false;
		}
	}

	@Override
	public synchronized Object getAttribute(Object key) {
		return attributes.get(key);
	}

	@Override
	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	@Override
	public int hashCode() {
		return getSerialNumber() == null ? 0 : getSerialNumber().hashCode();
	}

	@Override
	public synchronized Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	@Override
	public synchronized Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	@Override
	public String toString() {
		return getType() + " certificate " + getSubjectX500Principal() + " [" + getSerialNumber() + "]";
	}

	public void setCertificateProvider(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
	}
}
