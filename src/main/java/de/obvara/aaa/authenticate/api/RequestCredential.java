package de.obvara.aaa.authenticate.api;

import de.obvara.tools.conversation.impl.CommonReplyStage;

/**
 * The reply stage of an authentication that waits for a credential; the client acknowledges it
 * with the credential, described by the credential spec.
 */
public class RequestCredential extends CommonReplyStage {

	public static final String TYPE = "requestCredential";

	private final Object credentialSpec;

	public RequestCredential(Object credentialSpec) {
		super();
		this.credentialSpec = credentialSpec;
	}

	public Object getCredentialSpec() {
		return credentialSpec;
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
