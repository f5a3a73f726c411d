package de.obvara.security.app.common;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.string.StringTools;

/**
 * A common base class for implementations of {@link ISecurityApplication}.
 * 
 */
public abstract class CommonSecurityApplication implements ISecurityApplication {

	/**
	 * The {@link IDevice} the application is running on.
	 * 
	 */
	private final IDevice device;

	/**
	 * An {@link IPasswordProvider}. This provider is obtained by the
	 * {@link #getPasswordProvider()} method and is queried whenever a password
	 * is needed for authentication etc.
	 * 
	 */
	private IPasswordProvider passwordProvider;

	private String authenticationPrompt;

	/**
	 * Is this instance disposed?
	 * 
	 */
	private boolean disposed = false;

	/**
	 * The internal lock for synchronization.
	 * 
	 */
	private final Object lock = new Object();

	/**
	 * The timestamp (milliseconds) this instance was created.
	 * 
	 */
	private final long creationTime;

	/**
	 * The timestamp (milliseconds) this instance was authenticated.
	 * 
	 */
	private long logonTime;

	/**
	 * The total number of times this instance was used.
	 * 
	 */
	private int totalUse;

	/**
	 * Is this instance currently authenticated?
	 * 
	 */
	private boolean authenticated = false;

	/**
	 * The PIN that was used to successfully authenticate this instance. This is
	 * not necessarily the PIN that was requested (depending on the
	 * implementation). This information is needed eg. to clear the memory
	 * content of the pin on shutdown.
	 * 
	 */
	private char[] authenticationPin;

	/**
	 * The number of times this object was authenticated and not yet
	 * deauthenticated.
	 */
	private int authenticationDepth = 0;

	/**
	 * The number of times this instance was used since the logon timestamp was
	 * created.
	 * 
	 */
	private int currentUse;

	/**
	 * The effective count restriction.
	 * 
	 */
	private int restrictionCount = -1;

	/**
	 * The effective time restriction.
	 * 
	 */
	private int restrictionTime = -1;

	/**
	 * Create a new instance.
	 * 
	 */
	public CommonSecurityApplication(IDevice device) {
		super();
		this.device = device;
		creationTime = System.currentTimeMillis();
		logonTime = -1;
		totalUse = 0;
		currentUse = 0;
	}

	/**
	 * Authenticate this instance and start a new logon period.
	 * 
	 */
	@Override
	final public void authenticate() throws SecurityApplicationException {
		logonTime = System.currentTimeMillis();
		currentUse = 0;
		basicAuthenticate();
		authenticated = true;
		authenticationDepth++;
	}

	/**
	 * Subclasses may implement this method to prepare this instance for
	 * authentication (eg. get a credential on demand).
	 * 
	 */
	protected void basicAuthenticate() throws SecurityApplicationException {
	}

	/**
	 * Subclasses may implement this method to cleanup the application for
	 * deauthentication.
	 * 
	 */
	protected void basicDeauthenticate() throws SecurityApplicationException {
	}

	/**
	 * Subclasses may implement this method to do a specific cleanup.
	 * 
	 */
	protected void basicDispose() {
	}

	/**
	 * Test whether an active invocation of the application is allowed. By
	 * default the instance optionally tests for the invocation count and the
	 * maximum allowed invocation time. Subclasses may override to apply other
	 * rules.
	 * 
	 */
	protected boolean checkRestriction() {
		if (getRestrictionCount() > 0) {
			if (getRestrictionCount() <= getCurrentUse()) {
				return false;
			}
		}
		if (getRestrictionTime() > 0) {
			long now = System.currentTimeMillis();
			if (getRestrictionTime() < (now - getLogonTime())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Deauthenticate this instance.
	 * 
	 */
	@Override
	final public void deauthenticate() throws SecurityApplicationException {
		authenticationDepth--;
		authenticated = false;
		basicDeauthenticate();
	}

	/**
	 * Release the instance explicitly and free all allocated resources.
	 * 
	 */
	@Override
	final public void dispose() {
		synchronized (lock) {
			if (disposed) {
				return;
			}
			disposed = true;
			basicDispose();
		}
	}

	public char[] getAuthenticationPin() {
		return authenticationPin;
	}

	/**
	 * Returns a tip how to authenticate the application.
	 * 
	 */
	@Override
	public String getAuthenticationPrompt() {
		return authenticationPrompt;
	}

	protected String getAuthenticationPromptDefault() {
		return ""; //$NON-NLS-1$
	}

	protected String getAuthenticationPromptExpanded() {
		String defaultPrompt = getAuthenticationPromptDefault();
		String prompt = getAuthenticationPrompt();
		if (StringTools.isEmpty(prompt)) {
			prompt = defaultPrompt;
		}
		IStringEvaluator evaluator = TemplateEvaluator.get();
		Args args = Args.create();
		try {
			ArgTools.putPath(args, "prompt.default", defaultPrompt); //$NON-NLS-1$
			return (String) evaluator.evaluate(prompt, args);
		} catch (EvaluationException e) {
			return prompt;
		}
	}

	/**
	 * The timestamp (milliseconds) this instance was created.
	 * 
	 */
	public long getCreationTime() {
		return creationTime;
	}

	public int getCurrentUse() {
		return currentUse;
	}

	/**
	 * The {@link IDevice} the application is running on.
	 * 
	 */
	@Override
	public IDevice getDevice() {
		return device;
	}

	/**
	 * The timestamp (milliseconds) this instance was last authenticated.
	 * 
	 */
	public long getLogonTime() {
		return logonTime;
	}

	/**
	 * An {@link IPasswordProvider}. This provider is obtained by the
	 * {@link #getPasswordProvider()} method and is queried whenever a password
	 * is needed for authentication etc.
	 * 
	 */
	@Override
	public IPasswordProvider getPasswordProvider() {
		return passwordProvider;
	}

	/**
	 * The effective restriction count.
	 * 
	 */
	@Override
	public int getRestrictionCount() {
		return restrictionCount;
	}

	/**
	 * The effective restriction time.
	 * 
	 */
	@Override
	public int getRestrictionTime() {
		return restrictionTime;
	}

	public int getTotalUse() {
		return totalUse;
	}

	/**
	 * Update the invocation counter used for restriction checking.
	 * 
	 */
	protected void incUseCount() {
		totalUse++;
		currentUse++;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	/**
	 * Is this instance disposed?
	 * 
	 * @return <code>true</code> iff this instance is disposed
	 */
	@Override
	public boolean isDisposed() {
		synchronized (lock) {
			return disposed;
		}
	}

	@Override
	public boolean isValid() {
		return !isDisposed();
	}

	/**
	 * This method should be called by implementing classes to add
	 * authentication protection around "protected" method bodies.
	 * 
	 * @throws SecurityApplicationException
	 */
	protected final void protectedModeEnter() throws SecurityApplicationException {
		if (authenticationDepth <= 0) {
			authenticate();
		} else {
			authenticationDepth++;
		}
	}

	/**
	 * This method should be called by implementing classes to add
	 * authentication reverse protection around "protected" method bodies.
	 * 
	 * 
	 */
	protected final void protectedModeLeave() throws SecurityApplicationException {
		if (authenticationDepth == 1) {
			deauthenticate();
		} else {
			authenticationDepth--;
		}
	}

	public void setAuthenticationPin(char[] authenticationPin) {
		this.authenticationPin = authenticationPin;
	}

	/**
	 * Set the authentication prompt.
	 * <p>
	 * the prompt may contain expression markers %{} to influence the result.
	 * these are evaluated with a {@link TemplateEvaluator}. variables are
	 * <ul>
	 * <li>prompt.default - the default authentication prompt</li>
	 * </ul>
	 * 
	 */
	@Override
	public void setAuthenticationPrompt(String authenticationPrompt) {
		this.authenticationPrompt = authenticationPrompt;
	}

	/**
	 * Set the {@link IPasswordProvider}.
	 * 
	 */
	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

	/**
	 * Set the number of signing operations allows for one logon.
	 * 
	 */
	@Override
	public void setRestrictionCount(int restrictionCount) {
		this.restrictionCount = restrictionCount;
	}

	/**
	 * Set the number of milliseconds the logon is valid.
	 * 
	 */
	@Override
	public void setRestrictionTime(int restrictionTime) {
		this.restrictionTime = restrictionTime;
	}

}
