/*
 * Lists the checks of the attribute certificates behind certified roles, one
 * AttributeCertificateValidityType per certificate, as a JAXB bean with a single lazily created
 * list.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * vr:CertifiedRolesListType: the checks of the attribute certificates of certified roles.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertifiedRolesListType", propOrder = { "attributeCertificateValidity" })
public class CertifiedRolesListType {

	@XmlElement(name = "AttributeCertificateValidity")
	protected List<AttributeCertificateValidityType> attributeCertificateValidity;

	// Returns the live list, which is never null. There is no setter, so entries are added here
	// and are written in list order.
	public List<AttributeCertificateValidityType> getAttributeCertificateValidity() {
		if (attributeCertificateValidity == null) {
			attributeCertificateValidity = new ArrayList<>();
		}
		return attributeCertificateValidity;
	}
}
