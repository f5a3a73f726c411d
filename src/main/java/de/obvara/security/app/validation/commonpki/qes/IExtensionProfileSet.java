package de.obvara.security.app.validation.commonpki.qes;

/**
 * A set of X.509 extension profiles (which extensions a certificate profile requires, allows or
 * forbids), by extension OID.
 */
public interface IExtensionProfileSet {

	public IExtensionProfile[] getExtensionProfiles();

	/**
	 * The profile of the extension oid, or null.
	 */
	public IExtensionProfile lookupExtensionProfile(String oid);

	public void registerExtensionProfile(IExtensionProfile profile);

	public void unregisterExtensionProfile(IExtensionProfile profile);

}
