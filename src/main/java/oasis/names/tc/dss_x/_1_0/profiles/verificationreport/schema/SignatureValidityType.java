/*
 * Pairs the mathematical check of a signature value with the check of the algorithm used. The two
 * elements are written in that order. OCSPValidityType also reuses this type for the signature on
 * an OCSP response.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * vr:SignatureValidityType: the mathematical check of a signature and its algorithm.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureValidityType", propOrder = { "sigMathOK", "signatureAlgorithm" })
public class SignatureValidityType {

	// The cryptographic outcome only. Whether the algorithm is acceptable is recorded separately
	// in signatureAlgorithm.
	@XmlElement(name = "SigMathOK")
	protected VerificationResultType sigMathOK;

	// The check of the signature algorithm itself, independent of whether the math succeeded.
	@XmlElement(name = "SignatureAlgorithm")
	protected AlgorithmValidityType signatureAlgorithm;

	public VerificationResultType getSigMathOK() {
		return sigMathOK;
	}

	public void setSigMathOK(VerificationResultType value) {
		this.sigMathOK = value;
	}

	public AlgorithmValidityType getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(AlgorithmValidityType value) {
		this.signatureAlgorithm = value;
	}
}
