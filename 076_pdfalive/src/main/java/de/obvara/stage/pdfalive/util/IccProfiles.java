package de.obvara.stage.pdfalive.util;

import de.obvara.pdf.cos.COSStream;

import java.awt.color.ICC_Profile;

public class IccProfiles {

	private static final Attribute<ICC_Profile> ICC_PROFILE = new Attribute<ICC_Profile>("ICC profile",
			ICC_Profile.class);

	public static ICC_Profile toIccProfile(COSStream stream) {
		if (stream == null) {
			return null;
		}
		// The parsed profile is cached on the stream, so each stream is decoded once.
		ICC_Profile profile = ICC_PROFILE.get(stream);
		if (profile == null) {
			try {
				profile = ICC_Profile.getInstance(stream.getDecodedBytes());
				ICC_PROFILE.set(stream, profile);
			} catch (IllegalArgumentException ex) {
			}
		}
		return profile;
	}

	/**
	 * Compare the major, minor and bug fix revision levels parsed from this
	 * <code>ICC_Profile</code>'s version field.
	 * 
	 * @param profile
	 *            the profile to extract the version info from
	 * @param expectedMajorRevision
	 * @param expectedMinorRevision
	 * @param expectedBugFixRevision
	 * @return a negative number, zero or a positive number if the profile's
	 *         version is lower than, equal to or higher than the expected one
	 * 
	 * @see ICC_Profile#getMajorVersion()
	 * @see ICC_Profile#getMinorVersion()
	 */
	public static int compareVersion(ICC_Profile profile, int expectedMajorRevision,
			int expectedMinorRevision,
			int expectedBugFixRevision) {
		// Both version bytes are BCD. For example, major 0x04 gives 4 and minor 0x20 gives minor 2
		// and bug fix 0, i.e. version 4.2.0.
		int bcdMajorRevision = profile.getMajorVersion();
		int bcdMinorAndBugFixRevision = profile.getMinorVersion();
		int majorRevision = (((bcdMajorRevision & 0xF0) >> 4) * 10) + (bcdMajorRevision & 0x0F);
		int minorRevision = (bcdMinorAndBugFixRevision & 0xF0) >> 4;
		int bugFixRevision = bcdMinorAndBugFixRevision & 0x0F;
		// Compares major first, then minor, then bug fix, so 4.0.0 is higher than 2.4.0.
		int result = Integer.compare(majorRevision, expectedMajorRevision);
		if (result == 0) {
			result = Integer.compare(minorRevision, expectedMinorRevision);
			if (result == 0) {
				result = Integer.compare(bugFixRevision, expectedBugFixRevision);
			}
		}
		return result;
	}

	private IccProfiles() {
	}

}
