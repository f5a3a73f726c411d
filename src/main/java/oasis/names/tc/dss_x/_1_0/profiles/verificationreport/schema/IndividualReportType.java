/*
 * Reports on one signed object. The SignedObjectIdentifier says which object the report covers,
 * the DSS core Result gives the overall outcome, and Details carries open-ended content. The three
 * elements are written in that order.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss._1_0.core.schema.Result;

/**
 * vr:IndividualReportType: the report on one signed object: its identifier, the result and the details.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IndividualReportType", propOrder = { "signedObjectIdentifier", "result", "details" })
public class IndividualReportType {

	@XmlElement(name = "SignedObjectIdentifier")
	protected SignedObjectIdentifierType signedObjectIdentifier;

	// Unlike its sibling fields, this element names the DSS core namespace explicitly. The core
	// Result element is therefore written under that namespace rather than the one used for the
	// other elements here.
	@XmlElement(name = "Result", namespace = "urn:oasis:names:tc:dss:1.0:core:schema")
	protected Result result;

	// AnyType holds arbitrary content, so what appears here depends on whoever fills the report.
	@XmlElement(name = "Details")
	protected AnyType details;

	public AnyType getDetails() {
		return details;
	}

	public void setDetails(AnyType value) {
		this.details = value;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result value) {
		this.result = value;
	}

	public SignedObjectIdentifierType getSignedObjectIdentifier() {
		return signedObjectIdentifier;
	}

	public void setSignedObjectIdentifier(SignedObjectIdentifierType value) {
		this.signedObjectIdentifier = value;
	}
}
