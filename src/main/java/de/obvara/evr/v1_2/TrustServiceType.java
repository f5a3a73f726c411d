/*
 * JAXB bean nesting one TSLInformation element. The accessors keep the upper case TSL while the
 * field is tslInformation; with field access JAXB binds the field, so renaming the accessors does
 * not change the XML.
 */
package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * evr:TrustServiceType: a trust service and the trusted list it is listed in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrustServiceType", propOrder = { "tslInformation" })
public class TrustServiceType {

	@XmlElement(name = "TSLInformation")
	protected TSLInformationType tslInformation;

	public TSLInformationType getTSLInformation() {
		return tslInformation;
	}

	public void setTSLInformation(TSLInformationType value) {
		this.tslInformation = value;
	}
}
