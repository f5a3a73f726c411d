package de.obvara.security.signme.common;

/**
 * The formats sign-me returns signatures of digests in; "_T" formats carry a signature
 * timestamp. The id is the last part of the requested signature type ("S_QES_DIG_CADES").
 */
public enum SignMeSignatureFormat {

	CMS_BASIC("CMS"),

	CMS_BASIC_T("CMS_T"),

	CADES("CADES"),

	CADES_T("CADES_T"),

	CADES4PADES("CADES4PADES"),

	CADES4PADES_T("CADES4PADES_T");

	private final String id;

	private SignMeSignatureFormat(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * true for the plain CMS formats, whose signature value the caller takes out of the CMS.
	 */
	public boolean isBasic() {
		return this == CMS_BASIC || this == CMS_BASIC_T;
	}
}
