/*
 * Mutable holder for a validated document's name and its digest value and algorithm. A missing
 * digest algorithm reads as Algorithm.NA, and toString yields the name. The deprecated getters
 * carry no data: each logs a warning pointing to the newer property and returns that warning as
 * its value.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.Algorithm;
import de.obvara.cloudsuite.gears.report.model.api.DocumentInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentInfoImpl implements DocumentInfo {

	private static final Logger Log = LoggerFactory.getLogger(DocumentInfoImpl.class);

	private String name; // single
	private Algorithm digestAlgorithm; // single
	private String digestValue; // single

	@Deprecated
	public String getAlgorithm() {
		String warn = "!!! use 'digestAlgorithm.name' instead of 'algorithm'";
		Log.warn(warn);
		return warn;
	}

	@Override
	public Algorithm getDigestAlgorithm() {
		// Null is swapped for the shared NA algorithm, so callers can read getName() from the
		// result without a null check.
		return digestAlgorithm == null ? Algorithm.NA : digestAlgorithm;
	}

	@Override
	public String getDigestValue() {
		return digestValue;
	}

	@Deprecated
	public String getHashValue() {
		String warn = "!!! use 'digestValue' instead of 'hashValue'";
		Log.warn(warn);
		return warn;
	}

	@Override
	public String getName() {
		return name;
	}

	@Deprecated
	public String getSignerDocName() {
		String warn = "!!! use 'name' instead of 'signerDocName'";
		Log.warn(warn);
		return warn;
	}

	@Deprecated
	public String getValidationDate() {
		@SuppressWarnings("null")
		String warn = "!!! use 'validationReport.validatedAt' instead of 'validationDate'";
		Log.warn(warn);
		return warn;
	}

	public void setDigestAlgorithm(Algorithm algorithm) {
		this.digestAlgorithm = algorithm;
	}

	public void setDigestValue(String hashValue) {
		this.digestValue = hashValue;
	}

	public void setName(String signerDocName) {
		this.name = signerDocName;
	}

	@Override
	public String toString() {
		// Returns null when no name has been set.
		return getName();
	}

}
