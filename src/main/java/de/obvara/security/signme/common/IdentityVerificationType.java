package de.obvara.security.signme.common;

/**
 * How sign-me verifies a person's identity before the first qualified signature; the name is
 * the type passed to the service.
 */
public enum IdentityVerificationType {

	/** Online with the electronic identity card (eID). */
	FT_E_ID("FT_E_ID"),

	/** By video call. */
	FT_VIDEO("FT_VIDEO"),

	/** At a post office. */
	FT_POST("FT_POST");

	private final String name;

	private IdentityVerificationType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
