package de.obvara.cloudsuite.gears.report.model.api;

/**
 * Basic document info to be used in a validation report.
 * 
 *
 */
public interface DocumentInfo {

	Algorithm getDigestAlgorithm();

	/**
	 * Digest as a string, only meaningful together with getDigestAlgorithm().
	 */
	String getDigestValue();

	String getName();

}
