/*
 * Adapts a BouncyCastle attribute certificate holder to the certificate interface used by the
 * program. Simple getters pass straight through to the holder. The others read the ASN.1 structure
 * and convert it: OID sets become dotted strings, name lists become the first directory name as an
 * X500Principal, and the issuer and holder become certificate references. Encoding failures give
 * null, except in getEncoded and getCertificateInfo, which throw CertificateEncodingException
 * instead.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509CertificateReference;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AttCertIssuer;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.Holder;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.asn1.x509.V2Form;
import org.bouncycastle.cert.X509AttributeCertificateHolder;

/**
 * An X.509 attribute certificate backed by a BouncyCastle {@link X509AttributeCertificateHolder}.
 * Issuer and subject are the first directory names of the issuer and of the holder.
 */
public class X509BCAttributeCertificate extends CommonX509Certificate implements IX509AttributeCertificate {

	/**
	 * Only the first name counts. A null or empty array gives null, and so does a name that cannot
	 * be DER encoded.
	 */
	static protected X500Principal toPrincipal(X500Name[] names) {
		if (names == null || names.length == 0) {
			return null;
		}
		try {
			return new X500Principal(names[0].getEncoded(ASN1Encoding.DER));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Always returns a new set, which is empty for null input. Every element must be an
	 * ASN1ObjectIdentifier, or the cast throws ClassCastException.
	 */
	static protected Set<String> toStrings(Set<?> oids) {
		Set<String> result = new HashSet<String>();
		if (oids != null) {
			for (Object oid : oids) {
				result.add(((ASN1ObjectIdentifier) oid).getId());
			}
		}
		return result;
	}

	private final X509AttributeCertificateHolder certificate;

	public X509BCAttributeCertificate(X509AttributeCertificateHolder certificate) {
		super();
		this.certificate = certificate;
	}

	@Override
	public byte[] getCertificateInfo() throws CertificateEncodingException {
		try {
			// The acinfo is the signed part of an attribute certificate, the counterpart of a
			// public key certificate's TBS part.
			return certificate.toASN1Structure().getAcinfo().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new CertificateEncodingException(e);
		}
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return toStrings(certificate.getCriticalExtensionOIDs());
	}

	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		try {
			return certificate.getEncoded();
		} catch (IOException e) {
			throw new CertificateEncodingException(e);
		}
	}

	/**
	 * Like {@link java.security.cert.X509Extension#getExtensionValue(String)}: the DER encoded
	 * OCTET STRING holding the extension value.
	 */
	@Override
	public byte[] getExtensionValue(String oid) {
		// The ASN1ObjectIdentifier constructor rejects a string that is not a well-formed dotted
		// OID with an IllegalArgumentException.
		Extension extension = certificate.getExtension(new ASN1ObjectIdentifier(oid));
		if (extension == null) {
			return null;
		}
		try {
			// Encoding extnValue keeps the OCTET STRING tag and length around the value, which
			// matches the JCA form described above.
			return extension.getExtnValue().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public IX509CertificateReference getIssuer() {
		AttCertIssuer issuer = certificate.toASN1Structure().getAcinfo().getIssuer();
		// Only the V2 form carries a base certificate ID and an issuer name. Any other form yields
		// a reference holding just the principal from getIssuerX500Principal.
		if (issuer.getIssuer() instanceof V2Form) {
			V2Form form = (V2Form) issuer.getIssuer();
			IssuerSerial base = form.getBaseCertificateID();
			// Issuer and serial come from the base certificate ID when one is present, and the
			// subject slot takes the issuer's own directory name. Any of the three may be null.
			return new X509CertificateReference(base == null ? null : toPrincipal(base.getIssuer()),
					base == null ? null : base.getSerial().getValue(), toPrincipal(form.getIssuerName()));
		}
		return new X509CertificateReference(null, null, getIssuerX500Principal());
	}

	@Override
	public IX509CertificateReference getSubject() {
		Holder holder = certificate.toASN1Structure().getAcinfo().getHolder();
		IssuerSerial base = holder.getBaseCertificateID();
		// Built the same way for the holder: the base certificate's issuer and serial when given,
		// and the holder's entity name as the subject.
		return new X509CertificateReference(base == null ? null : toPrincipal(base.getIssuer()),
				base == null ? null : base.getSerial().getValue(), toPrincipal(holder.getEntityName()));
	}

	@Override
	public IX509Attribute[] getX509Attributes() {
		// One new wrapper per attribute, in the order the holder returns them.
		org.bouncycastle.asn1.x509.Attribute[] attributes = certificate.getAttributes();
		IX509Attribute[] result = new IX509Attribute[attributes.length];
		for (int i = 0; i < attributes.length; i++) {
			result[i] = new X509Attribute(attributes[i]);
		}
		return result;
	}

	/**
	 * The first directory name of names; null if none.
	 */
	static protected X500Principal toPrincipal(GeneralNames names) {
		if (names == null) {
			return null;
		}
		// Other name kinds, such as DNS names or URIs, are skipped. If the first directory name
		// fails to encode, the result is null and later directory names are not tried.
		for (GeneralName name : names.getNames()) {
			if (name.getTagNo() == GeneralName.directoryName) {
				try {
					return new X500Principal(name.getName().toASN1Primitive().getEncoded(ASN1Encoding.DER));
				} catch (IOException e) {
					return null;
				}
			}
		}
		return null;
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return certificate.getIssuerUniqueID();
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		// The holder gives the issuer names as an X500Name array, so the array overload of
		// toPrincipal picks the first one.
		return toPrincipal(certificate.getIssuer().getNames());
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return toStrings(certificate.getNonCriticalExtensionOIDs());
	}

	@Override
	public Date getNotAfter() {
		return certificate.getNotAfter();
	}

	@Override
	public Date getNotBefore() {
		return certificate.getNotBefore();
	}

	@Override
	public BigInteger getSerialNumber() {
		return certificate.getSerialNumber();
	}

	@Override
	public String getSigAlgOID() {
		return certificate.getSignatureAlgorithm().getAlgorithm().getId();
	}

	@Override
	public byte[] getSigAlgParams() {
		// Absent parameters give null rather than an encoded NULL.
		ASN1Encodable parameters = certificate.getSignatureAlgorithm().getParameters();
		if (parameters == null) {
			return null;
		}
		try {
			return parameters.toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public byte[] getSignature() {
		// The signature value is a BIT STRING, and only its content octets are returned.
		return DERBitString.getInstance(certificate.toASN1Structure().getSignatureValue()).getOctets();
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		// The holder's entity name is preferred. Without a directory name there, the issuer of the
		// holder's base certificate is used, and if that is also missing the result is null.
		X500Principal result = toPrincipal(certificate.getHolder().getEntityNames());
		if (result == null) {
			result = toPrincipal(certificate.getHolder().getIssuer());
		}
		return result;
	}

	@Override
	public String getType() {
		return "X.509 attribute";
	}

	@Override
	public int getVersion() {
		return certificate.getVersion();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		// Every critical extension counts as unsupported. A certificate with no extensions reports
		// false.
		return certificate.hasExtensions() && !certificate.getCriticalExtensionOIDs().isEmpty();
	}
}
