/*
 * Authenticates by checking a password credential against the passcode held by its module. When no
 * passcode is set, the reply stage is a result stage, so the base authenticate completes at once
 * without asking for a credential. Otherwise the base class requests a credential, and the answer
 * reaches the passcode check below through verify.
 */
package de.obvara.aaa.authenticate.module.dummy;

import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationContext;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationModule;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.aaa.authenticate.impl.PasswordCredential;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.ResultStage;
import de.obvara.tools.functor.IArgs;

import javax.security.auth.Subject;

public class DummyAuthenticationContext extends CommonAuthenticationContext {
	public DummyAuthenticationContext(CommonAuthenticationModule authenticationModule, Subject subject) {
		super(authenticationModule, subject);
	}

	@Override
	protected void basicVerify(CommonAuthenticationState state, ICredential credential) throws AuthenticationException {
		// A credential of another type makes this cast throw, and the base class's generic
		// exception branch marks the attempt failed and completes the conversation exceptionally.
		PasswordCredential pw = (PasswordCredential) credential;
		// The comparison is exact and case-sensitive. A mismatch throws AuthenticationFailed,
		// which the base class records as "authentication_failed". It then ends the conversation
		// unless isRetry returns true.
		if (!getAuthenticationModule().getPasscode().equals(new String(pw.getPassword()))) {
			throw new AuthenticationFailed();
		}
	}

	@Override
	protected IReplyStage createReplyStage(IArgs authenticationArgs) {
		// without a passcode authentication succeeds immediately
		return getAuthenticationModule().getPasscode() == null ? new ResultStage<>() : super
				.createReplyStage(authenticationArgs);
	}

	/**
	 * Narrows the return type so this class can call getPasscode; the cast holds for contexts
	 * created by DummyAuthenticationModule.createContext.
	 */
	@Override
	public DummyAuthenticationModule getAuthenticationModule() {
		return (DummyAuthenticationModule) super.getAuthenticationModule();
	}
}
