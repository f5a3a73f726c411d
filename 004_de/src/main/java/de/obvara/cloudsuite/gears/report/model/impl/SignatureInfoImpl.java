/*
 * Mutable aggregate of everything reported about one signature: creation time, signature and
 * digest algorithms, digest value, signer, timestamp attribute, per-aspect validation results,
 * reason, contact info, name, and lists of qualities and territories. Setters fill it field by
 * field. Getters hand back the stored references, except that missing signature and digest
 * algorithms read as Algorithm.NA. Each fixed validation aspect has its own field, while
 * validations of other types go into a map keyed by their type string, so each type holds at most
 * one entry. Deprecated getters log a warning naming the newer property. Most of them return the
 * warning text, but the two certificate getters return the certificate reached through the signer
 * or the timestamp attribute.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.Algorithm;
import de.obvara.cloudsuite.gears.report.model.api.BasicValidationInfo;
import de.obvara.cloudsuite.gears.report.model.api.CertificateInfo;
import de.obvara.cloudsuite.gears.report.model.api.CertificateValidationInfo;
import de.obvara.cloudsuite.gears.report.model.api.ConformityValidationInfo;
import de.obvara.cloudsuite.gears.report.model.api.IntegrityValidationInfo;
import de.obvara.cloudsuite.gears.report.model.api.OtherValidationInfo;
import de.obvara.cloudsuite.gears.report.model.api.SignatureInfo;
import de.obvara.cloudsuite.gears.report.model.api.SignerInfo;
import de.obvara.cloudsuite.gears.report.model.api.TimestampAttributeInfo;
import de.obvara.cloudsuite.gears.report.model.api.TimestampValidationInfo;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureInfoImpl implements SignatureInfo {

	private static final Logger Log = LoggerFactory.getLogger(SignatureInfoImpl.class);

	private Instant createdAt; // single
	private Algorithm signatureAlgorithm; // single
	private Algorithm digestAlgorithm; // single
	private String digestValue; // single
	/**
	 * There is one field per fixed validation aspect. Each getter returns null until its setter
	 * runs, with no NA fallback, unlike the algorithm getters.
	 */
	private BasicValidationInfo basicValidation; // single
	private IntegrityValidationInfo integrityValidation; // single
	private CertificateValidationInfo certificateValidation; // single
	private TimestampValidationInfo timestampValidation; // single
	private ConformityValidationInfo conformityValidation; // single
	private SignerInfo signer; // single
	private TimestampAttributeInfo timestampAttribute; // single
	/**
	 * Entries are keyed by each entry's getType(), so a second entry of the same type replaces the
	 * first.
	 */
	private Map<String, OtherValidationInfo> otherValidation = new HashMap<>(); // multiple, keyed by type
	/**
	 * A boxed Boolean, null when never set, which keeps it distinct from an explicit false.
	 */
	private Boolean ltvEnabled; // single
	private String reason; // single
	private String contactInfo; // single
	private String name; // single
	/**
	 * These lists start empty, so the getters return a list rather than null until a setter
	 * replaces it. The setters store the given list reference itself, so a null passed in is
	 * returned as null.
	 */
	private List<String> signatureQualities = new ArrayList<>(); // multiple
	private List<String> trustServiceTerritories = new ArrayList<>(); // multiple

	@Deprecated
	@SuppressWarnings("null")
	public String getAlgorithm() {
		String warn = "!!! use 'digestAlgorithm.name' instead of 'algorithm'";
		Log.warn(warn);
		return warn;
	}

	@Override
	public BasicValidationInfo getBasicValidation() {
		return basicValidation;
	}

	@Override
	public CertificateValidationInfo getCertificateValidation() {
		return certificateValidation;
	}

	@Deprecated
	@SuppressWarnings("null")
	public String getConformityReport() {
		String warn = "!!! use 'conformityStatusMain.uri' instead of 'conformityReport'";
		Log.warn(warn);
		return warn;
	}

	@Override
	public ConformityValidationInfo getConformityValidation() {
		return conformityValidation;
	}

	@Override
	public String getContactInfo() {
		return contactInfo;
	}

	@Override
	public Instant getCreatedAt() {
		return createdAt;
	}

	@Deprecated
	@SuppressWarnings("null")
	public String getCreationDate() {
		String warn = "!!! use 'createdAt' instead of 'creationDate'";
		Log.warn(warn);
		return warn;
	}

	@Override
	public Algorithm getDigestAlgorithm() {
		// Null is reported as Algorithm.NA, so a caller checks isNA() instead of testing for null.
		return digestAlgorithm == null ? Algorithm.NA : digestAlgorithm;
	}

	@Override
	public String getDigestValue() {
		return digestValue;
	}

	@Override
	public IntegrityValidationInfo getIntegrityValidation() {
		return integrityValidation;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public OtherValidationInfo getOtherValidation(String type) {
		// Returns null for a type that was never set. The lookup uses the exact string, so type
		// URNs must match character for character.
		return otherValidation.get(type);
	}

	@Override
	public String getReason() {
		return reason;
	}

	@Override
	public Algorithm getSignatureAlgorithm() {
		// Uses the same NA fallback as the digest algorithm.
		return signatureAlgorithm == null ? Algorithm.NA : signatureAlgorithm;
	}

	@Override
	public List<String> getSignatureQualities() {
		// Returns the stored list itself, so changes the caller makes show up in this object.
		return signatureQualities;
	}

	@Override
	public SignerInfo getSigner() {
		return signer;
	}

	@Deprecated
	@SuppressWarnings("null")
	public CertificateInfo getSignerCerInfo() {
		String warn = "!!! use 'signer.certificate' instead of 'signerCerInfo'";
		Log.warn(warn);
		// Unlike most deprecated getters here, this returns real data: the signer's certificate,
		// or null when no signer is set.
		return signer == null ? null : signer.getCertificate();
	}

	@Deprecated
	@SuppressWarnings("null")
	public String getStatus() {
		String warn = "!!! use 'signatureStatusMain.uri' instead of 'status'";
		Log.warn(warn);
		return warn;
	}

	@Override
	public TimestampAttributeInfo getTimestampAttribute() {
		return timestampAttribute;
	}

	@Deprecated
	@SuppressWarnings("null")
	public CertificateInfo getTimestampCerInfo() {
		String warn = "!!! use 'timestampAttribute.certificate' instead of 'timestampCerInfo'";
		Log.warn(warn);
		// Returns the timestamp attribute's certificate, or null when the attribute is absent.
		return timestampAttribute == null ? null : timestampAttribute.getCertificate();
	}

	@Deprecated
	@SuppressWarnings("null")
	public String getTimestampStatus() {
		String warn = "!!! use 'timestampStatusMain.uri' instead of 'timestampStatus'";
		Log.warn(warn);
		return warn;
	}

	@Override
	public TimestampValidationInfo getTimestampValidation() {
		return timestampValidation;
	}

	@Override
	public List<String> getTrustServiceTerritories() {
		return trustServiceTerritories;
	}

	@Override
	public Boolean isLtvEnabled() {
		// May return null when never set, so unboxing the result into a boolean would throw.
		return ltvEnabled;
	}

	public void setBasicValidation(BasicValidationInfo basicValidation) {
		this.basicValidation = basicValidation;
	}

	public void setCertificateValidation(CertificateValidationInfo certificateValidation) {
		this.certificateValidation = certificateValidation;
	}

	public void setConformityValidation(ConformityValidationInfo conformityValidation) {
		this.conformityValidation = conformityValidation;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	public void setCreatedAt(Instant createdAt) {
		this.createdAt = createdAt;
	}

	public void setDigestAlgorithm(Algorithm digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public void setDigestValue(String digestValue) {
		this.digestValue = digestValue;
	}

	public void setIntegrityValidation(IntegrityValidationInfo integrityValidation) {
		this.integrityValidation = integrityValidation;
	}

	public void setLtvEnabled(Boolean ltvEnabled) {
		this.ltvEnabled = ltvEnabled;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOtherValidation(OtherValidationInfo otherValidation) {
		// Adds to the map instead of replacing it, so validations of different types accumulate
		// and one whose type is already present overwrites the old entry. A null argument throws
		// here, because getType() is called on it.
		this.otherValidation.put(otherValidation.getType(), otherValidation);
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setSignatureAlgorithm(Algorithm digestAlgorithm) {
		// Passing null here makes getSignatureAlgorithm report Algorithm.NA.
		this.signatureAlgorithm = digestAlgorithm;
	}

	public void setSignatureQualities(List<String> signatureQualities) {
		// Replaces the list reference, so later getSignatureQualities calls return this same list.
		this.signatureQualities = signatureQualities;
	}

	public void setSigner(SignerInfo signer) {
		this.signer = signer;
	}

	public void setTimestampAttribute(TimestampAttributeInfo timestampAttribute) {
		this.timestampAttribute = timestampAttribute;
	}

	public void setTimestampValidation(TimestampValidationInfo timestampValidation) {
		this.timestampValidation = timestampValidation;
	}

	public void setTrustServiceTerritories(List<String> trustServiceTerritories) {
		// Replaces the list reference, so a null argument is returned by the getter as null.
		this.trustServiceTerritories = trustServiceTerritories;
	}
}
