/*
 * Names the running viewer conversation by its handle and carries the DtoArtifact to add to it;
 * both fields stay null until set.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;

/**
 * Adds an artifact to the running viewer flow.
 */
public class RequestAddArtifact {

	private String conversationHandle;

	private DtoArtifact artifact;

	public DtoArtifact getArtifact() {
		return artifact;
	}

	public String getConversationHandle() {
		return conversationHandle;
	}

	public void setArtifact(DtoArtifact artifact) {
		this.artifact = artifact;
	}

	public void setConversationHandle(String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

}
