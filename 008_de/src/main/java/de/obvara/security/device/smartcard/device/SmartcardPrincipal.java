/*
 * Wraps an X.509 certificate found on a smartcard device as a principal, keyed by the
 * certificate's serial number string. The certificate is stored through
 * setX509PublicKeyCertificate at construction, and the card-specific certificate is also kept when
 * one is given. getValue exposes certificate attributes by string field name. supportsApplication
 * asks the card product whether it can sign, authenticate or decrypt with the card holder
 * certificate. Creating the issuer is delegated to the owning SmartcardDevice, and the key-owner
 * flag stays false until the protected setKeyOwner changes it.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.FieldNotFoundException;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class SmartcardPrincipal extends CommonX509Principal {

	/**
	 * Unlike the single-flag names below, this name makes getValue return the whole key usage
	 * boolean array.
	 */
	public static final String FIELD_KEY_USAGE = "keyUsage";

	public static final String FIELD_NOT_AFTER = "notAfter";
	public static final String FIELD_NOT_BEFORE = "notBefore";
	public static final String FIELD_SUBJECT = "subject";
	public static final String FIELD_ISSUER = "issuer";
	public static final String FIELD_LABEL = "label";
	public static final String FIELD_SERIALNUMBER = "serialnumber";
	public static final String FIELD_VERSION = "version";
	public static final String FIELD_CERTIFICATE = "certificate";
	/**
	 * Each raw keyUsage name maps to a fixed index of getKeyUsage(), from digitalSignature at 0 up
	 * to decipherOnly at 8.
	 */
	public static final String FIELD_KEY_USAGE_DECIPHER_ONLY = "keyUsageDecipherOnly";
	public static final String FIELD_KEY_USAGE_ENCIPHER_ONLY = "keyUsageEncipherOnly";
	public static final String FIELD_KEY_USAGE_CRL_SIGN = "keyUsageCRLSign";
	public static final String FIELD_KEY_USAGE_KEY_CERT_SIGN = "keyUsageKeyCertSign";
	public static final String FIELD_KEY_USAGE_KEY_AGREEMENT = "keyUsageKeyAgreement";
	public static final String FIELD_KEY_USAGE_DATA_ENCIPHERMENT = "keyUsageDataEncipherment";
	public static final String FIELD_KEY_USAGE_KEY_ENCIPHERMENT = "keyUsageKeyEncipherment";
	public static final String FIELD_KEY_USAGE_NON_REPUDIATION = "keyUsageNonRepudiation";
	public static final String FIELD_KEY_USAGE_DIGITAL_SIGNATURE = "keyUsageDigitalSignature";
	/**
	 * The derived names are answered from getCertificateUsage() rather than from single key usage
	 * bits.
	 */
	public static final String FIELD_DERIVED_KEY_USAGE_ADVANCED_SIGNATURE = "derivedKeyUsageAdvancedSignature";
	public static final String FIELD_DERIVED_KEY_USAGE_QUALIFIED_SIGNATURE = "derivedKeyUsageQualifiedSignature";
	public static final String FIELD_DERIVED_KEY_USAGE_SIGNATURE = "derivedKeyUsageSignature";
	public static final String FIELD_KEY_OWNER = "keyOwner";

	private boolean keyOwner = false;
	/**
	 * Null when the principal was built from a plain IX509PublicKeyCertificate; getCardProduct
	 * then returns null and supportsApplication returns false.
	 */
	private final ICardPublicKeyCertificate cardCertificate;

	protected SmartcardPrincipal(IDevice device, ICardPublicKeyCertificate cardCertificate) {
		// The serial number string becomes the principal's identifier in the superclass; a null
		// certificate fails here with a NullPointerException.
		super(device, cardCertificate.getSerialNumber().toString());
		// Checked only when assertions are enabled; getDevice casts to SmartcardDevice regardless,
		// so another device type fails there with a ClassCastException.
		assert device instanceof SmartcardDevice;
		setX509PublicKeyCertificate(cardCertificate);
		this.cardCertificate = cardCertificate;
	}

	protected SmartcardPrincipal(IDevice device, IX509PublicKeyCertificate certificate) {
		super(device, certificate.getSerialNumber().toString());
		assert device instanceof SmartcardDevice;
		setX509PublicKeyCertificate(certificate);
		this.cardCertificate = null;
	}

	/**
	 * The certificate is supplied by the constructors, so nothing is built here.
	 */
	protected IX509PublicKeyCertificate createCertificate() {
		return null;
	}

	protected CommonX509Principal createIssuer() {
		// The device decides how the issuer principal is found, given this principal.
		return getDevice().createIssuer(this);
	}

	public ICardPublicKeyCertificate getCardCertificate() {
		return cardCertificate;
	}

	protected ICardProduct getCardProduct() {
		if (cardCertificate == null) {
			return null;
		} else {
			return cardCertificate.getCardProduct();
		}
	}

	@Override
	public SmartcardDevice getDevice() {
		return (SmartcardDevice) super.getDevice();
	}

	/**
	 * Returns null when the conversion throws CertificateException, so callers must check for
	 * null.
	 */
	public X509Certificate getJavaCertificate() {
		try {
			return getX509PublicKeyCertificate().toJavaCertificate();
		} catch (CertificateException e) {
			return null;
		}
	}

	/**
	 * Compares the name against each known field in turn, and the first match decides the value.
	 * For example, "keyUsageNonRepudiation" returns element 1 of getKeyUsage(). A name with no
	 * match throws FieldNotFoundException.
	 */
	public Object getValue(String fieldName) throws FieldException {
		if (FIELD_KEY_OWNER.equals(fieldName)) {
			return isKeyOwner();
		} else if (FIELD_DERIVED_KEY_USAGE_SIGNATURE.equals(fieldName)) {
			return getX509PublicKeyCertificate().getCertificateUsage().isSignature();
		} else if(FIELD_DERIVED_KEY_USAGE_QUALIFIED_SIGNATURE.equals(fieldName)) {
			return getX509PublicKeyCertificate().getCertificateUsage().isSignatureWithNonRepudiation();
		} else if(FIELD_DERIVED_KEY_USAGE_ADVANCED_SIGNATURE.equals(fieldName)) {
			return getX509PublicKeyCertificate().getCertificateUsage().isSignatureWithoutNonRepudiation();
		} else if(FIELD_KEY_USAGE_DIGITAL_SIGNATURE.equals(fieldName)) {
			return getX509PublicKeyCertificate().getKeyUsage()[0];
		} else if(FIELD_KEY_USAGE_NON_REPUDIATION.equals(fieldName)) {
			return getX509PublicKeyCertificate().getKeyUsage()[1];
		} else if(FIELD_KEY_USAGE_KEY_ENCIPHERMENT.equals(fieldName)) {
			return getX509PublicKeyCertificate().getKeyUsage()[2];
		} else if(FIELD_KEY_USAGE_DATA_ENCIPHERMENT.equals(fieldName)) {
			return getX509PublicKeyCertificate().getKeyUsage()[3];
		} else if(FIELD_KEY_USAGE_KEY_AGREEMENT.equals(fieldName)) {
			return getX509PublicKeyCertificate().getKeyUsage()[4];
		} else if(FIELD_KEY_USAGE_KEY_CERT_SIGN.equals(fieldName)) {
			return getX509PublicKeyCertificate().getKeyUsage()[5];
		} else if ("keyUsageCRLSign".equals(fieldName)) {
			return getX509PublicKeyCertificate().getKeyUsage()[6];
		} else if ("keyUsageEncipherOnly".equals(fieldName)) {
			return getX509PublicKeyCertificate().getKeyUsage()[7];
		} else if ("keyUsageDecipherOnly".equals(fieldName)) {
			return getX509PublicKeyCertificate().getKeyUsage()[8];
		} else if (FIELD_CERTIFICATE.equals(fieldName)) {
			return getX509PublicKeyCertificate();
		} else if (FIELD_VERSION.equals(fieldName)) {
			return getX509PublicKeyCertificate().getVersion();
		} else if (FIELD_SERIALNUMBER.equals(fieldName)) {
			return getX509PublicKeyCertificate().getSerialNumber();
		} else if (FIELD_LABEL.equals(fieldName)) {
			// The label comes from CertificateTools and is not read from a certificate field
			// directly.
			return CertificateTools.getSubjectLabel(getX509PublicKeyCertificate());
		} else if (FIELD_ISSUER.equals(fieldName)) {
			return getX509PublicKeyCertificate().getIssuerX500Principal().getName();
		} else if (FIELD_SUBJECT.equals(fieldName)) {
			return getX509PublicKeyCertificate().getSubjectX500Principal().getName();
		} else if (FIELD_NOT_BEFORE.equals(fieldName)) {
			return getX509PublicKeyCertificate().getNotBefore();
		} else if (FIELD_NOT_AFTER.equals(fieldName)) {
			return getX509PublicKeyCertificate().getNotAfter();
		} else if (FIELD_KEY_USAGE.equals(fieldName)) {
			return getX509PublicKeyCertificate().getKeyUsage();
		}
		// Reached for null as well, because each comparison calls equals on a non-null string, and
		// equals returns false for a null argument.
		throw new FieldNotFoundException(getClass(), fieldName);
	}

	public boolean isKeyOwner() {
		return keyOwner;
	}

	@Override
	protected void setIssuer(CommonX509Principal issuer) {
		super.setIssuer(issuer);
	}

	protected void setKeyOwner(boolean keyOwner) {
		this.keyOwner = keyOwner;
	}

	/**
	 * No field can be written here: the arguments are ignored and null is returned for every name.
	 */
	public Object setValue(String fieldName, Object value) throws FieldException {
		return null;
	}

	/**
	 * Maps "Signature", "Authentication" and "Encryption" to the sign, authenticate and decrypt
	 * application interfaces, and lets the card product decide. Any other name returns false.
	 */
	public boolean supportsApplication(String applicationName) {
		// Also covers a null card certificate, because instanceof is false for null.
		if (!(getCardCertificate() instanceof ICardHolderCertificate)) {
			return false;
		}
		// Past the check the card certificate is non-null, so the product is read from it.
		ICardProduct product = getCardProduct();
		if ("Signature".equals(applicationName)) {
			return product.supportsCardHolderCertificate(ISignApplication.class,
					(ICardHolderCertificate) getCardCertificate());
		} else if ("Authentication".equals(applicationName)) {
			return product.supportsCardHolderCertificate(IAuthenticateApplication.class,
					(ICardHolderCertificate) getCardCertificate());
		} else if ("Encryption".equals(applicationName)) {
			// Encryption support is judged by the decrypt application, since the card holds only
			// the private key side.
			return product.supportsCardHolderCertificate(IDecryptApplication.class,
					(ICardHolderCertificate) getCardCertificate());
		}
		return false;
	}

}
