/*
 * Decides whether a certificate's key usage bits meet a wanted profile, and maps that profile to
 * and from short usage names. Each usage has a wanted value and a separate flag saying whether it
 * is tested: the setX509 setters set both, while the setCheck setters only switch the test. The
 * static factories build a profile from a certificate's usage or from a name. accept tests
 * certificates against that profile, and getName and toString describe it. Certificates that are
 * not public key certificates are tested with no usage at all.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

public class CertificateUsageFilter implements IX509CertificateFilter {

	/**
	 * Copies only the bits set in usage, so each set bit becomes a tested requirement and clear
	 * bits stay untested. Example: a usage with digitalSignature and nonRepudiation gives a filter
	 * that demands a signature bit and an exact nonRepudiation match, and ignores encipherment.
	 */
	public static CertificateUsageFilter createFromCertificateUsage(CertificateUsage usage) {
		CertificateUsageFilter filter = new CertificateUsageFilter();
		if (usage.isX509CRLSign()) {
			filter.setX509CRLSign(true);
		}
		if (usage.isX509DataEncipherment()) {
			filter.setX509DataEncipherment(true);
		}
		if (usage.isX509DecipherOnly()) {
			filter.setX509DecipherOnly(true);
		}
		if (usage.isX509DigitalSignature()) {
			filter.setX509DigitalSignature(true);
		}
		if (usage.isX509EncipherOnly()) {
			filter.setX509EncipherOnly(true);
		}
		if (usage.isX509KeyAgreement()) {
			filter.setX509KeyAgreement(true);
		}
		if (usage.isX509KeyCertSign()) {
			filter.setX509KeyCertSign(true);
		}
		if (usage.isX509KeyEncipherment()) {
			filter.setX509KeyEncipherment(true);
		}
		if (usage.isX509NonRepudiation()) {
			filter.setX509NonRepudiation(true);
		}
		return filter;
	}

	/**
	 * An unrecognised or null name leaves every test off, so the filter accepts any certificate.
	 * The three qualified and non-repudiation names share one profile.
	 */
	public static CertificateUsageFilter createFromName(String name) {
		CertificateUsageFilter filter = new CertificateUsageFilter();
		if ("authentication_and_encryption".equals(name)) {
			filter.setX509DigitalSignature(true);
			filter.setX509KeyEncipherment(true);
		} else if ("encryption".equals(name)) {
			// Encryption requires both encipherment bits.
			filter.setX509KeyEncipherment(true);
			filter.setX509DataEncipherment(true);
		} else if ("signature".equals(name)) {
			filter.setX509DigitalSignature(true);
		} else if ("signature_with_nonrepudiation".equals(name)
				|| "qualified_signature".equals(name)
				|| "signature_qualified".equals(name)) {
			filter.setX509DigitalSignature(true);
			filter.setX509NonRepudiation(true);
		} else if ("signature_without_nonrepudiation".equals(name)) {
			filter.setX509DigitalSignature(true);
			// Setting false still switches the test on, so certificates carrying the
			// non-repudiation bit are rejected.
			filter.setX509NonRepudiation(false);
		}
		return filter;
	}

	/**
	 * Wanted values, each counted only when the matching check flag below is on.
	 */
	private boolean x509CRLSign;

	private boolean x509DataEncipherment;

	private boolean x509DecipherOnly;

	private boolean x509DigitalSignature;

	private boolean x509EncipherOnly;

	private boolean x509KeyAgreement;

	private boolean x509KeyCertSign;

	private boolean x509KeyEncipherment;

	private boolean x509NonRepudiation;

	/**
	 * Check flags, all off at first, so a new filter accepts every certificate.
	 */
	private boolean checkCRLSign = false;

	private boolean checkDataEncipherment = false;

	private boolean checkDecipherOnly = false;

	private boolean checkDigitalSignature = false;

	private boolean checkEncipherOnly = false;

	private boolean checkKeyAgreement = false;

	private boolean checkKeyCertSign = false;

	private boolean checkKeyEncipherment = false;

	private boolean checkNonRepudiation = false;

	@Override
	public boolean accept(IX509Certificate certificate) {
		// Stays null for other certificate types. A null usage fails the CRL-signing and
		// non-repudiation tests outright, and it fails any other active test whose wanted value is
		// true.
		CertificateUsage usage = null;
		if (certificate instanceof IX509PublicKeyCertificate) {
			usage = ((IX509PublicKeyCertificate) certificate).getCertificateUsage();
		}
		// CRL signing must match exactly in both directions, so wanting false rejects certificates
		// that have the bit.
		if (isCheckCRLSign()) {
			if (usage == null) {
				return false;
			}
			if (isX509CRLSign() != usage.isX509CRLSign()) {
				return false;
			}
		}
		// For the usages from here on, except non-repudiation, a wanted false constrains nothing
		// and only a wanted true demands the bit.
		if (isCheckDataEncipherment() && isX509DataEncipherment()
				&& (usage == null || !usage.isX509DataEncipherment())) {
			return false;
		}
		if (isCheckDecipherOnly() && isX509DecipherOnly() && (usage == null || !usage.isX509DecipherOnly())) {
			return false;
		}
		// Either digitalSignature or nonRepudiation in the certificate satisfies a wanted digital
		// signature. Because && binds tighter than ||, only a usage lacking both bits is rejected.
		if (isCheckDigitalSignature() && isX509DigitalSignature() && (usage == null || !usage.isX509DigitalSignature()
				&& !usage.isX509NonRepudiation())) {
			return false;
		}
		if (isCheckEncipherOnly() && isX509EncipherOnly() && (usage == null || !usage.isX509EncipherOnly())) {
			return false;
		}
		if (isCheckKeyAgreement() && isX509KeyAgreement() && (usage == null || !usage.isX509KeyAgreement())) {
			return false;
		}
		if (isCheckKeyCertSign() && isX509KeyCertSign() && (usage == null || !usage.isX509KeyCertSign())) {
			return false;
		}
		if (isCheckKeyEncipherment() && isX509KeyEncipherment()
				&& (usage == null || !usage.isX509KeyEncipherment())) {
			return false;
		}
		// Non-repudiation, like CRL signing, must match exactly.
		if (isCheckNonRepudiation() && (usage == null || isX509NonRepudiation() != usage.isX509NonRepudiation())) {
			return false;
		}
		return true;
	}

	/**
	 * Derives a name from the profile, with signature names taking priority. Example:
	 * createFromName("authentication_and_encryption") tests digital signature but not
	 * non-repudiation, so the result is "signature". createFromName("encryption") tests no
	 * signature bit and wants both encipherment bits, so it gives "encryption".
	 */
	public String getName() {
		if (isCheckDigitalSignature()) {
			if (isCheckNonRepudiation()) {
				if (isX509NonRepudiation()) {
					return "signature_with_nonrepudiation";
				}
				if (isX509DigitalSignature()) {
					return "signature_without_nonrepudiation";
				}
			} else if (isX509DigitalSignature() || isX509NonRepudiation()) {
				return "signature";
			}
		}
		// From here on only the wanted values are read, whatever the check flags say.
		if (isX509NonRepudiation()) {
			return "signature_with_nonrepudiation";
		}
		if (isX509DigitalSignature()) {
			return "signature_without_nonrepudiation";
		}
		// Reached only when neither signature value is wanted.
		if (x509DataEncipherment && x509KeyEncipherment) {
			if (isX509DigitalSignature()) {
				return "authentication_and_encryption";
			}
			return "encryption";
		}
		// Either certificate-signing bit, CRL or key, yields "ca".
		if (x509CRLSign || x509KeyCertSign) {
			return "ca";
		}
		return "unknown";
	}

	public boolean isCheckCRLSign() {
		return checkCRLSign;
	}

	public boolean isCheckDataEncipherment() {
		return checkDataEncipherment;
	}

	public boolean isCheckDecipherOnly() {
		return checkDecipherOnly;
	}

	public boolean isCheckDigitalSignature() {
		return checkDigitalSignature;
	}

	public boolean isCheckEncipherOnly() {
		return checkEncipherOnly;
	}

	public boolean isCheckKeyAgreement() {
		return checkKeyAgreement;
	}

	public boolean isCheckKeyCertSign() {
		return checkKeyCertSign;
	}

	public boolean isCheckKeyEncipherment() {
		return checkKeyEncipherment;
	}

	public boolean isCheckNonRepudiation() {
		return checkNonRepudiation;
	}

	public boolean isX509CRLSign() {
		return x509CRLSign;
	}

	public boolean isX509DataEncipherment() {
		return x509DataEncipherment;
	}

	public boolean isX509DecipherOnly() {
		return x509DecipherOnly;
	}

	public boolean isX509DigitalSignature() {
		return x509DigitalSignature;
	}

	public boolean isX509EncipherOnly() {
		return x509EncipherOnly;
	}

	public boolean isX509KeyAgreement() {
		return x509KeyAgreement;
	}

	public boolean isX509KeyCertSign() {
		return x509KeyCertSign;
	}

	public boolean isX509KeyEncipherment() {
		return x509KeyEncipherment;
	}

	/**
	 * Meets the filter interface by reporting the wanted value, even while its test is off.
	 */
	@Override
	public boolean isX509NonRepudiation() {
		return x509NonRepudiation;
	}

	/**
	 * Like the other setCheck setters, this only switches the test. The wanted value is kept, so
	 * switching the test back on reuses it.
	 */
	public void setCheckCRLSign(boolean checkCRLSign) {
		this.checkCRLSign = checkCRLSign;
	}

	public void setCheckDataEncipherment(boolean checkDataEncipherment) {
		this.checkDataEncipherment = checkDataEncipherment;
	}

	public void setCheckDecipherOnly(boolean checkDecipherOnly) {
		this.checkDecipherOnly = checkDecipherOnly;
	}

	public void setCheckDigitalSignature(boolean checkDigitalSignature) {
		this.checkDigitalSignature = checkDigitalSignature;
	}

	public void setCheckEncipherOnly(boolean checkEncipherOnly) {
		this.checkEncipherOnly = checkEncipherOnly;
	}

	public void setCheckKeyAgreement(boolean checkKeyAgreement) {
		this.checkKeyAgreement = checkKeyAgreement;
	}

	public void setCheckKeyCertSign(boolean checkKeyCertSign) {
		this.checkKeyCertSign = checkKeyCertSign;
	}

	public void setCheckKeyEncipherment(boolean checkKeyEncipherment) {
		this.checkKeyEncipherment = checkKeyEncipherment;
	}

	public void setCheckNonRepudiation(boolean checkNonRepudiation) {
		this.checkNonRepudiation = checkNonRepudiation;
	}

	/**
	 * Like every setX509 setter, this also switches the matching test on, even when the value is
	 * false.
	 */
	public void setX509CRLSign(boolean x509CRLSign) {
		this.checkCRLSign = true;
		this.x509CRLSign = x509CRLSign;
	}

	public void setX509DataEncipherment(boolean x509DataEncipherment) {
		this.checkDataEncipherment = true;
		this.x509DataEncipherment = x509DataEncipherment;
	}

	public void setX509DecipherOnly(boolean x509DecipherOnly) {
		this.checkDecipherOnly = true;
		this.x509DecipherOnly = x509DecipherOnly;
	}

	public void setX509DigitalSignature(boolean x509DigitalSignature) {
		this.checkDigitalSignature = true;
		this.x509DigitalSignature = x509DigitalSignature;
	}

	public void setX509EncipherOnly(boolean x509EncipherOnly) {
		this.checkEncipherOnly = true;
		this.x509EncipherOnly = x509EncipherOnly;
	}

	public void setX509KeyAgreement(boolean x509KeyAgreement) {
		this.checkKeyAgreement = true;
		this.x509KeyAgreement = x509KeyAgreement;
	}

	public void setX509KeyCertSign(boolean x509KeyCertSign) {
		this.checkKeyCertSign = true;
		this.x509KeyCertSign = x509KeyCertSign;
	}

	public void setX509KeyEncipherment(boolean x509KeyEncipherment) {
		this.checkKeyEncipherment = true;
		this.x509KeyEncipherment = x509KeyEncipherment;
	}

	public void setX509NonRepudiation(boolean x509NonRepudiation) {
		this.checkNonRepudiation = true;
		this.x509NonRepudiation = x509NonRepudiation;
	}

	/**
	 * Lists the tested usages, each followed by a space, without their wanted values. A filter
	 * with no tests gives an empty string.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (isCheckCRLSign()) {
			builder.append("cRLSign ");
		}
		if (isCheckDataEncipherment()) {
			builder.append("dataEncipherment ");
		}
		if (isCheckDecipherOnly()) {
			builder.append("decipherOnly ");
		}
		if (isCheckDigitalSignature()) {
			builder.append("digitalSignature ");
		}
		if (isCheckEncipherOnly()) {
			builder.append("encipherOnly ");
		}
		if (isCheckKeyAgreement()) {
			builder.append("keyAgreement ");
		}
		if (isCheckKeyCertSign()) {
			builder.append("keyCertSign ");
		}
		if (isCheckKeyEncipherment()) {
			builder.append("keyEncipherment ");
		}
		if (isCheckNonRepudiation()) {
			builder.append("nonRepudiation ");
		}
		return builder.toString();
	}

}
