/*
 * Carries a viewer result for JSON transport: one document name plus a list of DtoArtifact
 * entries, which callers either append one at a time or replace as a whole. Equality and hashing
 * use only these two fields, not those of ResultCommon.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;
import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.tools.jaxrs.ServiceParam;

import java.util.ArrayList;
import java.util.Objects;

@ServiceParam
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultViewer extends ResultCommon {

	private String documentName;
	private java.util.List<DtoArtifact> artifacts = new ArrayList<>();

	/**
	 * Appends to whatever list is held now; after setArtifacts(null) this throws
	 * NullPointerException.
	 */
	public void addArtifact(DtoArtifact artifact) {
		artifacts.add(artifact);
	}

	/**
	 * Returns the held list itself, not a copy, so changes made through it show up in this
	 * result's equals and hashCode.
	 */
	public java.util.List<DtoArtifact> getArtifacts() {
		return artifacts;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setArtifacts(java.util.List<DtoArtifact> artifacts) {
		this.artifacts = artifacts;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null || getClass() != other.getClass()) {
			return false;
		}
		ResultViewer otherResult = (ResultViewer) other;

		return Objects.equals(documentName, otherResult.documentName)
				&& Objects.equals(artifacts, otherResult.artifacts);
	}

	@Override
	public int hashCode() {
		return Objects.hash(documentName, artifacts);
	}

}
