/*
 * Holds a signer's roles as two separate groups: claimed roles in the XAdES list type, and
 * certified roles in this package's list type. Either group may be null and is then omitted.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.etsi.uri._01903.v1_3.ClaimedRolesListType;

/**
 * vr:SignerRoleType: claimed and certified roles.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignerRoleType", propOrder = { "claimedRoles", "certifiedRoles" })
public class SignerRoleType {

	// Claimed roles are the signer's own assertions, reused unchanged from XAdES.
	@XmlElement(name = "ClaimedRoles")
	protected ClaimedRolesListType claimedRoles;

	// Certified roles have their own type here, apart from the claimed list.
	@XmlElement(name = "CertifiedRoles")
	protected CertifiedRolesListType certifiedRoles;

	public CertifiedRolesListType getCertifiedRoles() {
		return certifiedRoles;
	}

	public void setCertifiedRoles(CertifiedRolesListType value) {
		this.certifiedRoles = value;
	}

	public ClaimedRolesListType getClaimedRoles() {
		return claimedRoles;
	}

	public void setClaimedRoles(ClaimedRolesListType value) {
		this.claimedRoles = value;
	}
}
