/*
 * Builds a CompositeAuthenticationModule from args that name the dummy module as factory,
 * optionally with a passcode in that module's own args, and runs authentication conversations
 * against it. With a passcode, the conversation waits for a password credential and completes
 * normally only when the password matches. Without one, it completes without any reply and leaves
 * evidence on the subject.
 */
package de.obvara.aaa.authenticate.module.composite;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.impl.GenericAuthenticationEvidence;
import de.obvara.aaa.authenticate.impl.PasswordCredential;
import de.obvara.aaa.authenticate.module.dummy.DummyAuthenticationModule;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A composite module built from args, as the signers build it: the named modules get their args.
 */
class CompositeAuthenticationModuleTest {

	/**
	 * The spec under ARG_AUTHENTICATION names the module class and, only for a non-null passcode,
	 * nests the module args under args; with null, no args entry exists at all.
	 */
	static CompositeAuthenticationModule fromArgs(String passcode) throws Exception {
		IArgs spec = Args.create();
		spec.put("factory", DummyAuthenticationModule.class.getName()); //$NON-NLS-1$
		if (passcode != null) {
			IArgs moduleArgs = Args.create();
			moduleArgs.put("passcode", passcode); //$NON-NLS-1$
			spec.put("args", moduleArgs); //$NON-NLS-1$
		}
		IArgs args = Args.create();
		args.put(CompositeAuthenticationModule.ARG_AUTHENTICATION, spec);
		CompositeAuthenticationModule module = new CompositeAuthenticationModule();
		module.initFromArgs(args);
		return module;
	}

	/**
	 * Starts a conversation on a fresh context and answers its reply stage with the user name user
	 * and the given password, which must not be null. Waiting for the result is left to the
	 * caller.
	 */
	static IConversation<Void> authenticate(CompositeAuthenticationModule module, String password) {
		IConversation<Void> conversation = module.createContext(null).authenticate(Args.create());
		conversation.getReplyStage().ack(new PasswordCredential("user", password.toCharArray())); //$NON-NLS-1$
		return conversation;
	}

	@Test
	void passcodeFromArgsIsChecked() throws Exception {
		CompositeAuthenticationModule module = fromArgs("1234"); //$NON-NLS-1$
		IConversation<Void> right = authenticate(module, "1234"); //$NON-NLS-1$
		// Waits at most five seconds; a matching password completes normally.
		right.get(5, TimeUnit.SECONDS);
		assertFalse(right.isCompletedExceptionally());

		IConversation<Void> wrong = authenticate(module, "0000"); //$NON-NLS-1$
		// A wrong password completes the conversation exceptionally, which get reports as an
		// ExecutionException.
		assertThrows(ExecutionException.class, () -> wrong.get(5, TimeUnit.SECONDS));
	}

	@Test
	void withoutPasscodeAuthenticationSucceedsAtOnce() throws Exception {
		IAuthenticationContext context = fromArgs(null).createContext(null);
		IConversation<Void> conversation = context.authenticate(Args.create());
		// No credential is sent here, yet the conversation still completes.
		conversation.get(5, TimeUnit.SECONDS);
		assertFalse(conversation.isCompletedExceptionally());
		// Successful authentication leaves a GenericAuthenticationEvidence among the public
		// credentials of the subject.
		assertTrue(context.getSubject().getPublicCredentials().stream()
				.anyMatch(GenericAuthenticationEvidence.class::isInstance));
	}
}
