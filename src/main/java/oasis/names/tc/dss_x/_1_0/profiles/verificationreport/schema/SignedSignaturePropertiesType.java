/*
 * Holds the signed signature properties. The signing time, signing certificate, policy identifier
 * and production place come from XAdES, in the ETSI namespace. The signer role and location use
 * types from this package. The order of the six fields in propOrder sets the order in which they
 * are written.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

import org.etsi.uri._01903.v1_3.CertIDListType;
import org.etsi.uri._01903.v1_3.SignaturePolicyIdentifierType;
import org.etsi.uri._01903.v1_3.SignatureProductionPlaceType;

/**
 * vr:SignedSignaturePropertiesType: signing time, certificate, policy, place, role and location.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignedSignaturePropertiesType", propOrder = { "signingTime", "signingCertificate", "signaturePolicyIdentifier", "signatureProductionPlace", "signerRole", "location" })
public class SignedSignaturePropertiesType {

	// The four XAdES fields name the ETSI namespace explicitly, while signerRole and location do
	// not.
	@XmlElement(name = "SigningTime", namespace = "http://uri.etsi.org/01903/v1.3.2#")
	protected XMLGregorianCalendar signingTime;

	// Holds the XAdES certificate reference list as given, not a check of the certificate.
	@XmlElement(name = "SigningCertificate", namespace = "http://uri.etsi.org/01903/v1.3.2#")
	protected CertIDListType signingCertificate;

	@XmlElement(name = "SignaturePolicyIdentifier", namespace = "http://uri.etsi.org/01903/v1.3.2#")
	protected SignaturePolicyIdentifierType signaturePolicyIdentifier;

	@XmlElement(name = "SignatureProductionPlace", namespace = "http://uri.etsi.org/01903/v1.3.2#")
	protected SignatureProductionPlaceType signatureProductionPlace;

	// Uses this package's SignerRoleType instead of the XAdES type, so certified roles can be
	// reported as checked results.
	@XmlElement(name = "SignerRole")
	protected SignerRoleType signerRole;

	// Free text with no structure, separate from the structured production place above.
	@XmlElement(name = "Location")
	protected String location;

	public String getLocation() {
		return location;
	}

	public void setLocation(String value) {
		this.location = value;
	}

	public SignaturePolicyIdentifierType getSignaturePolicyIdentifier() {
		return signaturePolicyIdentifier;
	}

	public void setSignaturePolicyIdentifier(SignaturePolicyIdentifierType value) {
		this.signaturePolicyIdentifier = value;
	}

	public SignatureProductionPlaceType getSignatureProductionPlace() {
		return signatureProductionPlace;
	}

	public void setSignatureProductionPlace(SignatureProductionPlaceType value) {
		this.signatureProductionPlace = value;
	}

	public SignerRoleType getSignerRole() {
		return signerRole;
	}

	public void setSignerRole(SignerRoleType value) {
		this.signerRole = value;
	}

	public CertIDListType getSigningCertificate() {
		return signingCertificate;
	}

	public void setSigningCertificate(CertIDListType value) {
		this.signingCertificate = value;
	}

	// The value may be null when the signature carried no signing time.
	public XMLGregorianCalendar getSigningTime() {
		return signingTime;
	}

	public void setSigningTime(XMLGregorianCalendar value) {
		this.signingTime = value;
	}
}
