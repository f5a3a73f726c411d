/*
 * Binds the signatures of a batch request as a repeated ExtendedSignatureObject element, written
 * in list order.
 */
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * sc:SignatureObjects: the signatures of a batch request, one ExtendedSignatureObject per document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureObjectsType", propOrder = { "extendedSignatureObject" })
public class SignatureObjectsType {

	@XmlElement(name = "ExtendedSignatureObject")
	protected List<ExtendedSignatureObjectType> extendedSignatureObject;

	// Created on first call and returned live; add one entry per document here, since the type has
	// no setter.
	public List<ExtendedSignatureObjectType> getExtendedSignatureObject() {
		if (extendedSignatureObject == null) {
			extendedSignatureObject = new ArrayList<>();
		}
		return extendedSignatureObject;
	}
}
