/*
 * JAXB binding of an algorithm URI and the result of checking whether that algorithm was suitable.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * vr:AlgorithmValidityType: an algorithm URI and whether it is suitable.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AlgorithmValidityType", propOrder = { "algorithm", "suitability" })
public class AlgorithmValidityType {

	// The algorithm URI as plain text, null when absent.
	@XmlElement(name = "Algorithm")
	protected String algorithm;

	// Null when no suitability was reported, so readers check for null before reading the result.
	@XmlElement(name = "Suitability")
	protected VerificationResultType suitability;

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String value) {
		this.algorithm = value;
	}

	public VerificationResultType getSuitability() {
		return suitability;
	}

	public void setSuitability(VerificationResultType value) {
		this.suitability = value;
	}
}
