/*
 * Breaks a path check down into one CertificateValidityType per certificate, plus an optional
 * trust-status-list result and a trust anchor result. The certificate list is created lazily and
 * exposed live, while the other two fields are set through plain setters.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * vr:CertificatePathValidityVerificationDetailType: the checks of each certificate of a path.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificatePathValidityVerificationDetailType", propOrder = { "certificateValidity", "tslValidity", "trustAnchor" })
public class CertificatePathValidityVerificationDetailType {

	@XmlElement(name = "CertificateValidity")
	protected List<CertificateValidityType> certificateValidity;

	@XmlElement(name = "TSLValidity")
	protected TrustStatusListValidityType tslValidity;

	@XmlElement(name = "TrustAnchor")
	protected VerificationResultType trustAnchor;

	// The result is never null, because the first call installs an empty ArrayList. Entries are
	// written as CertificateValidity elements in list order, so readers see them in the order the
	// caller added them.
	public List<CertificateValidityType> getCertificateValidity() {
		if (certificateValidity == null) {
			certificateValidity = new ArrayList<>();
		}
		return certificateValidity;
	}

	public TrustStatusListValidityType getTSLValidity() {
		return tslValidity;
	}

	public void setTSLValidity(TrustStatusListValidityType value) {
		this.tslValidity = value;
	}

	public VerificationResultType getTrustAnchor() {
		return trustAnchor;
	}

	public void setTrustAnchor(VerificationResultType value) {
		this.trustAnchor = value;
	}
}
