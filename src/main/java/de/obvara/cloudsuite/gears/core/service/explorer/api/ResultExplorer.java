package de.obvara.cloudsuite.gears.core.service.explorer.api;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;
import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;

import java.util.List;

/**
 * The result of an explorer flow: the names of its documents and the artifacts the client added.
 */
public class ResultExplorer extends ResultCommon {

	private List<String> documentNames;

	private List<DtoArtifact> artifacts;

	public List<DtoArtifact> getArtifacts() {
		return artifacts;
	}

	public List<String> getDocumentNames() {
		return documentNames;
	}

	public void setArtifacts(List<DtoArtifact> artifacts) {
		this.artifacts = artifacts;
	}

	public void setDocumentNames(List<String> documentNames) {
		this.documentNames = documentNames;
	}

}
