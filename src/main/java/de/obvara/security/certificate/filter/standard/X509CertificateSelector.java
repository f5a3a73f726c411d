package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;
import de.obvara.security.privatekey.IPrivateKeyProvider;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509CertSelector;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;

/**
 * Selects certificates by subject, issuer, serial number, subject key identifier, private key and
 * trust; unset criteria match everything. Attribute certificates are accepted only if asked for
 * (then by subject, issuer and serial number). The trusted and security application are kept for
 * the caller, they select nothing here.
 */
public class X509CertificateSelector implements IX509CertificateSelector {

	/**
	 * The selector for exactly this certificate (issuer and serial number).
	 */
	public static X509CertificateSelector createFrom(IX509Certificate certificate) {
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setAcceptAttributeCertificates(certificate instanceof IX509AttributeCertificate);
		selector.setIssuer(certificate.getIssuerX500Principal());
		selector.setSerialNumber(certificate.getSerialNumber());
		return selector;
	}

	private boolean acceptAttributeCertificates = true;

	private String alias;

	private Boolean hasPrivateKey;

	private X500Principal issuer;

	private String securityApplication;

	private BigInteger serialNumber;

	private X500Principal subject;

	private byte[] subjectKeyIdentifier;

	private Boolean trusted;

	private String trustedApplication;

	public X509CertificateSelector() {
		super();
	}

	@Override
	public boolean accept(IX509Certificate certificate) {
		if (certificate == null) {
			return false;
		}
		if (certificate instanceof IX509AttributeCertificate && !isAcceptAttributeCertificates()) {
			return false;
		}
		if (subject != null && !subject.equals(certificate.getSubjectX500Principal())) {
			return false;
		}
		if (issuer != null && !issuer.equals(certificate.getIssuerX500Principal())) {
			return false;
		}
		if (serialNumber != null && !serialNumber.equals(certificate.getSerialNumber())) {
			return false;
		}
		if (subjectKeyIdentifier != null && !Arrays.equals(subjectKeyIdentifier, getSubjectKeyIdentifier(certificate))) {
			return false;
		}
		if (hasPrivateKey != null && hasPrivateKey.booleanValue() != hasPrivateKey(certificate)) {
			return false;
		}
		if (trusted != null && trusted.booleanValue() != TrustedCertificateProvider.get().containsCertificate(certificate)) {
			return false;
		}
		return true;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public X500Principal getIssuer() {
		return issuer;
	}

	@Override
	public String getSecurityApplication() {
		return securityApplication;
	}

	@Override
	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	@Override
	public X500Principal getSubject() {
		return subject;
	}

	@Override
	public byte[] getSubjectKeyIdentifier() {
		return subjectKeyIdentifier;
	}

	/**
	 * The key identifier of the certificate's subject key identifier extension; null if none.
	 */
	protected byte[] getSubjectKeyIdentifier(IX509Certificate certificate) {
		byte[] value = certificate.getExtensionValue("2.5.29.14"); //$NON-NLS-1$
		if (value == null) {
			return null;
		}
		try {
			return ASN1OctetString.getInstance(ASN1OctetString.getInstance(value).getOctets()).getOctets();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public String getTrustedApplication() {
		return trustedApplication;
	}

	@Override
	public Boolean hasPrivateKey() {
		return hasPrivateKey;
	}

	/**
	 * True if the certificate comes with a provider of its private key.
	 */
	protected boolean hasPrivateKey(IX509Certificate certificate) {
		Object provider = certificate.getAttribute(IPrivateKeyProvider.class);
		return certificate instanceof IX509PublicKeyCertificate && provider instanceof IPrivateKeyProvider
				&& ((IPrivateKeyProvider) provider).hasPrivateKey((IX509PublicKeyCertificate) certificate);
	}

	public boolean isAcceptAttributeCertificates() {
		return acceptAttributeCertificates;
	}

	@Override
	public Boolean isTrusted() {
		return trusted;
	}

	@Override
	public boolean isX509NonRepudiation() {
		return false;
	}

	public void setAcceptAttributeCertificates(boolean acceptAttributeCertificates) {
		this.acceptAttributeCertificates = acceptAttributeCertificates;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setHasPrivateKey(Boolean hasPrivateKey) {
		this.hasPrivateKey = hasPrivateKey;
	}

	public void setIssuer(X500Principal issuer) {
		this.issuer = issuer;
	}

	public void setSecurityApplication(String securityApplication) {
		this.securityApplication = securityApplication;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSubject(X500Principal subject) {
		this.subject = subject;
	}

	public void setSubjectKeyIdentifier(byte[] subjectKeyIdentifier) {
		this.subjectKeyIdentifier = subjectKeyIdentifier;
	}

	public void setTrusted(Boolean trusted) {
		this.trusted = trusted;
	}

	public void setTrustedApplication(String trustedApplication) {
		this.trustedApplication = trustedApplication;
	}

	/**
	 * The JCA selector of the subject, issuer, serial number and subject key identifier.
	 */
	@Override
	public X509CertSelector toJavaSelector() {
		X509CertSelector result = new X509CertSelector();
		result.setSubject(subject);
		result.setIssuer(issuer);
		result.setSerialNumber(serialNumber);
		if (subjectKeyIdentifier != null) {
			try {
				// the JCA selector wants the identifier as DER OCTET STRING
				result.setSubjectKeyIdentifier(new DEROctetString(subjectKeyIdentifier).getEncoded());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return "X509CertificateSelector [subject=" + subject + ", issuer=" + issuer + ", serial=" + serialNumber + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
