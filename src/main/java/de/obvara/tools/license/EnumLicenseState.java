package de.obvara.tools.license;

/**
 * The outcome of a licence check for a product or a licence property. Only {@link #VALID}
 * authorizes; the other states say why not.
 */
public enum EnumLicenseState {

	/** A licence with a valid signature, in its period, grants it. */
	VALID("valid"),
	/** The best licence found is outside its validity period. */
	EXPIRED("expired"),
	/** A licence names it but does not verify (signature, product version). */
	INVALID("invalid"),
	/** No licence names it. */
	MISSING("missing");

	private final String id;

	private EnumLicenseState(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public boolean isAuthorized() {
		return this == VALID;
	}

	public boolean isNotAuthorized() {
		return !isAuthorized();
	}

	public boolean isValid() {
		return this == VALID;
	}

	/**
	 * The state that tells more in favour of the licensee: VALID before EXPIRED before INVALID
	 * before MISSING.
	 */
	EnumLicenseState best(EnumLicenseState other) {
		return other == null || ordinal() <= other.ordinal() ? this : other;
	}
}
