/*
 * Holds sc:OCSPs as raw bytes per OCSP element, one DER response each, which JAXB writes as base64
 * text.
 */
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * sc:OCSPs: DER encoded OCSP responses (base64 on the wire).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OCSPList", propOrder = { "ocsp" })
public class OCSPList {

	@XmlElement(name = "OCSP")
	protected List<byte[]> ocsp;

	// Created on first call and returned live; callers add responses to it, as there is no setter.
	public List<byte[]> getOCSP() {
		if (ocsp == null) {
			ocsp = new ArrayList<>();
		}
		return ocsp;
	}
}
