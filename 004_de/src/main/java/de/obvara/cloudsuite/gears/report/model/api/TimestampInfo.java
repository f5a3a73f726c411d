/*
 * Timestamp data: generation time, digest algorithm and value, and a nested SignatureInfo for the
 * timestamp's own signature.
 */
package de.obvara.cloudsuite.gears.report.model.api;

import java.time.Instant;

/**
 * Ein Zeitstempel
 * 
 *
 */
public interface TimestampInfo {

	public Algorithm getDigestAlgorithm();

	public String getDigestValue();

	public Instant getGenerationTime();

	public SignatureInfo getSignature();

}
