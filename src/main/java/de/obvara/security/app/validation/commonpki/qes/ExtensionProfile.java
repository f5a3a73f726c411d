/*
 * Immutable holder for one extension profile: the constructor stores a name, an OID and three
 * requirement levels, and each getter returns its field unchanged.
 */
package de.obvara.security.app.validation.commonpki.qes;

/**
 * A plain {@link IExtensionProfile}.
 */
public class ExtensionProfile implements IExtensionProfile {

	private final String name;

	private final String oid;

	private final Requirement supportGen;

	private final Requirement critical;

	private final Requirement supportValidation;

	/**
	 * No argument is checked, so any of them may be null and its getter then returns null.
	 */
	public ExtensionProfile(String name, String oid, Requirement supportGen, Requirement critical,
			Requirement supportValidation) {
		this.name = name;
		this.oid = oid;
		this.supportGen = supportGen;
		this.critical = critical;
		this.supportValidation = supportValidation;
	}

	@Override
	public Requirement getCritical() {
		return critical;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getOid() {
		return oid;
	}

	@Override
	public Requirement getSupportGen() {
		return supportGen;
	}

	@Override
	public Requirement getSupportValidation() {
		return supportValidation;
	}

}
