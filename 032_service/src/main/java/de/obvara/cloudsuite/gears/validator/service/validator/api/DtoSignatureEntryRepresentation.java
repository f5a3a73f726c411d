/*
 * Mutable data holder for one signature entry. It holds the type, the signing time, the data hash,
 * the signature itself as a TransportDocument, a change level string, two change flags and
 * DtoAdditionalInfos. Accessors are plain and unchecked, so object fields left unset stay null and
 * both flags default to false.
 */
package de.obvara.cloudsuite.gears.validator.service.validator.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceParam;

@ServiceParam
public class DtoSignatureEntryRepresentation {

	private String type;
	private String signingTime;
	private String dataHash;
	private TransportDocument signature;

	private String changeLevel;

	/**
	 * The getter is named containsCrucialChanges() rather than is/get, so Jackson would not see it
	 * as a bean property. Annotating the field keeps this flag in the JSON in both directions.
	 */
	@JsonProperty
	private boolean containsCrucialChanges;

	/**
	 * Annotated for the same reason as the flag above, since containsVisualChanges() is not a
	 * bean-style getter.
	 */
	@JsonProperty
	private boolean containsVisualChanges;

	private DtoAdditionalInfos additionalInfos;

	public boolean containsCrucialChanges() {
		return containsCrucialChanges;
	}

	public boolean containsVisualChanges() {
		return containsVisualChanges;
	}

	public DtoAdditionalInfos getAdditionalInfos() {
		return additionalInfos;
	}

	public String getChangeLevel() {
		return changeLevel;
	}

	public String getDataHash() {
		return dataHash;
	}

	public TransportDocument getSignature() {
		return signature;
	}

	public String getSigningTime() {
		return signingTime;
	}

	public String getType() {
		return type;
	}

	public void setAdditionalInfos(DtoAdditionalInfos additionalInfos) {
		this.additionalInfos = additionalInfos;
	}

	public void setChangeLevel(String changeLevel) {
		this.changeLevel = changeLevel;
	}

	public void setContainsCrucialChanges(boolean containsCrucialChanges) {
		this.containsCrucialChanges = containsCrucialChanges;
	}

	public void setContainsVisualChanges(boolean containsVisualChanges) {
		this.containsVisualChanges = containsVisualChanges;
	}

	public void setDataHash(String dataHash) {
		this.dataHash = dataHash;
	}

	public void setSignature(TransportDocument signature) {
		this.signature = signature;
	}

	public void setSigningTime(String signingTime) {
		this.signingTime = signingTime;
	}

	public void setType(String type) {
		this.type = type;
	}

}
