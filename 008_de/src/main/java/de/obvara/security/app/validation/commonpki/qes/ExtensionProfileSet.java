/*
 * Holds certificate extension profiles keyed by OID, so registering a second profile with the same
 * OID replaces the first, and lookup and removal go by OID alone. The core factory returns an
 * empty set; the SigG factory starts from it and registers fourteen extension rules, each built
 * from a name, an OID and three Requirement levels. ExtensionProfileValidator then walks the set's
 * profiles.
 */
package de.obvara.security.app.validation.commonpki.qes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExtensionProfileSet implements IExtensionProfileSet {

	/**
	 * A HashMap, so the order of getExtensionProfiles is unspecified, and the map is not
	 * synchronized.
	 */
	private Map<String, IExtensionProfile> profiles = new HashMap<String, IExtensionProfile>();

	/**
	 * Returns a new, empty set on each call, which the SigG factory then fills.
	 */
	public static IExtensionProfileSet createCommonPKICorePublicKeyCertificate() {
		ExtensionProfileSet target = new ExtensionProfileSet();
		return target;
	}

	public static IExtensionProfileSet createCommonPKISigGPublicKeyCertificate() {
		// The cast holds because the core factory always returns a new ExtensionProfileSet.
		ExtensionProfileSet target = (ExtensionProfileSet) createCommonPKICorePublicKeyCertificate();
		target.registerExtensionProfile(new ExtensionProfile("KeyUsage",
				"2.5.29.15", Requirement.MUST, Requirement.MUST,
				Requirement.MUST));
		target.registerExtensionProfile(new ExtensionProfile(
				"CertificatePolicies", "2.5.29.32", Requirement.SHOULD_NOT,
				Requirement.MAY, Requirement.MUST));
		target.registerExtensionProfile(new ExtensionProfile(
				"SubjectDirectoryAttributes", "2.5.29.9", Requirement.MUST_NOT,
				Requirement.MAY, Requirement.MUST));
		target.registerExtensionProfile(new ExtensionProfile("QCStatements",
				"1.3.6.1.5.5.7.1.3", Requirement.SHOULD_NOT, Requirement.MUST,
				Requirement.MUST));
		// OCSPNocheck is the only rule here with SHOULD in the third position and is otherwise
		// built like the others.
		target.registerExtensionProfile(new ExtensionProfile("OCSPNocheck",
				"1.3.6.1.5.5.7.48.1.5", Requirement.SHOULD_NOT,
				Requirement.MUST_NOT, Requirement.SHOULD));
		target.registerExtensionProfile(new ExtensionProfile(
				"LiabilityLimitationFlag", "0.2.262.1.10.12.0",
				Requirement.SHOULD_NOT, Requirement.MAY, Requirement.MUST));
		target.registerExtensionProfile(new ExtensionProfile("DateOfCertGen",
				"1.3.36.8.3.1", Requirement.MUST_NOT, Requirement.MAY,
				Requirement.MUST));
		target.registerExtensionProfile(new ExtensionProfile("Procuration",
				"1.3.36.8.3.2", Requirement.MUST_NOT, Requirement.MAY,
				Requirement.MUST));
		target.registerExtensionProfile(new ExtensionProfile("Admission",
				"1.3.36.8.3.3", Requirement.MUST_NOT, Requirement.MAY,
				Requirement.MUST));
		target.registerExtensionProfile(new ExtensionProfile("MonetaryLimit",
				"1.3.36.8.3.4", Requirement.SHOULD_NOT, Requirement.MUST_NOT,
				Requirement.MUST));
		target.registerExtensionProfile(new ExtensionProfile(
				"DeclarationOfMajority", "1.3.36.8.3.5", Requirement.MUST_NOT,
				Requirement.MAY, Requirement.MUST));
		target.registerExtensionProfile(new ExtensionProfile("Restriction",
				"1.3.36.8.3.8", Requirement.SHOULD_NOT, Requirement.MAY,
				Requirement.MUST));
		target.registerExtensionProfile(new ExtensionProfile(
				"AdditionalInformation", "1.3.36.8.3.15",
				Requirement.SHOULD_NOT, Requirement.MAY, Requirement.MUST));
		// ICCSN is the only rule whose last level is MAY instead of MUST or SHOULD.
		target.registerExtensionProfile(new ExtensionProfile("ICCSN",
				"1.3.36.8.3.6", Requirement.MUST_NOT, Requirement.MAY,
				Requirement.MAY));
		return target;
	}

	/**
	 * Returns an empty set, the same content as the core factory.
	 */
	public static IExtensionProfileSet createDefault() {
		return new ExtensionProfileSet();
	}

	public ExtensionProfileSet() {
		super();
	}

	/**
	 * Builds a new array on each call, so changes to the array and later registrations do not
	 * affect each other; an empty set gives a zero-length array.
	 */
	public IExtensionProfile[] getExtensionProfiles() {
		return new ArrayList<IExtensionProfile>(profiles.values())
				.toArray(new IExtensionProfile[profiles.size()]);
	}

	/**
	 * Returns null when no profile is registered for the OID.
	 */
	public IExtensionProfile lookupExtensionProfile(String oid) {
		return profiles.get(oid);
	}

	/**
	 * Stores under profile.getOid(), replacing any profile already held for that OID; a null
	 * profile throws NullPointerException.
	 */
	public void registerExtensionProfile(IExtensionProfile profile) {
		profiles.put(profile.getOid(), profile);
	}

	/**
	 * Removes by OID, so whatever profile is held under that OID goes, not only this instance; an
	 * unknown OID changes nothing.
	 */
	public void unregisterExtensionProfile(IExtensionProfile profile) {
		profiles.remove(profile.getOid());
	}
}
