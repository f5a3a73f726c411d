package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;

/**
 * Replaces the artifact with the same id in the running viewer flow.
 */
public class RequestSetArtifact {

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
