/*
 * Keeps authentication state in the application's own memory. authenticate() runs the base
 * authentication only while not yet authenticated, then records the time and resets the use count;
 * deauthenticate and dispose clear the flag. The use count, restriction count and restriction time
 * feed checkRestriction, which tells whether the current authentication may still be used.
 * Expressions are evaluated by a reflective resolver over this object. A template evaluator wraps
 * the shared expression evaluator with this object. The password provider falls back to the
 * security environment's provider when none is set.
 */
package de.obvara.security.app.common;

import de.obvara.security.app.AuthenticationException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.ReflectiveResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

/**
 * A {@link de.obvara.security.app.ISecurityApplication} running "locally" in
 * the memory (vm) space of the application.
 * <p>
 * This class contains implementation common to "local" applications that carry
 * their state in their own memory.
 */

public abstract class LocalSecurityApplication extends
		CommonSecurityApplication implements IStringEvaluator {

	private IPasswordProvider passwordProvider;

	private String authenticationPrompt;

	private long authenticationTime;

	private boolean authenticated = false;

	/** The pin set during authentication */
	private Secret authenticationPin;

	private int useCount;

	/**
	 * Any value not above zero, such as this -1, disables the count limit in checkRestriction.
	 */
	private int restrictionCount = -1;

	/**
	 * In milliseconds since authentication; any value not above zero disables the time limit.
	 */
	private int restrictionTime = -1;

	/** a state leaf evaluator */
	final private IStringEvaluator basicResolver;

	final private IStringEvaluator templateEvaluator;

	protected LocalSecurityApplication(CommonDevice device) {
		super(device);
		// -1 means no authentication has been recorded yet.
		authenticationTime = -1;
		useCount = 0;
		basicResolver = new ReflectiveResolver(this);
		templateEvaluator = TaggedStringEvaluator.decorate(//
				ExpressionEvaluator.get(), //
				this);
	}

	/**
	 * Prepare the state of the application to provide certain certificates and
	 * perform private operations using these certificates.
	 * 
	 */
	@Override
	public IConversation<Void> authenticate() throws SecurityApplicationException {
		// A second call returns at once without notices or a new authentication, so the use count
		// and authentication time keep running.
		if (isAuthenticated()) {
			return Conversation.completed(null);
		}
		// If the base authentication throws, the time and count below stay untouched and the flag
		// stays false.
		IConversation<Void> result = super.authenticate();
		authenticationTime = System.currentTimeMillis();
		useCount = 0;
		authenticated = true;
		return result;
	}

	protected void basicDeauthenticate() throws SecurityApplicationException {
		// can be empty
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		authenticated = false;
	}

	protected boolean checkRestriction() {
		// Example: with restriction count 3, the check fails once the use count reaches 3; the
		// time limit is only checked when this count limit is not reached.
		if ((getRestrictionCount() > 0)
				&& (getRestrictionCount() <= getUseCount())) {
			return false;
		} else if (getRestrictionTime() > 0) {
			long now = System.currentTimeMillis();
			// Example: restriction time 60000, authenticated at 1000, now 62000 gives 61000
			// elapsed, which is above 60000, so the check fails; with no recorded authentication
			// the -1 time makes the elapsed time huge.
			if (getRestrictionTime() < now - getAuthenticationTime()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Release any authentication related state.
	 * 
	 */
	@Override
	public void deauthenticate() throws SecurityApplicationException {
		// The flag is cleared before the subclass hook, so the application counts as
		// unauthenticated even if the hook throws.
		authenticated = false;
		basicDeauthenticate();
	}

	@Override
	public Object evaluate(String statement, IArgs args)
			throws EvaluationException {
		// Statements go to the reflective resolver built over this object in the constructor, not
		// to the template evaluator.
		return basicResolver.evaluate(statement, args);
	}

	protected Secret getAuthenticationPin() {
		return authenticationPin;
	}

	/**
	 * The prompt to show to the user. It may be {@code null} to indicate to use
	 * the defaults.
	 */
	@Override
	public String getAuthenticationPrompt() {
		return authenticationPrompt;
	}

	protected String getAuthenticationPromptDefault() {
		return "";
	}

	protected String getAuthenticationPromptExpanded() {
		String defaultPrompt = getAuthenticationPromptDefault();
		String template = getAuthenticationPrompt();
		// Without a custom prompt the default is used as the template; the default is also put at
		// prompt.default so a custom template can embed it.
		if (StringTools.isEmpty(template)) {
			template = defaultPrompt;
		}
		IArgs args = Args.create();
		ArgTools.putPath(args, "prompt.default", defaultPrompt);
		return TemplateEvaluator.evaluateString(template, args);
	}

	public long getAuthenticationTime() {
		return authenticationTime;
	}

	@Override
	public IPasswordProvider getPasswordProvider() {
		if (passwordProvider == null) {
			// The environment's provider is looked up on every call while no provider is set on
			// this application.
			return SecurityEnvironment.get().getPasswordProvider();
		}
		return passwordProvider;
	}

	@Override
	public int getRestrictionCount() {
		return restrictionCount;
	}

	@Override
	public int getRestrictionTime() {
		return restrictionTime;
	}

	/**
	 * Get the expression evaluator used to resolve template expressions.
	 */
	public IStringEvaluator getTemplateEvaluator() {
		return templateEvaluator;
	}

	@Override
	public int getUseCount() {
		return useCount;
	}

	@Override
	protected void handleAuthenticationFailed(AuthenticationException e)
			throws AuthenticationException {
		// The pin is replaced by an empty secret before the base raises the failure event and
		// rethrows, so a rejected pin is not kept for the next attempt.
		setAuthenticationPin(Secret.EMPTY);
		super.handleAuthenticationFailed(e);
	}

	protected void incUseCount() {
		// Each call raises the count that checkRestriction compares with the restriction count;
		// authenticate resets it to zero.
		useCount++;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	@Override
	public boolean isValid() {
		// Goes through isDisposed rather than basicIsDisposed, so an override such as one that
		// also checks a wrapped application is honored.
		return !isDisposed();
	}

	@Override
	public void setAuthenticationPin(Secret authenticationPin) {
		this.authenticationPin = authenticationPin;
	}

	@Override
	public void setAuthenticationPrompt(String authenticationPrompt) {
		this.authenticationPrompt = authenticationPrompt;
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

	@Override
	public void setRestrictionCount(int restrictCount) {
		this.restrictionCount = restrictCount;
	}

	@Override
	public void setRestrictionTime(int restrictTimeMillis) {
		restrictionTime = restrictTimeMillis;
	}

}
