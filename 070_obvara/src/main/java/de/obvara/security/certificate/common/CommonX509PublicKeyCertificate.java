/*
 * Adds to the certificate base the parts specific to public-key certificates: decoded extension
 * attributes, key usage interpretation, key size, conversion to a JDK certificate and a multi-line
 * text dump. Attributes are decoded once, on first request, by passing each extension OID through
 * X509AttributeFactory and keeping only the results it recognizes, keyed by attribute type. Every
 * attribute getter reads that cached map. The alias is simply stored and returned.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.attribute.UnknownAttribute;
import de.obvara.security.certificate.attribute.X509AttributeFactory;
import de.obvara.security.standard.validation.QCTools;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.util.encoders.Hex;

abstract public class CommonX509PublicKeyCertificate extends
		CommonX509Certificate implements IX509PublicKeyCertificate {

	private String alias;

	private Map<String, IX509Attribute> x509Attributes;

	protected CommonX509PublicKeyCertificate() {
		super();
	}

	protected Map<String, IX509Attribute> createAttributeMap() {
		X509AttributeFactory factory = X509AttributeFactory.get();
		Map<String, IX509Attribute> map = new HashMap<String, IX509Attribute>();
		// Covers both critical and non-critical OIDs through getExtensionOIDs.
		Set<String> keys = getExtensionOIDs();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String current = it.next();
			ASN1Primitive value;
			try {
				value = CertificateTools.getExtensionValue(this, current);
			} catch (IOException e) {
				// skip extensions that cannot be decoded
				continue;
			}
			IX509Attribute attribute = factory.create(current, value);
			// Null and UnknownAttribute results are skipped, so only recognized extensions can be
			// found by type.
			if (attribute == null || attribute instanceof UnknownAttribute) {
				continue;
			}
			// Keyed by the attribute's own type, not the loop's OID; if two extensions yield the
			// same type, the later one in iteration order wins.
			map.put(attribute.getType(), attribute);
		}
		return map;
	}

	public String getAlias() {
		return alias;
	}

	public CertificateUsage getCertificateUsage() {
		CertificateUsage certificateUsage = CertificateUsage.UNKNOWN;
		boolean[] bKeyUsages = getKeyUsage();
		// Needs at least nine key-usage flags; a missing or shorter array leaves the usage
		// UNKNOWN.
		if (bKeyUsages != null && bKeyUsages.length >= 9) {
			String[] roles = null;
			try {
				// If the qualification check throws IOException, roles stays null and the usage is
				// built from the key usage flags alone.
				if (QCTools.isQualificationPostulated(this)) {
					roles = new String[] {
                            "qualifiedCertificate", //$NON-NLS-1$
                        };
				}
			} catch (IOException e) {
			}
			certificateUsage = new CertificateUsage(bKeyUsages, roles);
		}
		return certificateUsage;
	}

	public int getKeyBitSize() {
		String algorithm = getPublicKey().getAlgorithm();
		if ("RSA".equals(algorithm)) { //$NON-NLS-1$
			// The RSA size is the modulus length, for example 2048 for a 2048-bit key.
			return ((RSAPublicKey) getPublicKey()).getModulus().bitLength();
        } else if ("EC".equals(algorithm) || "ECDSA".equals(algorithm)) { //$NON-NLS-1$ //$NON-NLS-2$
			// The EC size is the bit length of the curve's group order, for example 256 for a
			// P-256 key.
			return ((ECPublicKey) getPublicKey()).getParams().getOrder()
					.bitLength();
		}
		// Any other key algorithm reports -1.
		return -1;
	}

	public String getType() {
		return "PublicKeyCertificate"; //$NON-NLS-1$
    }

	public IX509Attribute getX509Attribute(String type) {
		return getX509AttributeMap().get(type);
	}

	protected Map<String, IX509Attribute> getX509AttributeMap() {
		if (x509Attributes == null) {
			x509Attributes = createAttributeMap();
		}
		return x509Attributes;
	}

	public IX509Attribute[] getX509Attributes() {
		Collection<IX509Attribute> attributes = getX509AttributeMap().values();
		return attributes.toArray(new IX509Attribute[attributes.size()]);
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public X509Certificate toJavaCertificate() throws CertificateException {
		// Rebuilds a JDK certificate from getEncoded; the stream is closed in finally even when
		// parsing throws.
		CertificateFactory factory = CertificateFactory.getInstance("X509"); //$NON-NLS-1$
		InputStream in = null;
		try {
			in = new ByteArrayInputStream(getEncoded());
			return (X509Certificate) factory.generateCertificate(in);
		} finally {
			StreamTools.close(in);
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$

		sb.append("  [") //$NON-NLS-1$
				.append(0).append("]         Version: ").append(getVersion()).append(lineSeparator); //$NON-NLS-1$
		sb.append("         SerialNumber: ").append(getSerialNumber()).append(lineSeparator); //$NON-NLS-1$
		sb.append("             IssuerDN: ").append(getIssuerX500Principal()).append(lineSeparator); //$NON-NLS-1$
		sb.append("           Start Date: ").append(getNotBefore()).append(lineSeparator); //$NON-NLS-1$
		sb.append("           Final Date: ").append(getNotAfter()).append(lineSeparator); //$NON-NLS-1$
		sb.append("            SubjectDN: ").append(getSubjectX500Principal()).append(lineSeparator); //$NON-NLS-1$

		// String.valueOf prints a null key as "null" instead of failing.
		String key = String.valueOf(getPublicKey());
		sb.append("           Public Key: ").append(key).append(lineSeparator); //$NON-NLS-1$

		sb.append("  Signature Algorithm: ").append(getSigAlgName()).append(lineSeparator); //$NON-NLS-1$

		byte[] signature = getSignature();
		// The signature is printed in hex, 20 bytes (40 hex digits) per line.
		sb.append("            Signature: ").append(new String(Hex.encode(signature, 0, 20))).append(lineSeparator); //$NON-NLS-1$

		for (int offset = 20; offset < signature.length; offset += 20) {
			// Full chunks are written while more than 20 bytes remain after the offset, and then
			// the tail; for example, 64 bytes give lines for bytes 0-19, 20-39, 40-59 and 60-63.
			if (offset < (signature.length - 20)) {
				sb.append("                       ").append(new String(Hex.encode(signature, offset, 20))).append(lineSeparator); //$NON-NLS-1$
			} else {
				sb.append("                       ").append(new String(Hex.encode(signature, offset, signature.length - offset))).append(lineSeparator); //$NON-NLS-1$
			}
		}
		Set criticalExtensions = getCriticalExtensionOIDs();
		if (criticalExtensions != null && !criticalExtensions.isEmpty()) {
			// The heading ends in a literal newline, while entries use the system line separator.
			sb.append("       Critical extensions: \n"); //$NON-NLS-1$
			Iterator it = criticalExtensions.iterator();
			while (it.hasNext()) {
				sb.append("                        ").append(it.next()).append(lineSeparator); //$NON-NLS-1$
			}
			sb.append(lineSeparator);
		}

		Set nonCriticalExtensions = getNonCriticalExtensionOIDs();
		if (nonCriticalExtensions != null && !nonCriticalExtensions.isEmpty()) {
			sb.append("       Non-critical extensions: \n"); //$NON-NLS-1$
			Iterator it = nonCriticalExtensions.iterator();
			while (it.hasNext()) {
				sb.append("                        ").append(it.next()).append(lineSeparator); //$NON-NLS-1$
			}
			sb.append(lineSeparator);
		}

		return sb.toString();
	}

}
