/*
 * Holds sc:CRLs as raw bytes per CRL element, one DER CRL each, which JAXB writes as base64 text.
 */
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * sc:CRLs: DER encoded CRLs (base64 on the wire).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CRLList", propOrder = { "crl" })
public class CRLList {

	@XmlElement(name = "CRL")
	protected List<byte[]> crl;

	// Created on first call and returned live; callers add CRLs to this list, as the type has no
	// setter.
	public List<byte[]> getCRL() {
		if (crl == null) {
			crl = new ArrayList<>();
		}
		return crl;
	}
}
