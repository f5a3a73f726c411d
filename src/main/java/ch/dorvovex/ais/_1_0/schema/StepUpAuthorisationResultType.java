/*
 * Binds a step-up authorisation result as open content: JAXB turns each known child element into
 * its class and keeps any other as a DOM element.
 */
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * sc:StepUpAuthorisationInfo/Result: open content (lax), e.g. the sc:ConsentURL element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StepUpAuthorisationResultType", propOrder = { "any" })
public class StepUpAuthorisationResultType {

	@XmlAnyElement(lax = true)
	protected List<Object> any;

	// Created on first call and returned live.
	public List<Object> getAny() {
		if (any == null) {
			any = new ArrayList<>();
		}
		return any;
	}
}
