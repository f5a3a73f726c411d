package de.obvara.cloudsuite.gears.report.model.api;

/**
 * Basic signer info to be used in a validation report.
 * 
 *
 */
public interface SignerInfo {

	CertificateInfo getCertificate();

	/**
	 * Whether the signer certificate carries a pseudonym instead of a name.
	 */
	boolean isPseudonym();

}
