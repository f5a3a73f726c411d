/*
 * Mutable holder for one timestamp's generation time, its signature details and the digest
 * algorithm and value, filled through setters and read through the TimestampInfo getters; every
 * field starts null.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.Algorithm;
import de.obvara.cloudsuite.gears.report.model.api.SignatureInfo;
import de.obvara.cloudsuite.gears.report.model.api.TimestampInfo;

import java.time.Instant;

public class TimestampInfoImpl implements TimestampInfo {

	private Instant generationTime;

	private SignatureInfo signature;
	
	private Algorithm digestAlgorithm;
	private String digestValue;

	@Override
	public Instant getGenerationTime() {
		return generationTime;
	}

	@Override
	public SignatureInfo getSignature() {
		return signature;
	}
	
	public void setGenerationTime(Instant generationTime) {
		this.generationTime = generationTime;
	}

	public void setSignature(SignatureInfo signature) {
		this.signature = signature;
	}

	@Override
	public Algorithm getDigestAlgorithm() {
		// An unset algorithm is reported as Algorithm.NA rather than null, so callers can read it
		// without a null check; the digest value has no such fallback.
		return digestAlgorithm == null ? Algorithm.NA : digestAlgorithm;
	}
	
	@Override
	public String getDigestValue() {
		return digestValue;
	}

	public void setDigestAlgorithm(Algorithm digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public void setDigestValue(String digestValue) {
		this.digestValue = digestValue;
	}
}
