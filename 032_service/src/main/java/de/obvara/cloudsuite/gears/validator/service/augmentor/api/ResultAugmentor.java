/*
 * Augmentation result: the output document plus the conformance level, kept as a String rather
 * than as the enum.
 */
package de.obvara.cloudsuite.gears.validator.service.augmentor.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceParam;

/**
 * Unknown JSON fields are skipped instead of failing the read, so extra fields from the producer
 * do not break this type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ServiceParam
public class ResultAugmentor extends ResultCommon {

	private TransportDocument document;

	/**
	 * Because this is a plain string, ConformanceLevel.create is needed to turn a known alias back
	 * into the enum.
	 */
	private String conformanceLevel;

	public String getConformanceLevel() {
        return this.conformanceLevel;
    }

	public void setConformanceLevel(String conformanceLevel) {
        this.conformanceLevel = conformanceLevel;
    }

	public TransportDocument getDocument() {
		return document;
	}

	public void setDocument(TransportDocument document) {
		this.document = document;
	}

}
