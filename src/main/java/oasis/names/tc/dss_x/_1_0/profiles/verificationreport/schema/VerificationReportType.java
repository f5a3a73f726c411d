/*
 * Top of a verification report: the time of verification from DSS core, the verifier's identity,
 * and a list of individual reports, written in that order. The two single parts have plain getters
 * and setters; the report list is reached only through its getter.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import oasis.names.tc.dss._1_0.core.schema.VerificationTimeInfoType;

/**
 * vr:VerificationReportType: the verification report: time, verifier and one report per signed object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerificationReportType", propOrder = { "verificationTimeInfo", "verifierIdentity", "individualReport" })
public class VerificationReportType {

	// Bound in the DSS core namespace, not the package default.
	@XmlElement(name = "VerificationTimeInfo", namespace = "urn:oasis:names:tc:dss:1.0:core:schema")
	protected VerificationTimeInfoType verificationTimeInfo;

	@XmlElement(name = "VerifierIdentity")
	protected IdentifierType verifierIdentity;

	@XmlElement(name = "IndividualReport")
	protected List<IndividualReportType> individualReport;

	public List<IndividualReportType> getIndividualReport() {
		// Created on first access, so a new report, or an unmarshalled one without
		// IndividualReport elements, returns an empty live list that callers fill directly.
		if (individualReport == null) {
			individualReport = new ArrayList<>();
		}
		return individualReport;
	}

	public VerificationTimeInfoType getVerificationTimeInfo() {
		return verificationTimeInfo;
	}

	public void setVerificationTimeInfo(VerificationTimeInfoType value) {
		this.verificationTimeInfo = value;
	}

	public IdentifierType getVerifierIdentity() {
		return verifierIdentity;
	}

	public void setVerifierIdentity(IdentifierType value) {
		this.verifierIdentity = value;
	}
}
