/*
 * Builds and signs an X.509 version 3 certificate from values set through the setters: public key,
 * signer, name attributes, validity, serial number, digest name and extensions. createCertificate
 * fills in defaults for a missing validity or serial. It takes the issuer from the signer's first
 * chain certificate or, when there is no chain, from the subject itself. It then assembles the
 * TBSCertificate with the subject name from createCertSubject and adds each extension through the
 * protected addExtension, which rebuilds key identifier extensions. The DER-encoded TBS part is
 * digested, the signer signs the digest, and the finished certificate is read back through
 * X509CertificateFactory.
 */
package de.obvara.security.certificate.creation;

import de.obvara.asn1.basic.WrappedASN1Integer;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.x509.Certificate;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Extension;
import de.obvara.asn1.x509.Extensions;
import de.obvara.asn1.x509.Name;
import de.obvara.asn1.x509.TBSCertificate;
import de.obvara.asn1.x509.Time;
import de.obvara.asn1.x509.Validity;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.extension.IX509Extension;
import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.string.StringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;

public class X509PublicKeyCertifier {

	private Date validFrom;

	private Date validTo;

	private List<IX509Extension> extensions = new ArrayList<IX509Extension>();

	private String digestAlgorithmName = "SHA256";

	/**
	 * The signer to use for the new certificate.
	 */
	private ISigner signer;

	/**
	 * Keys are attribute OIDs in dotted string form; a HashMap keeps no useful order, which is why
	 * createCertSubject sorts them.
	 */
	private Map<String, String> nameAttributes = new HashMap<String, String>();

	private PublicKey publicKey;

	/** the serial number */
	private BigInteger serialNumber;

	/**
	 * Rank of each known name attribute, used by createCertSubject to order the distinguished
	 * name; attributes missing from this map sort after the listed ones and so come first once the
	 * list is reversed.
	 */
	static private final Map<DERObjectIdentifier, Integer> ORDERING = new HashMap<DERObjectIdentifier, Integer>();

	static {
		ORDERING.put(X509Name.E, 0);
		ORDERING.put(X509Name.CN, 1);
		ORDERING.put(X509Name.L, 2);
		ORDERING.put(X509Name.ST, 3);
		ORDERING.put(X509Name.O, 4);
		ORDERING.put(X509Name.OU, 5);
		ORDERING.put(X509Name.C, 6);
	}

	/**
	 * Key identifier extensions are rebuilt from the actual subject and issuer
	 * data before being added.
	 */
	protected void addExtension(Extensions extensions,
			IX509Extension extension, PublicKey publicKey, PublicKey issuerKey,
			X500Principal issuerName, BigInteger issuerSerial) {
		// Only the criticality of a supplied key identifier extension is kept. Its content is
		// replaced by one computed from issuerKey, issuerName and issuerSerial, or from the
		// subject key, so any values the caller set on it are discarded.
		if (X509Extensions.AuthorityKeyIdentifier.getId().equals(
				extension.getOid())) {
			X509ExtensionAuthorityKeyIdentifier akid = new X509ExtensionAuthorityKeyIdentifier();
			akid.setPublicKey(issuerKey);
			akid.setIssuerName(issuerName);
			akid.setIssuerSerial(issuerSerial);
			akid.setCritical(extension.isCritical());
			extension = akid;
		} else if (X509Extensions.SubjectKeyIdentifier.getId().equals(
				extension.getOid())) {
			X509ExtensionSubjectKeyIdentifier skid = new X509ExtensionSubjectKeyIdentifier(
					publicKey);
			skid.setCritical(extension.isCritical());
			extension = skid;
		}
		// Every extension, rebuilt or not, is copied into the ASN.1 Extension by OID, criticality
		// and the bytes returned by getValue.
		Extension ext = new Extension();
		ext.setCritical(extension.isCritical());
		ext.setId(extension.getOid());
		ext.setValue(extension.getValue());
		extensions.addExtension(ext);
	}

	public void addExtension(IX509Extension extension) {
		extensions.add(extension);
	}

	/**
	 * A signer and a public key must be set before this call, because both are dereferenced
	 * without a null check.
	 */
	public IX509PublicKeyCertificate createCertificate() throws Exception {

		X500Principal pricipal = createCertSubject();

		X500Principal issuerPrincipal = null;
		PublicKey issuerKey = null;
		X500Principal signerIssuerPrincipal = null;
		BigInteger signerSerial = null;

		String digestAlgorithmName = getDigestAlgorithmName();
		// The same OID goes into the TBS part and into the outer certificate, which X.509 requires
		// to match.
		String signatureAlgorithmOID = OIDTools.getSignatureAlgorithmOID(
				getSigner().getEncryptionAlgorithmName(), digestAlgorithmName);
		Date theValidFrom = getValidFrom();
		if (theValidFrom == null) {
			theValidFrom = new Date();
		}
		// A missing end date becomes one calendar year after the start date, and the start date
		// itself defaults to the current time.
		Date theValidTo = getValidTo();
		if (theValidTo == null) {
			Calendar calValid = new GregorianCalendar();
			calValid.setTime(theValidFrom);
			calValid.add(Calendar.YEAR, 1);
			theValidTo = calValid.getTime();
		}

		BigInteger theSerialNumber = getSerialNumber();
		// Eight random bytes are read as a signed two's-complement number and made non-negative,
		// giving a serial of at most 64 bits; for example, bytes starting with 0xFF form a
		// negative value, and its absolute value is used.
		if (theSerialNumber == null) {
			byte[] bytes = new byte[8];
			SecureRandom generator = SecureRandom.getInstance("SHA1PRNG");
			generator.nextBytes(bytes);
			theSerialNumber = new BigInteger(bytes).abs();
		}
		IX509PublicKeyCertificate[] signingChain = getSigner()
				.getCertificatePath();
		// A signer without a certificate path is treated as self-signing: the new certificate's
		// own subject, key and serial stand in for the issuer, so its authority key identifier
		// points at itself.
		if (signingChain == null) {
			issuerPrincipal = pricipal;
			issuerKey = getPublicKey();
			signerIssuerPrincipal = issuerPrincipal;
			signerSerial = theSerialNumber;
		} else {
			// Only the first chain element is used, as the signer's own certificate. Its subject
			// becomes the issuer name, while its issuer and serial feed the authority key
			// identifier.
			IX509PublicKeyCertificate cert = signingChain[0];
			issuerPrincipal = cert.getSubjectX500Principal();
			issuerKey = cert.getPublicKey();
			signerIssuerPrincipal = cert.getIssuerX500Principal();
			signerSerial = cert.getSerialNumber();
		}
		TBSCertificate tbsCertificate = (TBSCertificate) TBSCertificate.FACTORY
				.createTyped(new WrappedASN1Sequence());
		// version 2 (i.e. 3)
		tbsCertificate.setVersion(new Version(2));
		tbsCertificate
				.setSubject((Name) Name.FACTORY.create(pricipal.getEncoded()));
		tbsCertificate.setIssuer((Name) Name.FACTORY
				.create(issuerPrincipal.getEncoded()));
		tbsCertificate.setSerialNumber(CertificateSerialNumber.FACTORY
				.createTyped(new WrappedASN1Integer(theSerialNumber)));
		Validity validity = (Validity) Validity.FACTORY
				.createTyped(new WrappedASN1Sequence());
		validity.setNotBeforeTime(new Time(theValidFrom));
		validity.setNotAfterTime(new Time(theValidTo));
		tbsCertificate.setValidity(validity);
		tbsCertificate.setAlgorithmIdentifier(new AlgorithmIdentifier(
				signatureAlgorithmOID));
		tbsCertificate.setSubjectPublicKeyInfo(getPublicKey().getEncoded());
		// extensions
		Extensions theExtensions = new Extensions();
		// getExtensions returns a copy, and the extensions are encoded in the order they were
		// added.
		for (IX509Extension extension : getExtensions()) {
			addExtension(theExtensions, extension, getPublicKey(), issuerKey,
					signerIssuerPrincipal, signerSerial);
		}
		tbsCertificate.setExtensions(theExtensions);
		// The digest covers the DER encoding of the complete TBS part, so every field must be set
		// before this point. The signer receives the digest bytes in the form DigestEnvironment
		// encodes them, not the raw TBS data.
		IDigest digest = DigestEnvironment.get()
				.createDigester(getDigestAlgorithmName())
				.digest(tbsCertificate.derEncoded());
		byte[] digestBytes = DigestEnvironment.get().encode(digest);
		byte[] signatureBytes = getSigner().sign(digestBytes);
		Certificate certificate = (Certificate) Certificate.FACTORY
				.createTyped(new WrappedASN1Sequence());
		certificate.setTBSCertificate(tbsCertificate);
		certificate.setSignatureAlgorithm(new AlgorithmIdentifier(
				signatureAlgorithmOID));
		certificate.setSignatureValue(signatureBytes);
		byte[] data = certificate.derEncoded();
		IX509PublicKeyCertificate keyCertificate = (IX509PublicKeyCertificate) X509CertificateFactory
				.get().createPublicKeyCertificate(new ByteArrayInputStream(data));
		return keyCertificate;
	}

	/**
	 * @return The subject distinguished name field for this certificate
	 */
	protected X500Principal createCertSubject() {
		// Builds a list of OIDs and a table of their values side by side, as the X509Name
		// constructor used below expects.
		Vector oids = new Vector();
		Hashtable values = new Hashtable();
		for (Iterator iterator = getNameAttributes().entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			DERObjectIdentifier oid = new DERObjectIdentifier((String) entry
					.getKey());
			String value = (String) entry.getValue();
			values.put(oid, value);
			oids.add(oid);
		}
		// oids must be ordered by (atypical) priorities
		Collections.sort(oids, new Comparator<DERObjectIdentifier>() {
			@Override
			public int compare(DERObjectIdentifier o1, DERObjectIdentifier o2) {
				// Ranks come from ORDERING; an OID without a rank compares greater than any ranked
				// one, so unknown attributes sort to the end.
				Integer prio1 = ORDERING.get(o1);
				Integer prio2 = ORDERING.get(o2);
				if (prio1 == prio2) {
					return 0;
				}
				if (prio1 == null) {
					return 1;
				}
				if (prio2 == null) {
					return -1;
				}
				if (prio1 < prio2) {
					return -1;
				}
				return 1;
			}
		});
		// oids are now ordered by increasing priorities, reverse to set them on
		// top of
		// a certificate distinguished name
		Collections.reverse(oids);
		// For example, CN and C sort to [CN, C] and are reversed to [C, CN], so the encoded name
		// begins with the country and ends with the common name.
		X509Name name = new X509Name(oids, values);
		X500Principal principal = new X500Principal(name.getDEREncoded());
		return principal;
	}

	/**
	 * Parses the key encoding into a SubjectPublicKeyInfo and lets Bouncy Castle derive the
	 * identifier from it; an encoding that is not a sequence fails with a ClassCastException.
	 */
	protected SubjectKeyIdentifier createSubjectKeyId(PublicKey publicKey) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(publicKey
				.getEncoded());
		SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(
				(ASN1Sequence) new ASN1InputStream(bis).readObject());
		return new SubjectKeyIdentifier(info);
	}

	public String getDigestAlgorithmName() {
		return digestAlgorithmName;
	}

	/**
	 * @return the extensions
	 */
	public List<IX509Extension> getExtensions() {
		return new ArrayList<IX509Extension>(extensions);
	}

	public String getNameAttribute(String attributeOID) {
		return nameAttributes.get(attributeOID);
	}

	/**
	 * @return the nameAttributes
	 */
	public Map<String, String> getNameAttributes() {
		// Returns a copy, so changing it does not affect the certifier.
		return new LinkedHashMap<String, String>(nameAttributes);
	}

	/**
	 * @return the publicKey
	 */
	public PublicKey getPublicKey() {
		return publicKey;
	}

	/**
	 * @return the serialNumber
	 */
	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @return the signer
	 */
	public ISigner getSigner() {
		return signer;
	}

	/**
	 * @return the validFrom
	 */
	public Date getValidFrom() {
		return validFrom;
	}

	/**
	 * @return the validTo
	 */
	public Date getValidTo() {
		return validTo;
	}

	public void setDigestAlgorithmName(String algorithmName) {
		this.digestAlgorithmName = algorithmName;
	}

	/**
	 * An empty value removes the attribute instead of storing it, so that attribute will not
	 * appear in the subject name.
	 */
	public void setNameAttribute(String oid, String value) {
		if (StringTools.isEmpty(value)) {
			nameAttributes.remove(oid);
		} else {
			nameAttributes.put(oid, value);
		}
	}

	/**
	 * @param publicKey
	 *            the publicKey to set
	 */
	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	/**
	 * @param serialNumber
	 *            the serialNumber to set
	 */
	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * @param signer
	 *            the signer to set
	 */
	public void setSigner(ISigner signer) {
		this.signer = signer;
	}

	/**
	 * @param validFrom
	 *            the validFrom to set
	 */
	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	/**
	 * @param validTo
	 *            the validTo to set
	 */
	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

}
