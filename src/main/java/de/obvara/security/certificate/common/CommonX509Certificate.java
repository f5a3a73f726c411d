package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.extension.IX509Extension;
import de.obvara.security.extension.common.GenericX509Extension;

import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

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

	/**
	 * The name BouncyCastle knows for the signature algorithm OID, else the OID.
	 */
	@Override
	public String getSigAlgName() {
		String oid = getSigAlgOID();
		return oid == null ? null : new DefaultAlgorithmNameFinder().getAlgorithmName(new ASN1ObjectIdentifier(oid));
	}

	@Override
	public IX509Attribute getX509Attribute(String oid) {
		for (IX509Attribute attribute : getX509Attributes()) {
			if (attribute.getType().equals(oid)) {
				return attribute;
			}
		}
		return null;
	}

	/**
	 * The extension with its value unwrapped from the OCTET STRING of getExtensionValue.
	 */
	@Override
	public IX509Extension getX509Extension(String oid) {
		byte[] value = getExtensionValue(oid);
		if (value == null) {
			return null;
		}
		GenericX509Extension extension = new GenericX509Extension(oid, ASN1OctetString.getInstance(value).getOctets());
		Set<String> critical = getCriticalExtensionOIDs();
		extension.setCritical(critical != null && critical.contains(oid));
		return extension;
	}

	@Override
	public IX509Extension[] getX509Extensions() {
		List<IX509Extension> result = new ArrayList<IX509Extension>();
		for (Set<String> oids : Arrays.asList(getCriticalExtensionOIDs(), getNonCriticalExtensionOIDs())) {
			if (oids != null) {
				for (String oid : oids) {
					result.add(getX509Extension(oid));
				}
			}
		}
		return result.toArray(new IX509Extension[result.size()]);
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
