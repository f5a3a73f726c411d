/*
 * Carries the signed data-object properties of a signature. The data object formats and commitment
 * type indications are reused as-is from XAdES. The two kinds of content timestamp are turned into
 * timestamp validity results, and an optional reason string follows. The four repeatable fields
 * are lists that are created lazily by their getters and have no setters, so callers fill them in
 * place. A null reason omits the Reason element.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import org.etsi.uri._01903.v1_3.CommitmentTypeIndicationType;
import org.etsi.uri._01903.v1_3.DataObjectFormatType;

/**
 * vr:SignedDataObjectPropertiesType: the signed data object properties (XAdES) and the reason.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignedDataObjectPropertiesType", propOrder = { "dataObjectFormat", "commitmentTypeIndication", "allDataObjectsTimeStamp", "individualDataObjectsTimeStamp", "reason" })
public class SignedDataObjectPropertiesType {

	// Reused XAdES elements carry the ETSI namespace explicitly. The timestamp and reason elements
	// below do not name a namespace.
	@XmlElement(name = "DataObjectFormat", namespace = "http://uri.etsi.org/01903/v1.3.2#")
	protected List<DataObjectFormatType> dataObjectFormat;

	@XmlElement(name = "CommitmentTypeIndication", namespace = "http://uri.etsi.org/01903/v1.3.2#")
	protected List<CommitmentTypeIndicationType> commitmentTypeIndication;

	// Timestamps covering all data objects and those covering individual ones are kept in separate
	// lists, each holding a validity result rather than the raw token.
	@XmlElement(name = "AllDataObjectsTimeStamp")
	protected List<TimeStampValidityType> allDataObjectsTimeStamp;

	@XmlElement(name = "IndividualDataObjectsTimeStamp")
	protected List<TimeStampValidityType> individualDataObjectsTimeStamp;

	@XmlElement(name = "Reason")
	protected String reason;

	// Each list getter follows the same pattern: it creates the list on first call and then
	// returns that live instance every time. An unread field stays null, and JAXB writes no
	// elements for it.
	public List<TimeStampValidityType> getAllDataObjectsTimeStamp() {
		if (allDataObjectsTimeStamp == null) {
			allDataObjectsTimeStamp = new ArrayList<>();
		}
		return allDataObjectsTimeStamp;
	}

	public List<CommitmentTypeIndicationType> getCommitmentTypeIndication() {
		if (commitmentTypeIndication == null) {
			commitmentTypeIndication = new ArrayList<>();
		}
		return commitmentTypeIndication;
	}

	public List<DataObjectFormatType> getDataObjectFormat() {
		if (dataObjectFormat == null) {
			dataObjectFormat = new ArrayList<>();
		}
		return dataObjectFormat;
	}

	public List<TimeStampValidityType> getIndividualDataObjectsTimeStamp() {
		if (individualDataObjectsTimeStamp == null) {
			individualDataObjectsTimeStamp = new ArrayList<>();
		}
		return individualDataObjectsTimeStamp;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String value) {
		this.reason = value;
	}
}
