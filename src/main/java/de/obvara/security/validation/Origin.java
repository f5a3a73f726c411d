package de.obvara.security.validation;

/**
 * Where a piece of validation data (OCSP response, CRL) came from: embedded in the signed object
 * or fetched from outside (e.g. an URL).
 */
public class Origin {

	private static final Origin EMBEDDED = new Origin(false, "embedded");

	static public Origin embedded() {
		return EMBEDDED;
	}

	static public Origin url(String url) {
		return new Origin(true, url);
	}

	private final boolean external;

	private final String label;

	protected Origin(boolean external, String label) {
		this.external = external;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public boolean isExternal() {
		return external;
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
