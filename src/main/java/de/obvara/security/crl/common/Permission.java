package de.obvara.security.crl.common;

/**
 * A named yes/no permission of a CRL container (e.g. whether its CRLs may be updated).
 */
public class Permission {

	private final String name;

	private final boolean value;

	public Permission(String name, boolean value) {
		super();
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public boolean getValue() {
		return value;
	}
}
