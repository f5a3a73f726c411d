/*
 * Models the nine X.509 KeyUsage bits of a certificate plus optional string qualifiers, and maps
 * them to and from a small set of named usage categories. Instances are immutable, and the bits
 * can come from four common flags, a full nine-element array, or another usage whose qualifiers
 * are extended. getName sorts the bits into one of the NAME_* strings, createFromName turns such a
 * string back into a shared constant, and getLabel looks up localized text for the name. Equality
 * and hash code depend on the bits only.
 */
package de.obvara.security.certificate;

import de.obvara.tools.message.MessageBundle;

import java.util.Arrays;
import java.util.Map;

/**
 * The key usage bits in a certificate.
 * 
 */
public class CertificateUsage {
	/**
	 * The NAME_* strings are what getName returns and what createFromName accepts; they also form
	 * the suffix of the message keys used by getLabel.
	 */
	public static final String NAME_AUTHENTICATION_AND_ENCRYPTION = "authentication_and_encryption";

	public static final String NAME_CA = "ca";

	public static final String NAME_ENCRYPTION = "encryption";

	public static final String NAME_QUALIFIED_SIGNATURE = "qualified_signature";

	public static final String NAME_SIGNATURE = "signature";

	public static final String NAME_SIGNATURE_QUALIFIED = "signature_qualified";

	public static final String NAME_SIGNATURE_WITH_NONREPUDIATION = "signature_with_nonrepudiation";

	public static final String NAME_SIGNATURE_WITHOUT_NONREPUDIATION = "signature_without_nonrepudiation";

	public static final String NAME_UNKNOWN = "unknown";

	public static final String QUALIFIER_QC = "qualifiedCertificate";

	/**
	 * The X.509 KeyUsage bit names mapped to their index in getX509KeyUsage.
	 */
	public static final Map<String, Integer> KEYUSAGE_INDICES = Map.of("digitalSignature", 0, "nonRepudiation", 1,
			"keyEncipherment", 2, "dataEncipherment", 3, "keyAgreement", 4, "keyCertSign", 5, "cRLSign", 6,
			"encipherOnly", 7, "decipherOnly", 8);

	/**
	 * Returns one of the shared constants and never null; a null or unrecognised name gives
	 * UNKNOWN. Several names share a constant, so the round trip is not symmetric:
	 * createFromName("signature").getName() yields "signature_without_nonrepudiation".
	 */
	public static CertificateUsage createFromName(String name) {
		if (NAME_AUTHENTICATION_AND_ENCRYPTION.equals(name)) {
			return AUTHENTICATION_AND_ENCRYPTION;
		} else if (NAME_CA.equals(name)) {
			return CA;
		} else if (NAME_ENCRYPTION.equals(name)) {
			return ENCRYPTION;
		} else if (NAME_QUALIFIED_SIGNATURE.equals(name)) {
			return SIGNATURE_QUALIFIED;
		} else if (NAME_SIGNATURE_QUALIFIED.equals(name)) {
			return SIGNATURE_QUALIFIED;
		} else if (NAME_SIGNATURE.equals(name)) {
			return SIGNATURE_WITHOUT_NONREPUDIATION;
		} else if (NAME_SIGNATURE_WITH_NONREPUDIATION.equals(name)) {
			return SIGNATURE_WITH_NONREPUDIATION;
		} else if (NAME_SIGNATURE_WITHOUT_NONREPUDIATION.equals(name)) {
			return SIGNATURE_WITHOUT_NONREPUDIATION;
		}
		return UNKNOWN;
	}

	/**
	 * Concatenates two qualifier arrays with t0's entries first, keeping duplicates. If either
	 * array is null, the other array itself is returned, and two nulls give null. Example: {"a"}
	 * and {"b","c"} give {"a","b","c"}.
	 */
	protected static String[] mergeQualifiers(final String[] t0,
			final String[] t1) {
		String[] result = null;
		if (t0 == null) {
			if (t1 == null) {
				result = null;
			} else {
				result = t1;
			}
		} else {
			if (t1 == null) {
				result = t0;
			} else {
				result = new String[t0.length + t1.length];
				System.arraycopy(t0, 0, result, 0, t0.length);
				System.arraycopy(t1, 0, result, t0.length, t1.length);
			}
		}
		return result;
	}

	public static final CertificateUsage AUTHENTICATION_AND_ENCRYPTION = new CertificateUsage(
			true, false, true, true);

	/**
	 * CA sets only keyCertSign (index 5) and cRLSign (index 6), which getName reports as "ca".
	 */
	public static final CertificateUsage CA = new CertificateUsage(new boolean[] { false, false,
			false, false, false, true, true, false, false });

	public static final CertificateUsage ENCRYPTION = new CertificateUsage(false,
			false, true, true);

	private static final MessageBundle Msg = de.obvara.security.certificate.PACKAGE.Messages;

	public static final CertificateUsage SIGNATURE_WITH_NONREPUDIATION = new CertificateUsage(
			true, true, false, false);

	public static final CertificateUsage SIGNATURE_WITHOUT_NONREPUDIATION = new CertificateUsage(
			true, false, false, false);

	/**
	 * Has the same bits as SIGNATURE_WITH_NONREPUDIATION plus the qualifiedCertificate qualifier,
	 * so getName yields "qualified_signature". equals still treats the two as equal because it
	 * does not compare qualifiers.
	 */
	public static final CertificateUsage SIGNATURE_QUALIFIED = new CertificateUsage(
			true, true, false, false, QUALIFIER_QC);

	public static final CertificateUsage UNKNOWN = new CertificateUsage(new boolean[] { false, false,
			false, false, false, false, false, false, false });

	private final boolean cRLSign;

	private final boolean dataEncipherment;

	private final boolean decipherOnly;

	private final boolean digitalSignature;

	private final boolean encipherOnly;

	private final boolean keyAgreement;

	private final boolean keyCertSign;

	private final boolean keyEncipherment;

	private final boolean nonRepudiation;

	private final String[] qualifiers;

	/**
	 * Leaves keyAgreement, keyCertSign, cRLSign, encipherOnly and decipherOnly false. The
	 * qualifiers array is stored as passed, not copied, and calling with no qualifiers stores an
	 * empty array rather than null.
	 */
	public CertificateUsage(boolean digitalSignature, boolean nonRepudiation,
			boolean keyEncipherment, boolean dataEncipherment,
			String... qualifiers) {
		super();
		this.digitalSignature = digitalSignature;
		this.nonRepudiation = nonRepudiation;
		this.keyEncipherment = keyEncipherment;
		this.dataEncipherment = dataEncipherment;
		this.qualifiers = qualifiers;
		this.keyAgreement = false;
		this.keyCertSign = false;
		this.cRLSign = false;
		this.encipherOnly = false;
		this.decipherOnly = false;
	}

	/**
	 * Reads indices 0 to 8 in the order of KEYUSAGE_INDICES and ignores any later entries. The
	 * asserts run only with assertions enabled; otherwise a shorter array fails with
	 * ArrayIndexOutOfBoundsException.
	 */
	public CertificateUsage(boolean[] keyUsage, String... qualifiers) {
		super();
		assert keyUsage != null;
		assert keyUsage.length >= 9;
		this.digitalSignature = keyUsage[0];
		this.nonRepudiation = keyUsage[1];
		this.keyEncipherment = keyUsage[2];
		this.dataEncipherment = keyUsage[3];
		this.keyAgreement = keyUsage[4];
		this.keyCertSign = keyUsage[5];
		this.cRLSign = keyUsage[6];
		this.encipherOnly = keyUsage[7];
		this.decipherOnly = keyUsage[8];
		this.qualifiers = qualifiers;
	}

	/**
	 * Copies all nine bits from usage, which must not be null, and appends the new qualifiers
	 * after its existing ones. Example: new CertificateUsage(SIGNATURE_QUALIFIED, "x") has
	 * qualifiers {"qualifiedCertificate", "x"}.
	 */
	public CertificateUsage(CertificateUsage usage, String... qualifiers) {
		super();
		this.digitalSignature = usage.isX509DigitalSignature();
		this.nonRepudiation = usage.isX509NonRepudiation();
		this.keyEncipherment = usage.isX509KeyEncipherment();
		this.dataEncipherment = usage.isX509DataEncipherment();
		this.keyAgreement = usage.isX509KeyAgreement();
		this.keyCertSign = usage.isX509KeyCertSign();
		this.cRLSign = usage.isX509CRLSign();
		this.encipherOnly = usage.isX509EncipherOnly();
		this.decipherOnly = usage.isX509DecipherOnly();
		this.qualifiers = mergeQualifiers(usage.getQualifiers(), qualifiers);
	}

	@Override
	public boolean equals(Object obj) {
		// Object.equals is identity, so the same instance returns true at once. Otherwise all nine
		// bits must match, and qualifiers are ignored, which keeps equals consistent with
		// hashCode.
		if (super.equals(obj)) {
			return true;
		} else if (obj instanceof CertificateUsage) {
			CertificateUsage rhs = (CertificateUsage) obj;
			if (digitalSignature != rhs.digitalSignature) {
				return false;
			}
			if (nonRepudiation != rhs.nonRepudiation) {
				return false;
			}
			if (keyEncipherment != rhs.keyEncipherment) {
				return false;
			}
			if (dataEncipherment != rhs.dataEncipherment) {
				return false;
			}
			if (keyAgreement != rhs.keyAgreement) {
				return false;
			}
			if (keyCertSign != rhs.keyCertSign) {
				return false;
			}
			if (cRLSign != rhs.cRLSign) {
				return false;
			}
			if (encipherOnly != rhs.encipherOnly) {
				return false;
			}
			if (decipherOnly != rhs.decipherOnly) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getX509KeyUsage());
	}

	public String getLabel() {
		// The message key is "CertificateUsage." plus getName(), e.g. "CertificateUsage.ca" for
		// the CA constant.
		return Msg.getString("CertificateUsage." + getName()); //$NON-NLS-1$
	}

	/**
	 * Rules are checked in a fixed priority and the first match wins: nonRepudiation, then both
	 * encipherment bits, then digitalSignature, then the CA bits. Example: digitalSignature,
	 * nonRepudiation, keyEncipherment and dataEncipherment all set give
	 * "signature_with_nonrepudiation".
	 */
	public String getName() {
		if (nonRepudiation) {
			if (hasQualifier(QUALIFIER_QC)) {
				return NAME_QUALIFIED_SIGNATURE;
			}
			return NAME_SIGNATURE_WITH_NONREPUDIATION;
		} else if (dataEncipherment && keyEncipherment) {
			if (digitalSignature) {
				return NAME_AUTHENTICATION_AND_ENCRYPTION;
			}
			return NAME_ENCRYPTION;
		} else if (digitalSignature) {
			if (hasQualifier(QUALIFIER_QC)) {
				return NAME_QUALIFIED_SIGNATURE;
			}
			return NAME_SIGNATURE_WITHOUT_NONREPUDIATION;
		} else if (cRLSign || keyCertSign) {
			return NAME_CA;
		} else {
			return NAME_UNKNOWN;
		}
	}

	public String[] getQualifiers() {
		if (qualifiers == null) {
			return null;
		}
		// Returns a copy so callers cannot change this instance's array; the String elements are
		// shared.
		return Arrays.copyOf(qualifiers, qualifiers.length);
	}

	/**
	 * The nine KeyUsage bits in X.509 order, as indexed by KEYUSAGE_INDICES.
	 */
	public boolean[] getX509KeyUsage() {
		return new boolean[] { digitalSignature, nonRepudiation, keyEncipherment, dataEncipherment, keyAgreement,
				keyCertSign, cRLSign, encipherOnly, decipherOnly };
	}

	public boolean hasQualifier(String qualifier) {
		if (qualifiers == null) {
			return false;
		}
		for (String q : qualifiers) {
			if (q.equals(qualifier)) {
				return true;
			}
		}
		return false;
	}

	public boolean isAuthentication() {
		return digitalSignature & (!nonRepudiation);
	}

	public boolean isEncryption() {
		// True if either encipherment bit is set, unlike getName, which needs both bits to name a
		// usage encryption.
		return dataEncipherment | keyEncipherment;
	}

	public boolean isSignature() {
		return digitalSignature || nonRepudiation;
	}

	public boolean isSignatureWithNonRepudiation() {
		return nonRepudiation;
	}

	public boolean isSignatureWithoutNonRepudiation() {
		return digitalSignature & (!nonRepudiation);
	}

	public boolean isX509CRLSign() {
		return cRLSign;
	}

	public boolean isX509DataEncipherment() {
		return dataEncipherment;
	}

	public boolean isX509DecipherOnly() {
		return decipherOnly;
	}

	public boolean isX509DigitalSignature() {
		return digitalSignature;
	}

	public boolean isX509EncipherOnly() {
		return encipherOnly;
	}

	public boolean isX509KeyAgreement() {
		return keyAgreement;
	}

	public boolean isX509KeyCertSign() {
		return keyCertSign;
	}

	public boolean isX509KeyEncipherment() {
		return keyEncipherment;
	}

	public boolean isX509NonRepudiation() {
		return nonRepudiation;
	}

	@Override
	public String toString() {
		// Lists set bits in alphabetical order, each followed by a space. The result therefore has
		// a trailing space and is empty for UNKNOWN.
		StringBuilder result = new StringBuilder();
		if (cRLSign) {
			result.append("cRLSign "); //$NON-NLS-1$
		}
		if (dataEncipherment) {
			result.append("dataEncipherment "); //$NON-NLS-1$
		}
		if (decipherOnly) {
			result.append("decipherOnly "); //$NON-NLS-1$
		}
		if (digitalSignature) {
			result.append("digitalSignature "); //$NON-NLS-1$
		}
		if (encipherOnly) {
			result.append("encipherOnly "); //$NON-NLS-1$
		}
		if (keyAgreement) {
			result.append("keyAgreement "); //$NON-NLS-1$
		}
		if (keyCertSign) {
			result.append("keyCertSign "); //$NON-NLS-1$
		}
		if (keyEncipherment) {
			result.append("keyEncipherment "); //$NON-NLS-1$
		}
		if (nonRepudiation) {
			result.append("nonRepudiation "); //$NON-NLS-1$
		}
		return result.toString();
	}

}
