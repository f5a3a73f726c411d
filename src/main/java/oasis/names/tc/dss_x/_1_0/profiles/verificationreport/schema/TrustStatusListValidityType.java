/*
 * Names the trusted list a certificate path was checked against, by its tag and the list's ETSI
 * scheme information; the accessors get and set the two fields without checks.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.etsi.uri._02231.v2_.TSLSchemeInformationType;

/**
 * vr:TrustStatusListValidityType: the trusted list a path rests on.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrustStatusListValidityType", propOrder = { "tslTag", "schemeInformation" })
public class TrustStatusListValidityType {

	@XmlElement(name = "TSLTag")
	protected String tslTag;

	// Overrides the package default namespace because this element belongs to the ETSI trusted
	// list schema.
	@XmlElement(name = "SchemeInformation", namespace = "http://uri.etsi.org/02231/v2#")
	protected TSLSchemeInformationType schemeInformation;

	public TSLSchemeInformationType getSchemeInformation() {
		return schemeInformation;
	}

	public void setSchemeInformation(TSLSchemeInformationType value) {
		this.schemeInformation = value;
	}

	public String getTSLTag() {
		return tslTag;
	}

	public void setTSLTag(String value) {
		this.tslTag = value;
	}
}
