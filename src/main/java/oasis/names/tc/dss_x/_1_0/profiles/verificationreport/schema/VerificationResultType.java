/*
 * Wraps one ResultMajor string, the outcome of a single check such as the time-stamp format check;
 * the accessors get and set it without checks.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * vr:VerificationResultType: a result major URI.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerificationResultType", propOrder = { "resultMajor" })
public class VerificationResultType {

	@XmlElement(name = "ResultMajor")
	protected String resultMajor;

	public String getResultMajor() {
		return resultMajor;
	}

	public void setResultMajor(String value) {
		this.resultMajor = value;
	}
}
