package de.obvara.security.device.smartcard.device;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.FieldNotFoundException;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * A smart card principal acting as a facade for a certain private/publich key
 * pair (represented by a certificate) on a smart card.
 * <p>
 * A SmartcardPrincipal does not provide direct access to the key.
 */
public class SmartcardPrincipal extends CommonX509Principal {
	// keyUsage_t
	public static final String FIELD_KEY_USAGE = "keyUsage"; //$NON-NLS-1$

	// Date
	public static final String FIELD_NOT_AFTER = "notAfter"; //$NON-NLS-1$

	// Date
	public static final String FIELD_NOT_BEFORE = "notBefore"; //$NON-NLS-1$

	// String
	public static final String FIELD_SUBJECT = "subject"; //$NON-NLS-1$

	// String
	public static final String FIELD_ISSUER = "issuer"; //$NON-NLS-1$

	// String
	public static final String FIELD_LABEL = "label"; //$NON-NLS-1$

	// BigInteger
	public static final String FIELD_SERIALNUMBER = "serialnumber"; //$NON-NLS-1$

	// int
	public static final String FIELD_VERSION = "version"; //$NON-NLS-1$

	// IX509PublicKeyCertificate
	public static final String FIELD_CERTIFICATE = "certificate"; //$NON-NLS-1$

	// keyUsage
	public static final String FIELD_KEY_USAGE_DECIPHER_ONLY = "keyUsageDecipherOnly"; //$NON-NLS-1$

	// keyUsage
	public static final String FIELD_KEY_USAGE_ENCIPHER_ONLY = "keyUsageEncipherOnly"; //$NON-NLS-1$

	// keyUsage
	public static final String FIELD_KEY_USAGE_CRL_SIGN = "keyUsageCRLSign"; //$NON-NLS-1$

	// keyUsage
	public static final String FIELD_KEY_USAGE_KEY_CERT_SIGN = "keyUsageKeyCertSign"; //$NON-NLS-1$

	// keyUsage
	public static final String FIELD_KEY_USAGE_KEY_AGREEMENT = "keyUsageKeyAgreement"; //$NON-NLS-1$

	// keyUsage
	public static final String FIELD_KEY_USAGE_DATA_ENCIPHERMENT = "keyUsageDataEncipherment"; //$NON-NLS-1$

	// keyUsage
	public static final String FIELD_KEY_USAGE_KEY_ENCIPHERMENT = "keyUsageKeyEncipherment"; //$NON-NLS-1$

	// keyUsage
	public static final String FIELD_KEY_USAGE_NON_REPUDIATION = "keyUsageNonRepudiation"; //$NON-NLS-1$

	// keyUsage
	public static final String FIELD_KEY_USAGE_DIGITAL_SIGNATURE = "keyUsageDigitalSignature"; //$NON-NLS-1$

	// keyUsage
	public static final String FIELD_DERIVED_KEY_USAGE_ADVANCED_SIGNATURE = "derivedKeyUsageAdvancedSignature"; //$NON-NLS-1$

	// keyUsage
	public static final String FIELD_DERIVED_KEY_USAGE_QUALIFIED_SIGNATURE = "derivedKeyUsageQualifiedSignature"; //$NON-NLS-1$

	// keyUsage
	public static final String FIELD_DERIVED_KEY_USAGE_SIGNATURE = "derivedKeyUsageSignature"; //$NON-NLS-1$

	// boolean
	public static final String FIELD_KEY_OWNER = "keyOwner"; //$NON-NLS-1$

	/**
	 * Value comes from DeviceTools.getPath for this principal.
	 */
	public static final String FIELD_PATH = "path"; //$NON-NLS-1$

	// String
	public static final String FIELD_ID = "id"; //$NON-NLS-1$

	/**
	 * The certificate is fixed for the principal's lifetime; the device creates at most one
	 * principal per certificate.
	 */
	private final IX509PublicKeyCertificate certificate;

	private boolean keyOwner = false;

	protected SmartcardPrincipal(IDevice device,
			IX509PublicKeyCertificate certificate) {
		// The id is the decimal serial number. The issuer starts as null and is built later
		// through createIssuer.
		super(device, null, certificate.getSerialNumber().toString());
		this.certificate = certificate;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.obvara.security.device.common.CommonX509Principal#createIssuer()
	 */
	@Override
    protected CommonX509Principal createIssuer() {
		// The device builds the whole chain at once and links each principal to its issuer.
		return ((SmartcardDevice) getDevice()).createIssuer(this);
	}

	/**
	 * @return Returns the certificate.
	 */
	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	/**
	 * The java representation of the underlying certificate. If there is no
	 * java couterpart, return <code>null</code>.
	 *
	 * @return The java representation of the underlying certificate. If there is
	 *         no java couterpart, return <code>null</code>.
	 */
	public X509Certificate getJavaCertificate() {
		try {
			// A certificate without a Java representation yields null instead of an exception.
			return certificate.toJavaCertificate();
		} catch (CertificateException ex) {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.obvara.tools.reflect.IValueAccess#getValue(java.lang.String)
	 */
	@Override
    public Object getValue(String qualifier) throws FieldException {
		if (FIELD_ID.equals(qualifier)) {
			return getId();
		} else if (FIELD_PATH.equals(qualifier)) {
			return DeviceTools.getPath(this);
		} else if (FIELD_KEY_OWNER.equals(qualifier)) {
			return Boolean.valueOf(isKeyOwner());
		} else if (FIELD_DERIVED_KEY_USAGE_SIGNATURE.equals(qualifier)) {
			// The derived usages are computed by the certificate's usage object and returned as
			// Boolean.
			return Boolean.valueOf(getCertificate().getCertificateUsage()
					.isSignature());
		} else if (FIELD_DERIVED_KEY_USAGE_QUALIFIED_SIGNATURE
				.equals(qualifier)) {
			return Boolean.valueOf(getCertificate().getCertificateUsage()
					.isSignatureWithNonRepudiation());
		} else if (FIELD_DERIVED_KEY_USAGE_ADVANCED_SIGNATURE.equals(qualifier)) {
			return Boolean.valueOf(getCertificate().getCertificateUsage()
					.isSignatureWithoutNonRepudiation());
		} else if (FIELD_KEY_USAGE_DIGITAL_SIGNATURE.equals(qualifier)) {
			// Indices follow the bit order of the X.509 key usage extension, from digitalSignature
			// at 0 to decipherOnly at 8.
			return getCertificate().getKeyUsage()[0];
		} else if (FIELD_KEY_USAGE_NON_REPUDIATION.equals(qualifier)) {
			return getCertificate().getKeyUsage()[1];
		} else if (FIELD_KEY_USAGE_KEY_ENCIPHERMENT.equals(qualifier)) {
			return getCertificate().getKeyUsage()[2];
		} else if (FIELD_KEY_USAGE_DATA_ENCIPHERMENT.equals(qualifier)) {
			return getCertificate().getKeyUsage()[3];
		} else if (FIELD_KEY_USAGE_KEY_AGREEMENT.equals(qualifier)) {
			return getCertificate().getKeyUsage()[4];
		} else if (FIELD_KEY_USAGE_KEY_CERT_SIGN.equals(qualifier)) {
			return getCertificate().getKeyUsage()[5];
		} else if (FIELD_KEY_USAGE_CRL_SIGN.equals(qualifier)) {
			return getCertificate().getKeyUsage()[6];
		} else if (FIELD_KEY_USAGE_ENCIPHER_ONLY.equals(qualifier)) {
			return getCertificate().getKeyUsage()[7];
		} else if (FIELD_KEY_USAGE_DECIPHER_ONLY.equals(qualifier)) {
			return getCertificate().getKeyUsage()[8];
		} else {
			if (FIELD_CERTIFICATE.equals(qualifier)) {
				return getCertificate();
			} else if (FIELD_VERSION.equals(qualifier)) {
				return Integer.valueOf(getCertificate().getVersion());
			} else if (FIELD_SERIALNUMBER.equals(qualifier)) {
				return getCertificate().getSerialNumber();
			} else if (FIELD_LABEL.equals(qualifier)) {
				return CertificateTools.getSubjectLabel(getCertificate());
			} else if (FIELD_ISSUER.equals(qualifier)) {
				return getCertificate().getIssuerX500Principal().getName();
			} else if (FIELD_SUBJECT.equals(qualifier)) {
				return getCertificate().getSubjectX500Principal().getName();
			} else if (FIELD_NOT_BEFORE.equals(qualifier)) {
				return getCertificate().getNotBefore();
			} else if (FIELD_NOT_AFTER.equals(qualifier)) {
				return getCertificate().getNotAfter();
			} else if (FIELD_KEY_USAGE.equals(qualifier)) {
				return getCertificate().getKeyUsage();
			}
			// An unknown or null qualifier never matches a field name and ends here.
			throw new FieldNotFoundException(qualifier);
		}
	}

	/**
	 * The keyOwner property is <code>true</code> if the principal is an owner
	 * of a private key.
	 *
	 * @return The keyOwner property is <code>true</code> if the principal is an
	 *         owner of a private key.
	 */
	public boolean isKeyOwner() {
		return keyOwner;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.device.common.CommonX509Principal#setIssuer(de.obvara
	 * .security.device.common.CommonX509Principal)
	 */
	@Override
    protected void setIssuer(CommonX509Principal issuer) {
		super.setIssuer(issuer);
	}

	/**
	 * Set once by the device when the principal is created: true for card-holder certificates,
	 * false for other public key certificates.
	 */
	protected void setKeyOwner(boolean keyOwner) {
		this.keyOwner = keyOwner;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.obvara.tools.reflect.IValueAccess#setValue(java.lang.String,
	 * java.lang.Object)
	 */
	@Override
    public Object setValue(String qualifier, Object valueNew)
			throws FieldException {
		return null;
	}
}
