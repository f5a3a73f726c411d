package de.obvara.security.certificate;

import de.obvara.tools.string.StringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.Holder;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.Iso4217CurrencyCode;
import org.bouncycastle.asn1.x509.qualified.MonetaryValue;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import de.obvara.tools.functor.IArgs;
import java.math.BigInteger;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Helpers for {@link IX509Certificate}: extension values, labels, and the conversion from and to
 * JCA certificates.
 */
public class CertificateTools {

	/**
	 * The argument with the attribute certificates of a signer.
	 */
	static private final String ARG_ATTRIBUTECERTIFICATES = "attributeCertificates"; //$NON-NLS-1$


	/**
	 * Converts value into an {@link IX509Certificate}: wrappers as they are, JCA certificates
	 * wrapped, encoded bytes and Base64 text parsed. null gives null.
	 */
	public static IX509Certificate createCertificate(Object value) throws CertificateException {
		if (value == null) {
			return null;
		}
		if (value instanceof IX509Certificate) {
			return (IX509Certificate) value;
		}
		if (value instanceof X509Certificate) {
			return wrapJavaCert((X509Certificate) value);
		}
		if (value instanceof byte[]) {
			return X509CertificateFactory.get().createCertificate(new ByteArrayInputStream((byte[]) value));
		}
		if (value instanceof String) {
			return createCertificate(Base64.getMimeDecoder().decode((String) value));
		}
		throw new IllegalArgumentException("invalid data type " + value.getClass().getName());
	}

	/**
	 * The common name (else given name and surname) and the organization, e.g. "Test User, Org".
	 */
	public static String getCommonNameAndOrganization(X500Principal principal) {
		if (principal == null) {
			return "";
		}
		X500Name name = X500Name.getInstance(principal.getEncoded());
		String cn = getValue(name, BCStyle.CN);
		if (StringTools.isEmpty(cn)) {
			String given = getValue(name, BCStyle.GIVENNAME);
			String surname = getValue(name, BCStyle.SURNAME);
			cn = (StringTools.isEmpty(given) ? "" : given) + (StringTools.isEmpty(given) || StringTools.isEmpty(surname) ? "" : " ")
					+ (StringTools.isEmpty(surname) ? "" : surname);
		}
		String o = getValue(name, BCStyle.O);
		if (!StringTools.isEmpty(o)) {
			cn = StringTools.isEmpty(cn) ? o : cn + ", " + o;
		}
		return cn;
	}

	/**
	 * The decoded value of the extension oid, or null when the extension is absent.
	 */
	public static ASN1Primitive getExtensionValue(X509Extension extension, String oid) throws IOException {
		byte[] data = extension.getExtensionValue(oid);
		if (data == null) {
			return null;
		}
		return unwrapExtensionValue(data);
	}

	public static String getIssuerLabel(IX509Certificate certificate) {
		return getCommonNameAndOrganization(certificate.getIssuerX500Principal());
	}

	/**
	 * The key usage bits as BouncyCastle {@link KeyUsage} mask; 0 without the extension.
	 */
	public static int getKeyUsage(IX509Certificate certificate) throws IOException {
		ASN1Primitive value = getExtensionValue(certificate, Extension.keyUsage.getId());
		if (value == null) {
			return 0;
		}
		return ASN1BitString.getInstance(value).intValue();
	}

	/**
	 * The OCSP responder URLs of the authority information access extension; null without the
	 * extension.
	 */
	public static List<String> getOcspURLs(IX509Certificate certificate) throws IOException {
		ASN1Primitive value = getExtensionValue(certificate, Extension.authorityInfoAccess.getId());
		if (value == null) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		for (AccessDescription description : AuthorityInformationAccess.getInstance(value).getAccessDescriptions()) {
			GeneralName location = description.getAccessLocation();
			if (AccessDescription.id_ad_ocsp.equals(description.getAccessMethod())
					&& location.getTagNo() == GeneralName.uniformResourceIdentifier) {
				result.add(((ASN1String) location.getName()).getString());
			}
		}
		return result;
	}

	/**
	 * The serial number in decimal notation; "" without one.
	 */
	public static String getSerialNumber(IX509Certificate certificate) {
		if (certificate.getSerialNumber() == null) {
			return "";
		}
		return certificate.getSerialNumber().toString();
	}

	public static String getSubjectLabel(IX509Certificate certificate) {
		return getCommonNameAndOrganization(certificate.getSubjectX500Principal());
	}

	/**
	 * An identifier of the certificate: the hex SHA-256 fingerprint of its encoding.
	 */
	public static String getUniqueIdentifier(IX509Certificate certificate) {
		try {
			return Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded()));
		} catch (CertificateEncodingException | NoSuchAlgorithmException e) {
			// no encoding: issuer and serial still identify the certificate
			return certificate.getIssuerX500Principal() + "#" + certificate.getSerialNumber();
		}
	}

	static protected String getValue(X500Name name, ASN1ObjectIdentifier type) {
		RDN[] rdns = name.getRDNs(type);
		if (rdns.length == 0) {
			return null;
		}
		return IETFUtils.valueToString(rdns[0].getFirst().getValue());
	}

	/**
	 * The attribute certificates given in args ("attributeCertificates") that belong to the
	 * holder certificate (their holder names its issuer and serial number, or its subject); all
	 * given ones if certificate is null.
	 */
	public static Set<IX509AttributeCertificate> getAttributeCertificates(IX509PublicKeyCertificate certificate,
			IArgs args) {
		Set<IX509AttributeCertificate> result = new LinkedHashSet<IX509AttributeCertificate>();
		Object value = args == null ? null : args.get(ARG_ATTRIBUTECERTIFICATES);
		if (!(value instanceof Collection)) {
			return result;
		}
		for (Object element : (Collection<?>) value) {
			if (element instanceof IX509AttributeCertificate
					&& (certificate == null || isHolder((IX509AttributeCertificate) element, certificate))) {
				result.add((IX509AttributeCertificate) element);
			}
		}
		return result;
	}

	/**
	 * The monetary limit of a qualified certificate (QC statement "QcLimitValue") as "amount
	 * currency", e.g. "10000 EUR"; null if it has none.
	 */
	public static String getMonetaryLimit(IX509PublicKeyCertificate certificate) {
		try {
			ASN1Primitive value = getExtensionValue(certificate, Extension.qCStatements.getId());
			if (value == null) {
				return null;
			}
			for (ASN1Encodable element : ASN1Sequence.getInstance(value)) {
				QCStatement statement = QCStatement.getInstance(element);
				if (ETSIQCObjectIdentifiers.id_etsi_qcs_LimiteValue.equals(statement.getStatementId())) {
					MonetaryValue limit = MonetaryValue.getInstance(statement.getStatementInfo());
					BigInteger amount = limit.getAmount().multiply(BigInteger.TEN.pow(limit.getExponent().intValue()));
					Iso4217CurrencyCode currency = limit.getCurrency();
					return amount + " " + (currency.isAlphabetic() ? currency.getAlphabetic() //$NON-NLS-1$
							: String.valueOf(currency.getNumeric()));
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			// no readable QC statements
		}
		return null;
	}

	/**
	 * A label of the restrictions of the certificate: one "label: value" line per subject
	 * directory attribute, then the monetary limit; "" if there are none.
	 */
	public static String getRestrictionLabel(IX509PublicKeyCertificate certificate) {
		StringBuilder buffer = new StringBuilder();
		for (IX509Attribute attribute : certificate.getX509Attributes()) {
			buffer.append(attribute.getLabel()).append(": ").append(attribute.getStringValue()) //$NON-NLS-1$
					.append(System.lineSeparator());
		}
		String monetaryLimit = getMonetaryLimit(certificate);
		if (monetaryLimit != null) {
			buffer.append(monetaryLimit).append(System.lineSeparator());
		}
		return buffer.toString();
	}

	public static String getUsageLabel(IX509PublicKeyCertificate certificate) {
		return certificate.getCertificateUsage().getLabel();
	}

	/**
	 * True if the extension <code>oid</code> is present in <code>extension</code> and marked
	 * critical.
	 */
	public static boolean isCriticalExtension(X509Extension extension, String oid) {
		if (extension.getExtensionValue(oid) == null) {
			return false;
		}
		Set<String> critical = extension.getCriticalExtensionOIDs();
		return critical != null && critical.contains(oid);
	}

	/**
	 * The policy information of the certificate for the policy oid; null if it does not name it.
	 */
	public static PolicyInformation getPolicy(IX509Certificate certificate, ASN1ObjectIdentifier oid)
			throws IOException {
		ASN1Primitive value = getExtensionValue(certificate, Extension.certificatePolicies.getId());
		if (value == null) {
			return null;
		}
		return CertificatePolicies.getInstance(value).getPolicyInformation(oid);
	}

	/**
	 * True if the attribute certificate's holder is the certificate (by issuer and serial
	 * number, else by name).
	 */
	static protected boolean isHolder(IX509AttributeCertificate attributeCertificate, IX509PublicKeyCertificate certificate) {
		try {
			Holder holder = org.bouncycastle.asn1.x509.AttributeCertificate.getInstance(attributeCertificate.getEncoded())
					.getAcinfo().getHolder();
			if (holder.getBaseCertificateID() != null) {
				return certificate.getSerialNumber().equals(holder.getBaseCertificateID().getSerial().getValue())
						&& certificate.getIssuerX500Principal().equals(parsePrincipal(holder.getBaseCertificateID().getIssuer()));
			}
			return holder.getEntityName() != null
					&& certificate.getSubjectX500Principal().equals(parsePrincipal(holder.getEntityName()));
		} catch (IOException | CertificateEncodingException e) {
			return false;
		}
	}

	/**
	 * The first X.500 name of the general names (a directory name, or the other name
	 * 0.2.262.1.10.3.0 that carries one); null if there is none.
	 */
	public static X500Principal parsePrincipal(de.obvara.asn1.common.GeneralNames names) throws IOException {
		return names == null ? null : parsePrincipal(GeneralNames.getInstance(names.getEncoded()));
	}

	/**
	 * The first X.500 name of the general names (see {@link #parsePrincipal(de.obvara.asn1.common.GeneralNames)}).
	 */
	public static X500Principal parsePrincipal(GeneralNames names) throws IOException {
		for (GeneralName name : names.getNames()) {
			if (name.getTagNo() == GeneralName.directoryName) {
				return new X500Principal(name.getName().toASN1Primitive().getEncoded());
			}
			if (name.getTagNo() == GeneralName.otherName) {
				OtherName otherName = OtherName.getInstance(name.getName());
				if ("0.2.262.1.10.3.0".equals(otherName.getTypeID().getId())) { //$NON-NLS-1$
					return new X500Principal(otherName.getValue().toASN1Primitive().getEncoded());
				}
			}
		}
		return null;
	}

	/**
	 * True if the certificate names the policy oid in its certificate policies.
	 */
	public static boolean hasPolicy(IX509Certificate certificate, ASN1ObjectIdentifier oid) throws IOException {
		ASN1Primitive value = getExtensionValue(certificate, Extension.certificatePolicies.getId());
		if (value == null) {
			return false;
		}
		return CertificatePolicies.getInstance(value).getPolicyInformation(oid) != null;
	}

	public static boolean isCA(IX509Certificate certificate) throws IOException {
		ASN1Primitive value = getExtensionValue(certificate, Extension.basicConstraints.getId());
		return value != null && BasicConstraints.getInstance(value).isCA();
	}

	/**
	 * True if end users sign with the certificate: no CA, and, where restricted, a key usage or
	 * extended key usage for them (not only certificate/CRL signing, timestamping or OCSP).
	 * Attribute certificates are end user certificates.
	 */
	public static boolean isEndUserCertificate(IX509Certificate certificate) throws IOException {
		if (certificate instanceof IX509AttributeCertificate) {
			return true;
		}
		if (isCA(certificate)) {
			return false;
		}
		int keyUse = getKeyUsage(certificate);
		if (keyUse == 0 || (keyUse & KeyUsage.digitalSignature) != 0) {
			return true;
		}
		if ((keyUse & (KeyUsage.keyCertSign | KeyUsage.cRLSign)) != 0) {
			return false;
		}
		ASN1Primitive value = getExtensionValue(certificate, Extension.extendedKeyUsage.getId());
		if (value == null) {
			return true;
		}
		ExtendedKeyUsage eku = ExtendedKeyUsage.getInstance(value);
		return !(eku.hasKeyPurposeId(KeyPurposeId.id_kp_timeStamping) || eku.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning));
	}

	/**
	 * True for a public key certificate whose subject is its issuer (the signature is not
	 * checked).
	 */
	public static boolean isSelfSigned(IX509Certificate certificate) {
		if (!(certificate instanceof IX509PublicKeyCertificate)) {
			return false;
		}
		return certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal());
	}

	/**
	 * The BouncyCastle holders of the certificates (e.g. a chain for an OCSP request); null gives
	 * null.
	 */
	public static X509CertificateHolder[] toCertificateHolders(IX509PublicKeyCertificate[] certificates)
			throws CertificateEncodingException, IOException {
		if (certificates == null) {
			return null;
		}
		X509CertificateHolder[] result = new X509CertificateHolder[certificates.length];
		for (int i = 0; i < certificates.length; i++) {
			result[i] = new X509CertificateHolder(certificates[i].getEncoded());
		}
		return result;
	}

	/**
	 * The JCA certificates of the public key certificates; null gives null.
	 */
	public static X509Certificate[] toJavaCerts(IX509Certificate[] certificates) throws CertificateException {
		if (certificates == null) {
			return null;
		}
		X509Certificate[] result = new X509Certificate[certificates.length];
		for (int i = 0; i < certificates.length; i++) {
			if (certificates[i] instanceof IX509PublicKeyCertificate) {
				result[i] = ((IX509PublicKeyCertificate) certificates[i]).toJavaCertificate();
			} else if (certificates[i] != null) {
				throw new CertificateException("not a public key certificate: " + certificates[i]);
			}
		}
		return result;
	}

	/**
	 * The value inside the OCTET STRING that {@link X509Extension#getExtensionValue(String)} gives.
	 */
	public static ASN1Primitive unwrapExtensionValue(byte[] data) throws IOException {
		ASN1OctetString octets = ASN1OctetString.getInstance(ASN1Primitive.fromByteArray(data));
		return ASN1Primitive.fromByteArray(octets.getOctets());
	}

	public static IX509PublicKeyCertificate wrapJavaCert(X509Certificate certificate) {
		if (certificate == null) {
			return null;
		}
		return X509CertificateFactory.get().createPublicKeyCertificate(certificate);
	}

	/**
	 * null gives null; null elements stay null.
	 */
	public static IX509PublicKeyCertificate[] wrapJavaCerts(X509Certificate[] certificates) {
		if (certificates == null) {
			return null;
		}
		IX509PublicKeyCertificate[] result = new IX509PublicKeyCertificate[certificates.length];
		for (int i = 0; i < certificates.length; i++) {
			result[i] = wrapJavaCert(certificates[i]);
		}
		return result;
	}

	/**
	 * The older name of {@link #wrapJavaCert(X509Certificate)}.
	 */
	public static IX509PublicKeyCertificate wrapJDKCert(X509Certificate certificate) {
		return wrapJavaCert(certificate);
	}

	private CertificateTools() {
	}
}
