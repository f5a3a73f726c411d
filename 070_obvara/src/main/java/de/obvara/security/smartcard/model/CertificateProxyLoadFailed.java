/*
 * Stands in for a certificate that could not be loaded, carrying the load failure instead of
 * certificate data. Most X.509 getters return null, zero, false or an empty string. The methods
 * declared to throw a certificate exception rethrow the stored failure through one of three
 * helpers. Free-form attributes live in a private map and work as on any other certificate.
 * getSubjectLabel returns the failure's message, so lists that show subject labels display why
 * loading failed.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.extension.IX509Extension;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Lightweight representation of the desired X509Certificate
 * instance . Only use in the case that a better implementation is not available
 * to address certificate errors.
 */
public class CertificateProxyLoadFailed implements IX509PublicKeyCertificate, IX509AttributeCertificate {

	/**
	 * Only held for callers through the getter and setter; nothing in this class reads it.
	 */
	private ICertificateProvider certificateProvider;

	/**
	 * The load failure this proxy reports. Every exception helper and getSubjectLabel dereference
	 * it, so it must not be null.
	 */
	private Exception exception;

	/**
	 * Raw HashMap behind the attribute methods, so a null key is accepted and set and remove
	 * return the previous value or null.
	 */
	private Map attributes;

	public CertificateProxyLoadFailed(Exception e) {
		super();
		this.attributes = new HashMap();
		this.exception = e;
	}

	public String getAlias() {
		return null;
	}

	public Object getAttribute(Object key) {
		return this.attributes.get(key);
	}

	@Override
	public IX509Attribute[] getX509Attributes() {
		return null;
	}

	@Override
	public IX509Attribute getX509Attribute(String name) {
		return null;
	}

	@Override
	public IX509Extension[] getX509Extensions() {
		return null;
	}

	@Override
	public IX509Extension getX509Extension(String identifier) {
		return null;
	}

	public Object removeAttribute(Object key) {
		return this.attributes.remove(key);
	}

	public Object setAttribute(Object key, Object value) {
		return this.attributes.put(key, value);
	}

	@Override
	public int getBasicConstraints() {
		// Zero here, unlike the -1 that java.security.cert.X509Certificate uses for a non-CA
		// certificate.
		return 0;
	}

	@Override
	public byte[] getCertificateInfo() throws CertificateEncodingException {
		// Certificate info cannot be produced without the parsed certificate, so this rethrows the
		// load failure as an encoding exception.
		throw getCertificateEncodingException();
	}

	/**
	 * Checks only the failure's cause, not the failure itself. If the cause is already a
	 * CertificateEncodingException it is returned unchanged so the caller sees the first error;
	 * otherwise the whole failure is wrapped in a new one.
	 */
	private CertificateEncodingException getCertificateEncodingException() {
		if (exception.getCause() instanceof CertificateEncodingException) {
			return (CertificateEncodingException) exception.getCause();
		}
		return new CertificateEncodingException(exception);
	}

	/**
	 * Matches any CertificateException subclass, so a cause that is a CertificateParsingException
	 * or CertificateEncodingException is returned unchanged. For example, a RuntimeException
	 * caused by a CertificateParsingException makes toJavaCertificate rethrow that parsing
	 * exception, while getEncoded wraps the RuntimeException in a new
	 * CertificateEncodingException.
	 */
	private CertificateException getCertificateException() {
		if (exception.getCause() instanceof CertificateException) {
			return (CertificateException) exception.getCause();
		}
		return new CertificateException(exception);
	}

	private CertificateParsingException getCertificateParsingException() {
		if (exception.getCause() instanceof CertificateParsingException) {
			return (CertificateParsingException) exception.getCause();
		}
		return new CertificateParsingException(exception);
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	public CertificateUsage getCertificateUsage() {
		// Usage is unknown because no key usage data was read.
		return CertificateUsage.UNKNOWN;
	}

	@Override
	public Set getCriticalExtensionOIDs() {
		return null;
	}

	/**
	 * Encoding is not supported with this X509Certificate representation.
	 * 
	 * An {@link CertificateEncodingException} is thrown.
	 * 
	 * @throws CertificateEncodingException
	 */
	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		throw getCertificateEncodingException();
	}

	/**
	 * @return The error of the target certificate to be returned.
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * Extended Key usage is not supported with this X509Certificate representation.
	 * 
	 * An {@link CertificateParsingException} is thrown.
	 * 
	 * @throws CertificateParsingException
	 */
	@Override
	public List getExtendedKeyUsage() throws CertificateParsingException {
		throw getCertificateParsingException();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return null;
	}

	@Override
	public IX509CertificateReference getIssuer() {
		return null;
	}

	/**
	 * Issuer alternative names are not supported with this X509Certificate
	 * 
	 * An {@link CertificateParsingException} is thrown.
	 * 
	 * @throws CertificateParsingException
	 */
	@Override
	public Collection getIssuerAlternativeNames() throws CertificateParsingException {
		throw getCertificateParsingException();
	}

	public String getIssuerLabel(String locale) {
		return "";
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return null;
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return null;
	}

	@Override
	public int getKeyBitSize() {
		return 0;
	}

	@Override
	public boolean[] getKeyUsage() {
		return null;
	}

	@Override
	public Set getNonCriticalExtensionOIDs() {
		return null;
	}

	@Override
	public Date getNotAfter() {
		return null;
	}

	@Override
	public Date getNotBefore() {
		return null;
	}

	@Override
	public PublicKey getPublicKey() {
		return null;
	}

	@Override
	public BigInteger getSerialNumber() {
		return null;
	}

	@Override
	public String getSigAlgName() {
		return "";
	}

	@Override
	public String getSigAlgOID() {
		return "";
	}

	@Override
	public byte[] getSigAlgParams() {
		return null;
	}

	@Override
	public byte[] getSignature() {
		return null;
	}

	@Override
	public IX509CertificateReference getSubject() {
		return null;
	}

	@Override
	public Collection getSubjectAlternativeNames() throws CertificateParsingException {
		throw getCertificateParsingException();
	}

	/**
	 * The locale is ignored. The failure's localized message takes the place of a subject name.
	 */
	public String getSubjectLabel(String locale) {
		return exception.getLocalizedMessage();
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		return null;
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return null;
	}

	@Override
	public String getType() {
		// Reports the public key certificate type, although this class implements the attribute
		// certificate interface as well.
		return "PublicKeyCertificate";
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return false;
	}

	@Override
	public boolean match(IX509PublicKeyCertificate other) {
		// Never matches, so a failed load cannot be mistaken for a real certificate.
		return false;
	}

	public void setCertificateProvider(ICertificateProvider provider) {
		this.certificateProvider = provider;
	}

	/**
	 * No Java certificate is available. An {@link CertificateException} is
	 * thrown.
	 */
	@Override
	public X509Certificate toJavaCertificate() throws CertificateException {
		// The load failure is rethrown as a CertificateException, or as its cause when that cause
		// is already one.
		throw getCertificateException();
	}
}
