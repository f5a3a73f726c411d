/*
 * Report-side enum of ETSI main indications, each with a display name and a URI. It can be created
 * from the library's StatusMainIndication or from an ETSI ValidationStatusType, whose
 * main-indication URI is first parsed into a StatusMainIndication. Any value without a mapping,
 * null included, becomes NA, so callers always get a constant.
 */
package de.obvara.cloudsuite.gears.report.model.api;

import de.obvara.security.report.etsi.StatusMainIndication;

import java.util.HashMap;
import java.util.Map;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * Enumeration of main ETSI status
 * 
 *
 */
public enum StatusMain {

	TOTAL_PASSED("TOTAL-PASSED", "urn:etsi:019102:mainindication:total-passed"), //$NON-NLS-1$ //$NON-NLS-2$

	PASSED("PASSED", "urn:etsi:019102:mainindication:passed"), //$NON-NLS-1$ //$NON-NLS-2$

	TOTAL_FAILED("TOTAL-FAILED", "urn:etsi:019102:mainindication:total-failed"), //$NON-NLS-1$ //$NON-NLS-2$

	FAILED("FAILED", "urn:etsi:019102:mainindication:failed"), //$NON-NLS-1$ //$NON-NLS-2$

	INDETERMINATE("INDETERMINATE", "urn:etsi:019102:mainindication:indeterminate"), //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * NA has no ETSI URI, and both its name and its uri are the plain string "NA".
	 */
	NA("NA", "NA"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * No key maps to NA, and getOrDefault supplies NA for any missing key. HashMap accepts a null
	 * key, so create(null) also gives NA.
	 */
	private static Map<StatusMainIndication, StatusMain> mapping = new HashMap<>();

	static {
		mapping.put(StatusMainIndication.FAILED, FAILED);
		mapping.put(StatusMainIndication.INDETERMINATE, INDETERMINATE);
		mapping.put(StatusMainIndication.PASSED, PASSED);
		mapping.put(StatusMainIndication.TOTAL_FAILED, TOTAL_FAILED);
		mapping.put(StatusMainIndication.TOTAL_PASSED, TOTAL_PASSED);
	}

	public static StatusMain create(StatusMainIndication value) {
		// For example, StatusMainIndication.PASSED gives PASSED, and null or any indication left
		// out of the static block gives NA.
		return mapping.getOrDefault(value, StatusMain.NA);
	}

	public static StatusMain create(ValidationStatusType status) {
		// A missing status gives NA rather than an exception.
		if (status == null) {
			return NA;
		}
		String indication = status.getMainIndication();
		// A URI that ofUri does not recognise gives an empty Optional, so the mapping is passed
		// null and NA results.
		StatusMainIndication etsiIndication = StatusMainIndication.ofUri(indication).orElse(null);
		return create(etsiIndication);
	}

	private String name;
	private String uri;

	private StatusMain(String name, String uri) {
		this.name = name;
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * Plain FAILED and TOTAL_FAILED both count as failed, and isPassed groups PASSED and
	 * TOTAL_PASSED the same way. INDETERMINATE and NA fall in neither group.
	 */
	public boolean isFailed() {
		return this == TOTAL_FAILED || this == FAILED;
	}

	public boolean isIndeterminate() {
		return this == INDETERMINATE;
	}

	public boolean isNA() {
		return this == NA;
	}

	public boolean isPassed() {
		return this == TOTAL_PASSED || this == PASSED;
	}

}
