/*
 * Selects X.509 certificates by combining a JDK X509CertSelector, which holds the issuer, serial
 * number, key and extension criteria, with a subject, a usage filter and an attribute-certificate
 * flag kept alongside it. The subject lives outside the JDK selector so that accept can match it
 * either as a whole principal or part by part. The part-wise match uses a BouncyCastle parse
 * cached in subjectName, which every setSubject variant clears. The createFrom methods build a
 * selector from an existing certificate, and configure and serialize move the main criteria to and
 * from a dom4j element.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateUsageFilter;
import de.obvara.security.certificate.filter.CommonX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.tools.dom4j.ElementConfigurationException;
import de.obvara.tools.dom4j.ElementSerializationException;
import de.obvara.tools.dom4j.IElementConfigurable;
import de.obvara.tools.dom4j.IElementSerializable;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.dom4j.Element;

import sun.security.x509.X500Name;

/**
 * Wraps a JDK X509CertSelector and adds certificate usage filtering and
 * subject matching by the individual parts of the name.
 */
public class X509CertificateSelector extends CommonX509CertificateFilter
		implements IElementSerializable, IElementConfigurable, IX509CertificateSelector, Cloneable {

	/**
	 * Free-form name carried with the selector; accept never reads it.
	 */
	private String alias;

	/**
	 * Holds every criterion except the subject, the usage filter and the flags below; match,
	 * equals, hashCode, toString and toJavaSelector all go through it.
	 */
	private X509CertSelector selector;
	/**
	 * When false, attribute certificates are rejected outright; the constructor sets it to true.
	 */
	private boolean acceptAttributeCertificates;
	private CertificateUsageFilter certificateUsageFilter;

	/**
	 * Tri-state settings stored for callers through their getters and setters; accept does not
	 * read any of them.
	 */
	private Boolean hasPrivateKey;
	private Boolean trusted;
	private String securityApplication;
	private String trustedApplication;

	/**
	 * Subject criterion, checked by matchSubject rather than by the JDK selector; null accepts any
	 * subject.
	 */
	private X500Principal subject;

	/**
	 * Lazy BouncyCastle parse of subject used by the part-wise match; each setSubject resets it to
	 * null so it is rebuilt from the current subject.
	 */
	private X509Name subjectName;

	static {
		// trigger standard Converters
		new CanonicalFromX509CertificateSelectorConverter();
	}

	/**
	 * Copies the serial number, subject and issuer of an attribute certificate, which accept then
	 * compares field by field on its attribute-certificate branch.
	 */
	public static X509CertificateSelector createFrom(IX509AttributeCertificate certificate) {
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setAcceptAttributeCertificates(true);
		selector.setSerialNumber(certificate.getSerialNumber());
		selector.setSubject(certificate.getSubjectX500Principal());
		selector.setIssuer(certificate.getIssuerX500Principal());
		return selector;
	}

	/**
	 * Dispatches on the runtime type so the more specific overload runs; a certificate of neither
	 * kind gets only serial, subject and issuer, and the constructor default leaves attribute
	 * certificates accepted.
	 */
	public static X509CertificateSelector createFrom(IX509Certificate certificate) {
		if (certificate instanceof IX509PublicKeyCertificate) {
			return createFrom((IX509PublicKeyCertificate) certificate);
		}
		if (certificate instanceof IX509AttributeCertificate) {
			return createFrom((IX509AttributeCertificate) certificate);
		}
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setSerialNumber(certificate.getSerialNumber());
		selector.setSubject(certificate.getSubjectX500Principal());
		selector.setIssuer(certificate.getIssuerX500Principal());
		return selector;
	}

	/**
	 * Builds a selector that rejects attribute certificates and also requires the source's usage,
	 * so it finds the same public-key certificate; null input yields null.
	 */
	public static X509CertificateSelector createFrom(IX509PublicKeyCertificate certificate) {
		if (certificate == null) {
			return null;
		}
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setAcceptAttributeCertificates(false);
		selector.setCertificateUsageFilter(
				CertificateUsageFilter.createFromCertificateUsage(certificate.getCertificateUsage()));
		selector.setSerialNumber(certificate.getSerialNumber());
		selector.setSubject(certificate.getSubjectX500Principal());
		selector.setIssuer(certificate.getIssuerX500Principal());
		return selector;
	}

	/**
	 * Creates a selector without a factory, so serialize writes a class attribute instead of a
	 * factory id.
	 */
	public X509CertificateSelector() {
		this((IFactory) null);
	}

	public X509CertificateSelector(IFactory factory) {
		super(factory);
		// An empty JDK selector matches any certificate until criteria are set on it.
		selector = new X509CertSelector();
		acceptAttributeCertificates = true;
	}

	/**
	 * Runs the default constructor first and then swaps in the given JDK selector, so the factory
	 * is null and every other field keeps its default.
	 */
	protected X509CertificateSelector(X509CertSelector selector) {
		this();
		this.selector = selector;
	}

	/**
	 * Public-key certificates must pass the subject check, then the JDK selector on their Java
	 * form, then the usage filter if one is set; a conversion failure counts as no match.
	 * Attribute certificates, when allowed, are checked only on serial number, subject and issuer,
	 * each skipped when unset. Any other certificate is rejected.
	 */
	public boolean accept(IX509Certificate certificate) {
		if (certificate instanceof IX509PublicKeyCertificate) {
			IX509PublicKeyCertificate provider = (IX509PublicKeyCertificate) certificate;
			if (!matchSubject(provider.getSubjectX500Principal())) {
				return false;
			}
			try {
				if (!match(provider.toJavaCertificate())) {
					return false;
				}
				if (getCertificateUsageFilter() == null) {
					return true;
				}
				return getCertificateUsageFilter().accept(certificate);
			} catch (CertificateException e) {
				return false;
			}
		} else if (isAcceptAttributeCertificates() && certificate instanceof IX509AttributeCertificate) {
			IX509AttributeCertificate provider = (IX509AttributeCertificate) certificate;
			// Serial and issuer are read back from the JDK selector but compared here by hand; the
			// JDK selector itself is not consulted on this branch.
			if ((getSerialNumber() != null) && !getSerialNumber().equals(provider.getSerialNumber())) {
				return false;
			}
			if (!matchSubject(provider.getSubjectX500Principal())) {
				return false;
			}
			if (getIssuer() != null) {
				if (!getIssuer().equals(provider.getIssuerX500Principal())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public void addPathToName(int type, byte[] name) throws IOException {
		selector.addPathToName(type, name);
	}

	public void addPathToName(int type, String name) throws IOException {
		selector.addPathToName(type, name);
	}

	public void addSubjectAlternativeName(int type, byte[] name) throws IOException {
		selector.addSubjectAlternativeName(type, name);
	}

	public void addSubjectAlternativeName(int type, String name) throws IOException {
		selector.addSubjectAlternativeName(type, name);
	}

	/**
	 * Copies only the JDK selector, through its own clone, and the attribute-certificate flag;
	 * subject, usage filter, alias and the other settings start at the defaults of the protected
	 * constructor.
	 */
	public Object clone() {
		X509CertificateSelector cloned = new X509CertificateSelector((X509CertSelector) selector.clone());
		cloned.acceptAttributeCertificates = acceptAttributeCertificates;
		return cloned;
	}

	/**
	 * Reads the issuer, subject, serialnumber, usage and alias attributes, skipping absent or
	 * empty ones; an IOException from parsing a name is rethrown as ElementConfigurationException.
	 */
	public void configure(Element element) throws ElementConfigurationException {
		try {
			String attribute;
			attribute = element.attributeValue("issuer");
			if (!StringTools.isEmpty(attribute)) {
				setIssuer(attribute);
			}
			attribute = element.attributeValue("subject");
			if (!StringTools.isEmpty(attribute)) {
				setSubject(attribute);
			}
			attribute = element.attributeValue("serialnumber");
			if (!StringTools.isEmpty(attribute)) {
				setSerialNumber(new BigInteger(attribute));
			}
			attribute = element.attributeValue("usage");
			if (!StringTools.isEmpty(attribute)) {
				setCertificateUsageFilter(CertificateUsageFilter.createFromName(attribute));
			}
			attribute = element.attributeValue("alias");
			if (!StringTools.isEmpty(attribute)) {
				setAlias(attribute);
			}
		} catch (IOException e) {
			throw new ElementConfigurationException(e);
		}
	}

	/**
	 * Equality and hashCode rest on the JDK selector alone, so two selectors that differ only in
	 * subject, usage filter or alias compare equal.
	 */
	public boolean equals(Object other) {
		if (other instanceof X509CertificateSelector) {
			return selector.equals(((X509CertificateSelector) other).selector);
		}
		return false;
	}

	public String getAlias() {
		return alias;
	}

	public byte[] getAuthorityKeyIdentifier() {
		return selector.getAuthorityKeyIdentifier();
	}

	public int getBasicConstraints() {
		return selector.getBasicConstraints();
	}

	public X509Certificate getCertificate() {
		return selector.getCertificate();
	}

	public CertificateUsageFilter getCertificateUsageFilter() {
		return certificateUsageFilter;
	}

	public Date getCertificateValid() {
		return selector.getCertificateValid();
	}

	public Set getExtendedKeyUsage() {
		return selector.getExtendedKeyUsage();
	}

	public X500Principal getIssuer() {
		return selector.getIssuer();
	}

	public byte[] getIssuerAsBytes() throws IOException {
		return selector.getIssuerAsBytes();
	}

	public String getIssuerAsString() {
		return selector.getIssuerAsString();
	}

	public boolean[] getKeyUsage() {
		return selector.getKeyUsage();
	}

	/**
	 * Builds a readable description from the usage name followed by 'with serialnumber 42', 'for
	 * subject ...' and 'issued by ...' for each criterion that is set; without a usage filter, the
	 * name of the 'signature' filter is used.
	 */
	public String getLabel() {
		StringBuilder sb = new StringBuilder();
		if (certificateUsageFilter != null) {
			sb.append(certificateUsageFilter.getName());
		} else {
			sb.append(CertificateUsageFilter.createFromName("signature").getName());
		}
		if (getSerialNumber() != null) {
			sb.append(" with serialnumber ").append(getSerialNumber());
		}
		if (getSubject() != null) {
			sb.append(" for subject ").append(CertificateTools.getCommonNameAndOrganization(getSubject()));
		}
		if (getIssuer() != null) {
			sb.append(" issued by ").append(CertificateTools.getCommonNameAndOrganization(getIssuer()));
		}
		return sb.toString();
	}

	public boolean getMatchAllSubjectAltNames() {
		return selector.getMatchAllSubjectAltNames();
	}

	public byte[] getNameConstraints() {
		return selector.getNameConstraints();
	}

	public Collection getPathToNames() {
		return selector.getPathToNames();
	}

	public Set getPolicy() {
		return selector.getPolicy();
	}

	public Date getPrivateKeyValid() {
		return selector.getPrivateKeyValid();
	}

	public String getSecurityApplication() {
		return securityApplication;
	}

	public BigInteger getSerialNumber() {
		return selector.getSerialNumber();
	}

	public X500Principal getSubject() {
		return subject;
	}

	public Collection getSubjectAlternativeNames() {
		return selector.getSubjectAlternativeNames();
	}

	/**
	 * The encoding comes from the locally kept subject, which the setSubject methods store here
	 * and never pass to the JDK selector.
	 */
	public byte[] getSubjectAsBytes() throws IOException {
		return subject == null ? null : subject.getEncoded();
	}

	public String getSubjectAsString() {
		return subject == null ? null : subject.getName();
	}

	public byte[] getSubjectKeyIdentifier() {
		return selector.getSubjectKeyIdentifier();
	}

	/**
	 * Parses the DER encoding of subject with BouncyCastle once and caches the result; the subject
	 * must be non-null, which matchSubject checks before calling this.
	 */
	protected X509Name getSubjectName() throws IOException {
		if (subjectName == null) {
			subjectName = X509Name.getInstance(ASN1Primitive.fromByteArray(getSubject().getEncoded()));
		}
		return subjectName;
	}

	public PublicKey getSubjectPublicKey() {
		return selector.getSubjectPublicKey();
	}

	public String getSubjectPublicKeyAlgID() {
		return selector.getSubjectPublicKeyAlgID();
	}

	public String getTrustedApplication() {
		return trustedApplication;
	}

	public int hashCode() {
		return selector.hashCode();
	}

	public Boolean hasPrivateKey() {
		return hasPrivateKey;
	}

	public boolean isAcceptAttributeCertificates() {
		return acceptAttributeCertificates;
	}

	public Boolean isTrusted() {
		return trusted;
	}

	/**
	 * Without a usage filter this reports false.
	 */
	public boolean isX509NonRepudiation() {
		if (certificateUsageFilter != null) {
			return certificateUsageFilter.isX509NonRepudiation();
		}
		return false;
	}

	/**
	 * Delegates to the JDK selector, which holds no subject set through setSubject; accept
	 * therefore checks the subject separately, before this call.
	 */
	protected boolean match(Certificate certificate) {
		return selector.match(certificate);
	}

	/**
	 * Matches when no subject is set or the principals are equal. Otherwise, unless strict
	 * matching is on, every attribute type in the selector subject must carry the same values in
	 * the same order in the candidate, and extra types in the candidate are ignored. For example,
	 * CN=Server matches a candidate CN=Server, O=Example, but CN=Server, O=Example does not match
	 * a candidate of just CN=Server. A parse failure counts as no match.
	 */
	protected boolean matchSubject(X500Principal x500Principal) {
		if (getSubject() == null) {
			return true;
		}
		// the fast case
		if (getSubject().equals(x500Principal)) {
			return true;
		}
		if (isSubjectMatchStrict()) {
			return false;
		}
		// the slow case: compare the subject parts one by one using
		// BouncyCastle
		try {
			X509Name onBehalf = X509Name.getInstance(ASN1Primitive.fromByteArray(x500Principal.getEncoded()));
			// every part of the selector subject must be contained in the
			// given name
			Iterator iter = getSubjectName().getOIDs().iterator();
			while (iter.hasNext()) {
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) iter.next();
				Vector selectorValues = getSubjectName().getValues(oid);
				if (selectorValues != null) {
					Vector cmpValues = onBehalf.getValues(oid);
					if (!selectorValues.equals(cmpValues)) {
						return false;
					}
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Writes a factory id when one is set, else the class name, then subject, issuer, serial
	 * number and usage name for those that are set; alias and the key or extension criteria are
	 * not written, so configure restores only these.
	 */
	public void serialize(Element element) throws ElementSerializationException {
		if (getFactory() != null) {
			element.addAttribute("factory", getFactory().getId());
		} else {
			element.addAttribute("class", getClass().getName());
		}
		X500Principal principal;
		principal = getSubject();
		if (principal != null) {
			element.addAttribute("subject", principal.getName());
		}
		principal = getIssuer();
		if (principal != null) {
			element.addAttribute("issuer", principal.getName());
		}
		BigInteger serialnumber = getSerialNumber();
		if (serialnumber != null) {
			element.addAttribute("serialnumber", serialnumber.toString());
		}
		CertificateUsageFilter usage = getCertificateUsageFilter();
		if (usage != null) {
			element.addAttribute("usage", usage.getName());
		}
	}

	public void setAcceptAttributeCertificates(boolean acceptAttributeCertificates) {
		this.acceptAttributeCertificates = acceptAttributeCertificates;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setAuthorityKeyIdentifier(byte[] authorityKeyID) {
		selector.setAuthorityKeyIdentifier(authorityKeyID);
	}

	public void setBasicConstraints(int minMaxPathLen) {
		selector.setBasicConstraints(minMaxPathLen);
	}

	/**
	 * Parses the encoded certificate with CertificateTools and sets it on the JDK selector only
	 * when it is a public-key certificate; any other kind is ignored without error.
	 */
	public void setCertificate(String encodedCert) throws CertificateException {
		IX509Certificate certificate = CertificateTools.createCertificate(encodedCert);
		if (certificate instanceof IX509PublicKeyCertificate) {
			selector.setCertificate(((IX509PublicKeyCertificate) certificate).toJavaCertificate());
		}
	}

	public void setCertificate(X509Certificate cert) {
		selector.setCertificate(cert);
	}

	public void setCertificateUsageFilter(CertificateUsageFilter certificateUsageFilter) {
		this.certificateUsageFilter = certificateUsageFilter;
	}

	public void setCertificateValid(Date certValid) {
		selector.setCertificateValid(certValid);
	}

	public void setExtendedKeyUsage(Set keyPurposeSet) throws IOException {
		selector.setExtendedKeyUsage(keyPurposeSet);
	}

	public void setHasPrivateKey(Boolean hasPrivateKey) {
		this.hasPrivateKey = hasPrivateKey;
	}

	public void setIssuer(byte[] issuerDN) throws IOException {
		selector.setIssuer(issuerDN);
	}

	public void setIssuer(String issuerDN) throws IOException {
		selector.setIssuer(issuerDN);
	}

	public void setIssuer(X500Principal issuer) {
		selector.setIssuer(issuer);
	}

	public void setKeyUsage(boolean[] keyUsage) {
		selector.setKeyUsage(keyUsage);
	}

	public void setMatchAllSubjectAltNames(boolean matchAllNames) {
		selector.setMatchAllSubjectAltNames(matchAllNames);
	}

	public void setNameConstraints(byte[] bytes) throws IOException {
		selector.setNameConstraints(bytes);
	}

	public void setPathToNames(Collection names) throws IOException {
		selector.setPathToNames(names);
	}

	public void setPolicy(Set certPolicySet) throws IOException {
		selector.setPolicy(certPolicySet);
	}

	public void setPrivateKeyValid(Date privateKeyValid) {
		selector.setPrivateKeyValid(privateKeyValid);
	}

	public void setSecurityApplication(String securityApplication) {
		this.securityApplication = securityApplication;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		selector.setSerialNumber(serialNumber);
	}

	public void setSubject(byte[] subjectDN) throws IOException {
		try {
			// Decodes the DER name, and the cached parse is cleared only after decoding succeeds;
			// a bad encoding becomes an IOException carrying the cause.
			subject = subjectDN == null ? null : new X500Principal(subjectDN);
			subjectName = null;
		} catch (IllegalArgumentException e) {
			throw (IOException) new IOException("Invalid name").initCause(e);
		}
	}

	public void setSubject(String subjectDN) throws IOException {
		// Null clears the criterion; a malformed string makes the X500Name constructor throw an
		// IOException, which propagates to the caller.
		if (subjectDN == null) {
			subject = null;
		} else {
			// X500Name accepts any OID in the name
			subject = new X500Name(subjectDN).asX500Principal();
		}
		subjectName = null;
	}

	/**
	 * Stores the principal as given and drops the cached parse.
	 */
	public void setSubject(X500Principal subjectDN) {
		subject = subjectDN;
		subjectName = null;
	}

	public void setSubjectAlternativeNames(Collection names) throws IOException {
		selector.setSubjectAlternativeNames(names);
	}

	public void setSubjectKeyIdentifier(byte[] subjectKeyID) {
		selector.setSubjectKeyIdentifier(subjectKeyID);
	}

	public void setSubjectPublicKey(byte[] key) throws IOException {
		selector.setSubjectPublicKey(key);
	}

	public void setSubjectPublicKey(PublicKey key) {
		selector.setSubjectPublicKey(key);
	}

	public void setSubjectPublicKeyAlgID(String oid) throws IOException {
		selector.setSubjectPublicKeyAlgID(oid);
	}

	public void setTrusted(Boolean trusted) {
		this.trusted = trusted;
	}

	public void setTrustedApplication(String trustedApplication) {
		this.trustedApplication = trustedApplication;
	}

	/**
	 * @return A X509CertSelector that may be used for certificate searching.
	 */
	public X509CertSelector toJavaSelector() {
		// Returns the live JDK selector, so changes to it affect this object; it does not carry
		// the subject or usage criteria kept in this class.
		return selector;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(selector.toString());
		if (certificateUsageFilter != null) {
			sb.append("\nCertificateUsageFilter:");
			sb.append(certificateUsageFilter.toString());
		}
		return sb.toString();
	}


	/**
	 * True if a subject matches only the whole name, not the parts of the selector subject.
	 */
	private boolean subjectMatchStrict;

	public boolean isSubjectMatchStrict() {
		return subjectMatchStrict;
	}

	public void setSubjectMatchStrict(boolean subjectMatchStrict) {
		this.subjectMatchStrict = subjectMatchStrict;
	}

	/**
	 * Stored for callers only; accept does not read it.
	 */
	private Boolean privateKeyAccessible;

	public Boolean isPrivateKeyAccessible() {
		return privateKeyAccessible;
	}

	public void setPrivateKeyAccessible(Boolean privateKeyAccessible) {
		this.privateKeyAccessible = privateKeyAccessible;
	}
}
