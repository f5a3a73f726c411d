/*
 * Mutable holder for one certificate's report data: validity period, subject and issuer
 * principals, serial number, and a digest with its algorithm. Setters fill the fields one at a
 * time, and the interface getters return them unchanged, except that a missing digest algorithm
 * reads as Algorithm.NA. The deprecated getters for old property names carry no data. Each one
 * logs a warning naming the replacement property and returns that same warning text, so a caller
 * still using an old name receives the hint as its value.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.Algorithm;
import de.obvara.cloudsuite.gears.report.model.api.CertificateInfo;
import de.obvara.cloudsuite.gears.report.model.api.PrincipalInfo;

import java.math.BigInteger;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateInfoImpl implements CertificateInfo {

	private static final Logger Log = LoggerFactory.getLogger(CertificateInfoImpl.class);

	private Instant validFrom; // single
	private Instant validTo; // single
	private PrincipalInfo subject; // single
	private PrincipalInfo issuer; // single
	private BigInteger serialNumber; // single
	private Algorithm digestAlgorithm; // single
	private String digestValue; // single

	@Deprecated
	public String getCertificateFor() {
		String warn = "!!! use 'subject.cn' instead of 'certificateFor'";
		Log.warn(warn);
		return warn;
	}

	@Deprecated
	public String getCertificateFrom() {
		String warn = "!!! use 'issuer.cn' instead of 'certificateFrom'";
		Log.warn(warn);
		return warn;
	}

	@Override
	public PrincipalInfo getIssuer() {
		return issuer;
	}

	@Override
	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	@Override
	public PrincipalInfo getSubject() {
		return subject;
	}

	@Override
	public Instant getValidFrom() {
		return validFrom;
	}

	/**
	 * This getter does not override the interface. Its only output is the logged warning and the
	 * returned warning text.
	 */
	@SuppressWarnings("unused")
	@Deprecated
	public String getValidTill() {
		String warn = "!!! use 'validTo' instead of 'validTill'";
		Log.warn(warn);
		return warn;
	}

	@Override
	public Instant getValidTo() {
		return validTo;
	}

	public void setIssuer(PrincipalInfo issuer) {
		this.issuer = issuer;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSubject(PrincipalInfo subject) {
		this.subject = subject;
	}

	public void setValidFrom(Instant validFrom) {
		this.validFrom = validFrom;
	}

	public void setValidTo(Instant validTo) {
		this.validTo = validTo;
	}

	@Override
	public Algorithm getDigestAlgorithm() {
		// A null digest algorithm is reported as Algorithm.NA, so callers can use isNA() or
		// getName() without a null check.
		return digestAlgorithm == null ? Algorithm.NA : digestAlgorithm;
	}

	@Override
	public String getDigestValue() {
		return digestValue;
	}

	public void setDigestAlgorithm(Algorithm algorithm) {
		this.digestAlgorithm = algorithm;
	}

	public void setDigestValue(String hashValue) {
		this.digestValue = hashValue;
	}
}
