package de.obvara.security.certificate.filter;

import java.math.BigInteger;
import java.security.cert.X509CertSelector;

import javax.security.auth.x500.X500Principal;

/**
 * A predefined certificate selector filter.
 * <p>
 * All constraint checks are only performed if the respective values are not
 * <code>null</code>.
 * </p>
 */
public interface IX509CertificateSelector extends IX509CertificateFilter {

	/**
	 * constant for trustedApplication in which a certificate is allowed to
	 * act,e.g. code signing, software publisher<br>
	 * codesigning<br>
	 */
	public static final String TRUSTAPP_CODESIGNING = "codesigning";;
	/**
	 * constant for trustedApplication in which a certificate is allowed to
	 * act,e.g. authentication, smart card, password<br>
	 * authentication<br>
	 */
	public static final String TRUSTAPP_AUTHENTICATION = "authentication";
	/**
	 * constant for trustedApplication in which a certificate is allowed to
	 * act,e.g. digital signature<br>
	 * digitalsignature<br>
	 */
	public static final String TRUSTAPP_DIGITALSIGNATURE = "digitalsignature";
	/**
	 * constant for trustedApplication in which a certificate is allowed to
	 * act,e.g. qualified digital signature<br>
	 * qualifieddigitalsignature<br>
	 */
	public static final String TRUSTAPP_QUALIFIEDDIGITALSIGNATURE = "qualifieddigitalsignature";
	/**
	 * constant for trustedApplication in which a certificate is allowed to
	 * act,e.g. SSL<br>
	 * ssl<br>
	 */
	public static final String TRUSTAPP_SSL = "ssl";
	/**
	 * constant for securityApplication, in which a certificate is to be used,
	 * e.g. authentication, smart card, password<br>
	 * authentication<br>
	 */
	public static final String SECAPP_AUTHENTICATION = "authentication";
	/**
	 * constant for securityApplication, in which a certificate is to be used,
	 * e.g. decryption of a key in envelope<br>
	 * decryption<br>
	 */
	public static final String SECAPP_DECRYPTION = "decryption";
	/**
	 * constant for securityApplication, in which a certificate is to be used,
	 * e.g. encryption of a key in envelope<br>
	 * encryption<br>
	 */
	public static final String SECAPP_ENCRYPTION = "encryption";
	/**
	 * constant for securityApplication, in which a certificate is to be used,
	 * e.g. digital signature<br>
	 * signature<br>
	 */
	public static final String SECAPP_SIGNATURE = "signature";
	/**
	 * constant for securityApplication, in which a certificate is to be used,
	 * e.g. path validation<br>
	 * validation<br>
	 */
	public static final String SECAPP_VALIDATION = "validation";

	/**
	 * @return the appropriate value in the corresponding attribute.
	 */
	public String getAlias();

	/**
	 * @return issuer of the specified certificate
	 */
	public X500Principal getIssuer();

	/**
	 * One of the SECAPP_ constants, or null to leave it unconstrained. SECAPP_AUTHENTICATION and
	 * TRUSTAPP_AUTHENTICATION share the value "authentication".
	 */
	public String getSecurityApplication();

	/**
	 * @return serial number of the specified certificate
	 */
	public BigInteger getSerialNumber();

	/**
	 * The subject to match. Null leaves the subject unconstrained.
	 */
	public X500Principal getSubject();

	/**
	 * @return subject key identifier
	 */
	public byte[] getSubjectKeyIdentifier();

	/**
	 * One of the TRUSTAPP_ constants, or null for no constraint.
	 */
	public String getTrustedApplication();

	/**
	 * @return the private key constraint, <code>null</code> if unconstrained
	 */
	public Boolean hasPrivateKey();

	/**
	 * Boxed so that null means either state. TRUE or FALSE requires a trusted or an untrusted
	 * certificate.
	 */
	public Boolean isTrusted();

	/**
	 * Creates a corresponding standard java cert select.
	 *
	 * @return corresponding cert select
	 */
	public X509CertSelector toJavaSelector();


	/**
	 * @return the constraint that the private key can be used (e.g. its device is present),
	 *         <code>null</code> if unconstrained
	 */
	public Boolean isPrivateKeyAccessible();
}
