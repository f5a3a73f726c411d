package de.obvara.cloudsuite.gears.report.model.api;

import java.math.BigInteger;
import java.time.Instant;

/**
 * Basic certificate info to be used in a validation report.
 * 
 *
 */
public interface CertificateInfo {

	Algorithm getDigestAlgorithm();

	String getDigestValue();

	PrincipalInfo getIssuer();

	/**
	 * BigInteger, because X.509 serial numbers can exceed the long range.
	 */
	BigInteger getSerialNumber();

	PrincipalInfo getSubject();

	Instant getValidFrom();

	Instant getValidTo();

}
