/*
 * Wraps one DSS core TstInfo so the time-stamp content is written as an element with a single
 * TstInfo child; the accessors get and set it without checks.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import oasis.names.tc.dss._1_0.core.schema.TstInfo;

/**
 * vr:TstContentType: the content of a time-stamp token.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TstContentType", propOrder = { "tstInfo" })
public class TstContentType {

	// Named in the DSS core namespace, not in this package's default one.
	@XmlElement(name = "TstInfo", namespace = "urn:oasis:names:tc:dss:1.0:core:schema")
	protected TstInfo tstInfo;

	public TstInfo getTstInfo() {
		return tstInfo;
	}

	public void setTstInfo(TstInfo value) {
		this.tstInfo = value;
	}
}
