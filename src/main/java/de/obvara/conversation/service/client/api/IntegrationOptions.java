package de.obvara.conversation.service.client.api;

/**
 * How a conversation is integrated into its client: where the client's user interface lives and
 * whether pages are shown embedded in it. Taken from the request options "integration".
 */
public class IntegrationOptions {

	/** The URI the user comes back to when a page opened by the conversation ends. */
	private String redirectUri;

	/** The pages of the conversation are shown within the client's user interface. */
	private boolean embedded;

	/** Support for clients of the earlier integration protocol. */
	private boolean legacy;

	public String getRedirectUri() {
		return redirectUri;
	}

	public boolean isEmbedded() {
		return embedded;
	}

	public boolean isLegacy() {
		return legacy;
	}

	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	public void setLegacy(boolean legacy) {
		this.legacy = legacy;
	}

	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

}
