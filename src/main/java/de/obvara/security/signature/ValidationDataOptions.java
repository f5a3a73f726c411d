package de.obvara.security.signature;

/**
 * Which validation data (revocation information) is to be added to a signature.
 */
public class ValidationDataOptions {

	public static final ValidationDataOptions NONE = new ValidationDataOptions(RevocationInfoDepth.NONE,
			RevocationInfoType.ALL);

	public static final ValidationDataOptions SIGNER = new ValidationDataOptions(RevocationInfoDepth.SIGNER,
			RevocationInfoType.ALL);

	public static final ValidationDataOptions ALL = new ValidationDataOptions(RevocationInfoDepth.ALL,
			RevocationInfoType.ALL);

	private final RevocationInfoDepth revocationInfoDepth;

	private final RevocationInfoType revocationInfoType;

	public ValidationDataOptions(RevocationInfoDepth revocationInfoDepth, RevocationInfoType revocationInfoType) {
		super();
		this.revocationInfoDepth = revocationInfoDepth == null ? RevocationInfoDepth.NONE : revocationInfoDepth;
		this.revocationInfoType = revocationInfoType == null ? RevocationInfoType.ALL : revocationInfoType;
	}

	public RevocationInfoDepth getRevocationInfoDepth() {
		return revocationInfoDepth;
	}

	public RevocationInfoType getRevocationInfoType() {
		return revocationInfoType;
	}

	/**
	 * <code>true</code> if any validation data is to be added.
	 */
	public boolean isAddValidationData() {
		return revocationInfoDepth != RevocationInfoDepth.NONE;
	}

	/**
	 * <code>true</code> if validation data for all certificates (not only the signer) is to be added.
	 */
	public boolean isAll() {
		return revocationInfoDepth == RevocationInfoDepth.ALL;
	}

	/**
	 * <code>true</code> if CRLs are to be added.
	 */
	public boolean isAddRevocationInfoTypeCrl() {
		return isAddValidationData() && revocationInfoType.isCRL();
	}

	/**
	 * <code>true</code> if OCSP responses are to be added.
	 */
	public boolean isAddRevocationInfoTypeOcsp() {
		return isAddValidationData() && revocationInfoType.isOCSP();
	}

	@Override
	public String toString() {
		return "validation data " + revocationInfoDepth.getId() + "/" + revocationInfoType.getId();
	}
}
