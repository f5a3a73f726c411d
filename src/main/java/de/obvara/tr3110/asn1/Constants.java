/*
 * Holds the display names of the eID data groups as code and name pairs.
 */
package de.obvara.tr3110.asn1;

/**
 * Names of the eID data groups (TR-03110), as CertificateHolderAuthorizationTemplate shows them.
 */
public class Constants {

	/**
	 * There are 17 rows, each a code at index 0 and its name at index 1; there are no rows for
	 * DG14 to DG16.
	 */
	public static final String[][] DataGroupsDesc = {
			{ "DG01", "Document Type" },
			{ "DG02", "Issuing State" },
			{ "DG03", "Date of Expiry" },
			{ "DG04", "Given Names" },
			{ "DG05", "Family Names" },
			{ "DG06", "Religious/Artistic Name" },
			{ "DG07", "Academic Title" },
			{ "DG08", "Date of Birth" },
			{ "DG09", "Place of Birth" },
			{ "DG10", "Nationality" },
			{ "DG11", "Sex" },
			{ "DG12", "Optional Data" },
			{ "DG13", "Birth Name" },
			{ "DG17", "Place of Residence" },
			{ "DG18", "Community ID" },
			{ "DG19", "Residence Permit I" },
			{ "DG20", "Residence Permit II" },
	};

}
