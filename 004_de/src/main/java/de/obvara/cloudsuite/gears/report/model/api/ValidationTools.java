/*
 * Helper methods for templates. They split long strings into chunks and read main status names or
 * URIs from a ValidationInfo. A null info becomes StatusMain.NA or a caller default, so templates
 * need no null checks.
 */
package de.obvara.cloudsuite.gears.report.model.api;

/**
 * Some template tools
 * 
 *
 */
public class ValidationTools {

	public String chunk(String inputString, int chunkSize, String separator) {
		if (inputString == null) {
			return null;
		}
		// Each run of chunkSize characters is followed by the separator, e.g. chunk("ABCDEFG", 2,
		// " ") gives "AB CD EF G" and "ABCD" gives "AB CD " with a trailing space. With a
		// chunkSize of 0 the separator goes around every character.
		String regex = String.format("(.{%d})", chunkSize); //$NON-NLS-1$
		String replacement = "$1" + separator; //$NON-NLS-1$
		return inputString.replaceAll(regex, replacement);
	}

	public StatusMain getStatusMain(ValidationInfo validationInfo) {
		return validationInfo == null ? StatusMain.NA : validationInfo.getStatusMain();
	}

	public String getStatusMainName(ValidationInfo validationInfo) {
		// Unlike the overload with a default, a non-null info whose status is NA returns "NA".
		return validationInfo == null ? StatusMain.NA.getName() : validationInfo.getStatusMain().getName();
	}

	public String getStatusMainName(ValidationInfo validationInfo, String defaultValue) {
		if (validationInfo == null) {
			return defaultValue;
		}
		// An NA status is treated like a missing info, so templates show the default instead of
		// "NA".
		if (validationInfo.getStatusMain() == StatusMain.NA) {
			return defaultValue;
		}
		return validationInfo.getStatusMain().getName();
	}

	public String getStatusMainUri(ValidationInfo validationInfo) {
		return validationInfo == null ? StatusMain.NA.getUri() : validationInfo.getStatusMain().getUri();
	}

	public String getStatusMainUri(ValidationInfo validationInfo, String defaultValue) {
		if (validationInfo == null) {
			return defaultValue;
		}
		// Same rule as the name overload: both null and NA give defaultValue.
		if (validationInfo.getStatusMain() == StatusMain.NA) {
			return defaultValue;
		}
		return validationInfo.getStatusMain().getUri();
	}

}
