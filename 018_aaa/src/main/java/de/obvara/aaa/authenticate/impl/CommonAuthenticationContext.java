package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.AuthenticationCanceled;
import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.AuthenticationTimeout;
import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.api.IAuthenticationEvidence;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.api.RequestCredential;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.CancelStage;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.ErrorStage;
import de.obvara.tools.conversation.impl.ResultStage;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.zones.IZone;
import de.obvara.tools.zones.Zone;

import java.security.Principal;

import javax.security.auth.Subject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base implementation of an authentication context.
 * 
 * @see IAuthenticationContext
 */
public abstract class CommonAuthenticationContext implements
		IAuthenticationContext {

	private static final Logger Log = LoggerFactory
            .getLogger( CommonAuthenticationContext.class);
    
	public static final String ARG_ERRORCODE = "errorCode";

	public static final String ARG_ERRORMESSAGE = "errorMessage";

	private final CommonAuthenticationModule authenticationModule;

	private final IZone zone;

	/**
	 * The subject representing this context.
	 */
	private Subject subject;

	/**
	 * The object representing the authentication marker
	 */
	private final Object authenticationMarker = new Object();

	/**
	 * A representation of the {@link ICredential} evidence object.
	 */
	private IAuthenticationEvidence evidence;

	/**
	 * The principal associated with this context
	 */
	private Principal principal;

	protected CommonAuthenticationContext(
			CommonAuthenticationModule authenticationModule, Subject subject) {
		super();
		this.authenticationModule = authenticationModule;
		this.subject = subject;
		// The zone is captured at construction, and every public entry point runs inside this zone
		// rather than in the caller's.
		this.zone = Zone.getCurrent();
	}

	@Override
    final public IConversation<Void> authenticate(IArgs authenticationArgs) {
		try {
			// The zone is left in the finally block, even on the early return.
			getZone().enter();
			Log.trace("{} authenticate", this);
			//
			if (subject == null) {
				Log.trace("{} create a new subject", this);
				// The subject is created lazily when none was passed in, or after deauthenticate
				// cleared it.
				subject = createSubject();
			}
			//
			if (isAuthenticated(subject)) {
				Log.trace("{} already authenticated, succeed", this);
				return Conversation.completed(null);
			}
			//
			subjectReset();
			// subjectInstall runs only on normal completion; a cancelled or failed conversation
			// never touches the subject.
			return basicAuthenticate(authenticationArgs).thenAccept(
					(state) -> {
						subjectInstall((CommonAuthenticationState) state);
					});
		} finally {
			getZone().leave();
		}
	}

	protected IConversation<CommonAuthenticationState> basicAuthenticate(
			IArgs authenticationArgs) {
		IConversation<CommonAuthenticationState> conversation = createConversation(authenticationArgs);
		// A conversation that is already final is returned untouched.
		if (!conversation.getReplyStage().isFinal()) {
			try {
				/**
				 * set up the state representing this request while processing
				 */
				final CommonAuthenticationState state = createState(
						conversation, authenticationArgs);
				/**
				 * here goes our specific authentication processing!
				 */
				IReplyStage stage = createReplyStage(authenticationArgs);
				// Final stages resolve the conversation at once; any other stage waits for an ack,
				// which is routed through verify.
				if (stage instanceof ResultStage) {
					conversation
							.complete((CommonAuthenticationState) ((ResultStage<?>) stage)
									.getResult());

				} else if (stage instanceof CancelStage) {
					conversation.cancel(false);
				} else if (stage instanceof ErrorStage) {
					conversation.completeExceptionally(((ErrorStage) stage)
							.getThrowable());
				} else {
					stage.onAck((ack) -> {
						verify(state, ack);
					});
				}
				conversation.setReplyStage(stage);
			} catch (Exception e) {
				// Failures while building state or stage end the conversation instead of
				// propagating to the caller.
				conversation.completeExceptionally(e);
			}
		}
		return conversation;
	}

	/**
	 * Create the runtime state of the authentication for the current operation.
	 * 
	 * @param conversation
	 * @param args
	 * 
	 * @return The state of the ongoing authentication.
	 */
	protected CommonAuthenticationState basicCreateState(
			IConversation<CommonAuthenticationState> conversation, IArgs args)
            throws Exception {
		return new GenericAuthenticationState(this, conversation, args);
	}

	/**
	 * Release all resources used by this instance.
	 * 
	 */
	protected void basicDeauthenticate() {
		//
	}

	/**
	 * Verify an incoming authentication attempt.
	 * 
	 * It an exception is thrown the deferred result of the ongoing request will
	 * complete exceptionally.
	 * 
	 * @param credential
	 *            The incoming credential material.
	 */
	protected void basicVerify(CommonAuthenticationState state,
			ICredential credential) throws AuthenticationException {
		// With no verifier configured, any non-null credential is accepted.
		if (getAuthenticationModule().getCredentialVerifier() != null) {
			getAuthenticationModule().getCredentialVerifier().verify(state,
					credential);
		}
	}

	/**
	 * The generic verification routine. It wraps {@link AuthenticationException}
	 * and outcomes and delegates the actual verification to
	 * {@link #basicVerify(CommonAuthenticationState, ICredential)}. If the
	 * {@link AuthenticationException} is not retry able, the result slot will
	 * complete exceptionally immediately.
	 * 
	 * @param state
	 *            The current authentication state
	 * @param ack
	 *            The associated credential material.
	 */
	protected void basicVerify(CommonAuthenticationState state, Object ack) {
		try {
			/**
			 * ack == null means canceled
			 */
			ICredential credential = convertToCredential(ack);
			// A null ack means the client cancelled.
			if (credential == null) {
				throw new AuthenticationCanceled();
			}
			basicVerify(state, credential);
			// Error arguments left by an earlier failed attempt are cleared on success.
			state.getArgs().put(CommonAuthenticationContext.ARG_ERRORCODE, null);
			state.getArgs().put(CommonAuthenticationContext.ARG_ERRORMESSAGE,
					null);
			state.setCredential(credential);
			state.getConversation().complete(state);
		} catch (AuthenticationCanceled e) {
			state.getArgs().put(CommonAuthenticationContext.ARG_ERRORCODE,
					"authentication_canceled");
			state.getArgs().put(CommonAuthenticationContext.ARG_ERRORMESSAGE,
					ExceptionTools.getMessage(e));
			state.getConversation().cancel(false);
		} catch (AuthenticationTimeout e) {
			state.getArgs().put(CommonAuthenticationContext.ARG_ERRORCODE,
					"authentication_timeout");
			state.getArgs().put(CommonAuthenticationContext.ARG_ERRORMESSAGE,
					ExceptionTools.getMessage(e));
			state.getConversation().completeExceptionally(e);
		} catch (AuthenticationException e) {
			state.getArgs().put(CommonAuthenticationContext.ARG_ERRORCODE,
					"authentication_failed");
			state.getArgs().put(CommonAuthenticationContext.ARG_ERRORMESSAGE,
					ExceptionTools.getMessage(e));
			// With retry enabled the conversation stays open, and only the error arguments report
			// the failure.
			if (!isRetry()) {
				state.getConversation().completeExceptionally(e);
			}
		} catch (Exception e) {
			state.getArgs().put(CommonAuthenticationContext.ARG_ERRORCODE,
					"authentication_failed");
			state.getArgs().put(CommonAuthenticationContext.ARG_ERRORMESSAGE,
					ExceptionTools.getMessage(e));
			state.getConversation().completeExceptionally(e);
		}
	}

	/**
	 * @param msg
	 * @throws AuthenticationException
	 */
	protected ICredential convertToCredential(Object msg)
			throws AuthenticationException {
		// Null is passed through so basicVerify can treat it as a cancel.
		if (msg == null) {
			return null;
		} else if (msg instanceof ICredential) {
			return (ICredential) msg;
		} else {
			throw new IllegalArgumentException("credential required");
		}
	}

	/**
	 * Create a representation of the authentication process that could be placed
	 * as an authentication evidence in a publicCredential set.
	 * 
	 * By default the process is placed in a
	 * {@link GenericAuthenticationEvidence} object.
	 *
	 * @return A representation of the authentication process.
	 */
	protected IAuthenticationEvidence createAuthenticationEvidence(
			CommonAuthenticationState authenticationState) {
		return new GenericAuthenticationEvidence(authenticationState);
	}

	/**
	 * Create the async conversation object to be used for the ongoing request.
	 * 
	 * @param args
	 *
	 * @return The result slot for the requested value.
	 */
	protected IConversation<CommonAuthenticationState> createConversation(
			IArgs args) {
		// The name is built from the module id; an id "dummy" gives "authentication-dummy".
		return new Conversation<>("authentication-"
				+ getAuthenticationModule().getId());
	}

	/**
	 * Create a principal representing this authentication context.
	 * 
	 * @return {@link Principal} representing this authentication context.
	 */
	protected Principal createPrincipal(CommonAuthenticationState state)
            throws Exception {
		if (getAuthenticationModule().getPrincipalFactory() != null) {
			return getAuthenticationModule().getPrincipalFactory()
					.createPrincipal(state);
		}
		// Without a factory no principal is added to the subject.
		return null;
	}

	/**
	 * The {@link IReplyStage} answers the current request. The reply stage
	 * could be an async {@link IReplyStage}, a final reply stage like
	 * {@link ResultStage} or a request for more information
	 * (like {@link RequestCredential}).
	 * 
	 * Subclasses may override this to support different authentication types.
	 * 
	 * @param args
	 *            The arguments used to initialize the authentication process.
	 * 
	 * @return {@link IReplyStage} or
	 *         {@link ResultStage}
	 */
	protected IReplyStage createReplyStage(IArgs args) {
		return new RequestCredential(getAuthenticationModule().getCredentialSpec());
	}

	final protected CommonAuthenticationState createState(
			IConversation<CommonAuthenticationState> conversation,
			IArgs authenticationArgs) throws Exception {
		CommonAuthenticationState state = basicCreateState(conversation,
				authenticationArgs);
		// The state is attached to the conversation before any reply stage exists, so it can be
		// found from the conversation.
		CommonAuthenticationState.setAuthState(conversation, state);
		return state;
	}

	/**
	 * Instantiate a new {@link Subject} to be used to store authenticated data.
	 * 
	 * @return A newly initialized {@link Subject}.
	 */
	protected Subject createSubject() {
		return new Subject();
	}

	/**
	 * Release all resources used by this instance.
	 * 
	 */
	@Override
    final public void deauthenticate() {
		try {
			getZone().enter();
			basicDeauthenticate();
			// Subject related data cleanup
			if (getSubject() != null) {
				// The principal is removed from the subject before the field is cleared; otherwise
				// it could no longer be found there.
				if (getPrincipal() != null) {
					getSubject().getPrincipals().remove(getPrincipal());
				}
				subjectReset();
				// With the subject cleared, the next authenticate call creates a fresh one.
				setSubject(null);
			}
			// our own data cleanup (release references)
			if (getPrincipal() != null) {
				setPrincipal(null);
			}
			evidence = null;
		} finally {
			getZone().leave();
		}
	}

	/**
	 * @return The {@link CommonAuthenticationModule} this context is associated with.
	 */
	public CommonAuthenticationModule getAuthenticationModule() {
		return authenticationModule;
	}

	/**
	 * @return The {@link Principal} associated with this context.
	 * 
	 * @see #getSubject()
	 */
	protected Principal getPrincipal() {
		return principal;
	}

	/**
	 * @return The {@link Subject} of this context.
	 */
	@Override
    public Subject getSubject() {
		return subject;
	}

	protected IZone getZone() {
		return zone;
	}

	protected boolean isAuthenticated(Subject subject) {
		for (Object current : subject.getPrivateCredentials()) {
			// Identity comparison means only this context's own marker counts, not markers of
			// other contexts sharing the subject.
			if (current == authenticationMarker) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A hook to signal that a client retry would be rational.
	 * 
	 * If so, the running dialog process will not be canceled on an error.
	 * 
	 * @return <code>true</code> if a retry is possible.
	 */
    protected boolean isRetry() {
		// By default the first rejected credential ends the conversation.
		return false;
	}

	protected void setPrincipal(Principal principal) {
		this.principal = principal;
	}

	/**
	 * @param subject
	 * 
	 * @see #getSubject()
	 */
	protected void setSubject(Subject subject) {
		this.subject = subject;
	}

	/**
	 * Finalize the authentication.
	 *
	 * This is the last method called on a running authentication process.
	 * 
	 * @param conversation
	 * @throws Exception
	 */
	protected void subjectInstall(CommonAuthenticationState conversation)
            throws Exception {
		this.principal = createPrincipal(conversation);
		if (this.principal != null) {
			getSubject().getPrincipals().add(principal);
		}
		this.evidence = createAuthenticationEvidence(conversation);
		//
		if (getAuthenticationModule().isCached()) {
			// The marker is what lets isAuthenticated skip later cycles.
			getSubject().getPrivateCredentials().add(authenticationMarker);
		}
		if (evidence != null) {
			getSubject().getPublicCredentials().add(evidence);
		}
	}

	/**
	 * Reset all authentication information in {@link #getSubject()}. This is
	 * called just before an authentication cycle runs and on deauthenticate.
	 *
	 */
	protected void subjectReset() {
		// Requires a non-null subject; authenticate and deauthenticate ensure this before calling.
		getSubject().getPrivateCredentials().remove(authenticationMarker);
		if (evidence != null) {
			getSubject().getPublicCredentials().remove(evidence);
		}
	}

	/**
	 * 
	 * @param state
	 * @param ack
	 *            The incoming credential material (or <code>null</code> if
	 *            canceled).
	 */
	final public void verify(CommonAuthenticationState state, Object ack) {
		try {
			// The ack may arrive outside authenticate, so the zone is entered again here.
			getZone().enter();
			basicVerify(state, ack);
		} finally {
			getZone().leave();
		}
	}

}
