/*
 * Base for certificate implementations that derives shared behaviour from the encoding and
 * extension accessors that subclasses supply. equals and hashCode both rest on getEncoded, so
 * instances with identical encodings act alike in hash collections. Extensions are wrapped into
 * IX509Extension objects on first access and cached, and arbitrary keyed attributes live in a
 * per-instance map. Loading the class instantiates two converters; the canonical one registers
 * itself with the converter registry on construction.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.extension.DefaultX509Extension;
import de.obvara.security.extension.IX509Extension;
import de.obvara.tools.attribute.AttributeMap;

import java.io.Serializable;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bouncycastle.util.Arrays;

abstract public class CommonX509Certificate implements IX509Certificate,
		Serializable {

	static {
		// Runs once at class load, so registration happens before any subclass instance exists.
		new CanonicalFromIX509CertificateConverter();
		new IPCObjectFromIX509CertificateConverter();
	}

	protected CommonX509Certificate() {
		super();
	}

	private final AttributeMap attributes = new AttributeMap();

	private ICertificateProvider certificateProvider;

	/**
	 * Filled on first access and never reset, so later calls see the extensions as they were then.
	 */
	private IX509Extension[] x509Extensions;

	protected IX509Extension[] basicGetX509Extensions() {
		if (x509Extensions == null) {
			x509Extensions = createX509Extensions();
		}
		return x509Extensions;
	}

	protected IX509Extension[] createX509Extensions() {
		List<IX509Extension> extensions = new ArrayList<IX509Extension>();
		// Critical extensions come first in the array, followed by the non-critical ones, each
		// group in its set's iteration order.
		createX509Extensions(extensions, getCriticalExtensionOIDs(), true);
		createX509Extensions(extensions, getNonCriticalExtensionOIDs(), false);
		return extensions.toArray(new IX509Extension[extensions.size()]);
	}

	protected void createX509Extensions(List<IX509Extension> extensions,
			Set oids, boolean critical) {
		if (oids == null) {
			return;
		}
		Iterator oidsIt = oids.iterator();
		while (oidsIt.hasNext()) {
			String oid = (String) oidsIt.next();
			// The value is whatever getExtensionValue returns for that OID, stored unchanged in
			// the wrapper.
			byte[] value = getExtensionValue(oid);
			extensions.add(new DefaultX509Extension(oid, value, critical));
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof IX509Certificate)) {
			return false;
		}
		IX509Certificate other = (IX509Certificate) obj;
		try {
			// Bouncy Castle's Arrays.areEqual compares the byte contents of both encodings.
			return Arrays.areEqual(getEncoded(), other.getEncoded());
		} catch (CertificateEncodingException e) {
			// if it cannot be encoded - it is different
			return false;
		}
	}

	public final Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	public Set getExtensionOIDs() {
		Set result = new HashSet();
		if (this.getCriticalExtensionOIDs() != null) {
			result.addAll(this.getCriticalExtensionOIDs());
		}
		if (this.getNonCriticalExtensionOIDs() != null) {
			result.addAll(this.getNonCriticalExtensionOIDs());
		}
		return result;
	}

	public String getSigAlgName() {
		String name = Security.getProvider("BC") //$NON-NLS-1$
				.getProperty("Alg.Alias.Signature." + getSigAlgOID()); //$NON-NLS-1$
		if (name != null) {
			return name;
		}

		Provider[] providers = Security.getProviders();

		for (int i = 0; i != providers.length; i++) {

			String algName = providers[i].getProperty("Alg.Alias.Signature." //$NON-NLS-1$
					+ getSigAlgOID());

			if (algName != null) {
				return algName;
			}

		}

		return getSigAlgOID();
	}

	public IX509Extension getX509Extension(String oid) {
		IX509Extension[] extensions = basicGetX509Extensions();
		for (int i = 0; i < extensions.length; i++) {
			if (extensions[i].getOid().equals(oid)) {
				return extensions[i];
			}
		}
		return null;
	}

	public IX509Extension[] getX509Extensions() {
		return basicGetX509Extensions();
	}

	@Override
	public int hashCode() {
		int result = 0;
		try {
			byte[] encoded = getEncoded();
			// Each byte from index 1 on is weighted by its position; for example, bytes {0x30, 2,
			// 3} give 2*1 + 3*2 = 8. Bytes are signed, so the sum can be negative, and equal
			// encodings always give equal hashes.
			for (int i = 1; i < encoded.length; i++) {
				result += encoded[i] * i;
			}
		} catch (CertificateException e) {
			// not encodable, use what was summed so far
		}
		return result;
	}

	public final Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	public final Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	public void setCertificateProvider(ICertificateProvider provider) {
		this.certificateProvider = provider;
	}


	public IX509Attribute getX509Attribute(String oid) {
		// Linear search over getX509Attributes by type, returning null when none matches.
		for (IX509Attribute attribute : getX509Attributes()) {
			if (attribute.getType().equals(oid)) {
				return attribute;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return getType() + " certificate " + getSubjectX500Principal() + " [" + getSerialNumber() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
