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
 * Common base class for implementations of the {@link ISecurityApplication}.
 * 
 *
 */
public abstract class CommonSecurityApplication implements ISecurityApplication {

	private final IDevice device;

	private IPasswordProvider passwordProvider;

	private String authenticationPrompt;

	private boolean disposed = false;

	private final Object lock = new Object();

	private final long creationTime;

	private int totalUse;

	private long logonTime;

	private boolean authenticated = false;

	private char[] authenticationPin;

	private int currentUse;

	private int authenticationDepth = 0;

	public CommonSecurityApplication(IDevice device) {
		super();
		this.device = device;
		creationTime = System.currentTimeMillis();
		logonTime = -1;
		totalUse = 0;
		currentUse = 0;
	}

	/**
	 * Before going to protected mode make sure the device is authenticated.
	 * 
	 */
	public final void authenticate() throws SecurityApplicationException {
		logonTime = System.currentTimeMillis();
		currentUse = 0;
		basicAuthenticate();
		authenticated = true;
		authenticationDepth++;
	}

	/**
	 * Subclasses may do their device specific authentication work here.
	 * 
	 * @throws SecurityApplicationException
	 */
	protected void basicAuthenticate() throws SecurityApplicationException {
	}

	/**
	 * Subclasses may override this method in order to handle deauthentication.
	 */
	protected void basicDeauthenticate() {
	}

	/**
	 * Subclasses may override this method and do cleanup work here.
	 */
	protected void basicDispose() {
	}

	/**
	 * The opposite method, allows us to signal the end of use to the device.
	 * 
	 */
	public final void deauthenticate() {
		authenticationDepth = Math.max(0, authenticationDepth - 1);
		authenticated = false;
		basicDeauthenticate();
	}

	public final void dispose() {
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
	 * The prompt finally used to ask for the authentication credentials.
	 * 
	 * @return The prompt to use.
	 */
	public String getAuthenticationPrompt() {
		return authenticationPrompt;
	}

	/**
	 * The system specific default value when prompting for authentication
	 * credentials.
	 * 
	 * @return A useful system specific default prompt
	 */
	protected String getAuthenticationPromptDefault() {
		return "";
	}

	protected String getAuthenticationPromptExpanded() {
		String authenticationPromptDefault = getAuthenticationPromptDefault();
		String authenticationPrompt = getAuthenticationPrompt();
		if (StringTools.isEmpty(authenticationPrompt)) {
			return authenticationPromptDefault;
		}
		IStringEvaluator evaluator = TemplateEvaluator.get();
		Args args = Args.create();
		try {
			ArgTools.putPath(args, "prompt.default", authenticationPromptDefault);
			return (String) evaluator.evaluate(authenticationPrompt, args);
		} catch (EvaluationException e) {
			return authenticationPrompt;
		}
	}

	public long getCreationTime() {
		return creationTime;
	}

	public int getCurrentUse() {
		return currentUse;
	}

	public IDevice getDevice() {
		return device;
	}

	public long getLogonTime() {
		return logonTime;
	}

	public IPasswordProvider getPasswordProvider() {
		return passwordProvider;
	}

	public int getTotalUse() {
		return totalUse;
	}

	protected void incUseCount() {
		totalUse++;
		currentUse++;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public boolean isDisposed() {
		synchronized (lock) {
			return disposed;
		}
	}

	public boolean isValid() {
		return !isDisposed();
	}

	protected final void protectedModeEnter() throws SecurityApplicationException {
		if (authenticationDepth <= 0) {
			authenticate();
		} else {
			authenticationDepth++;
		}
	}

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

	public void setAuthenticationPrompt(String authenticationPrompt) {
		this.authenticationPrompt = authenticationPrompt;
	}

	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

}
