package de.obvara.security.app.common;

import de.obvara.security.app.AuthenticationException;
import de.obvara.security.app.AuthenticationExceptionEvent;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationPolicy;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.ILicenseAccountSupport;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

/**
 * A convenience base implementation of an {@link ISecurityApplication}.
 * 
 */
public abstract class CommonSecurityApplication implements
		ISecurityApplication, IPresentationSupport, ILicenseAccountSupport {
	/**
	 * The logger of this class
	 */
	static private final ILogger Log = PACKAGE.Log;

	static private final IMessageBundle Msg = PACKAGE.Messages;

	private final CommonDevice device;

	private final long creationTime;

	/**
	 * The (unique)Id of this application
	 */
	private final String id = ObjectTools.createLabel(this);

	private final EventDispatcher dispatcher;

	/** the object that is used for internal syncing */
	protected final Object lock = new Object();

	/** The flag indicating whether this application may be used any more */
	protected volatile boolean disposed = false;

	/** the accounting object that is used for license control */
	private ILicenseAccount licenseAccount;

	/** the descriptor that describes the type of this application. */
	private ISecurityApplicationDescriptor<?> descriptor;

	public CommonSecurityApplication(CommonDevice device) {
		assert device != null;
		this.dispatcher = new EventDispatcher(this);
		this.device = device;
		this.creationTime = System.currentTimeMillis();
	}

	@Override
	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Prepare the state of the application to provide certain certificates and
	 * perform private operations using these certificates.
	 * 
	 */
	@Override
	public IConversation<Void> authenticate() throws SecurityApplicationException {
		try {
			sendNotification(new Notice(Msg, // 
					"application.authenticationRequired", //
					getLabel()));
			awaitAuthentication(basicAuthenticate());
			sendNotification(new Notice(Msg, //
					"application.authenticationFinished", //
					getLabel()));
		} catch (AuthenticationException e) {
			sendNotification(new Notice(Msg, //
					30, //
					false, //
					"application.authenticationFailed", //
					getLabel()));
			handleAuthenticationFailed(e);
		}
		return Conversation.completed(null);
	}

	/**
	 * Perform the actual authentication.
	 * 
	 */
	protected IConversation<Void> basicAuthenticate() {
		// do nothing
		return Conversation.completed(null);
	}

	/**
	 * Wait for the authentication conversation; its failure is thrown as the
	 * {@link SecurityApplicationException} it carries.
	 */
	protected void awaitAuthentication(IConversation<Void> conversation)
			throws SecurityApplicationException {
		try {
			conversation.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new AuthenticationException(e);
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof CompletionException && cause.getCause() != null) {
				cause = cause.getCause();
			}
			if (cause instanceof SecurityApplicationException) {
				throw (SecurityApplicationException) cause;
			}
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new SecurityApplicationException(cause);
		}
	}

	/**
	 * Release any allocated resources
	 * 
	 */
	protected void basicDispose() {
		// empty in this implementation
	}

	/**
	 * Do real processing of getDevice() operation.
	 * 
	 * @see #getDevice()
	 * 
	 * @return Returns the device before the object was finally dispose()ed.
	 */
	protected CommonDevice basicGetDevice() {
		return device;
	}

	/**
	 * Do real processing of isDisposed() operation.
	 * 
	 * @see #isDisposed()
	 * 
	 * @return true if the object is already disposed.
	 */
	protected boolean basicIsDisposed() {
		return disposed;
	}

	/**
	 * Mark the object as disposed.
	 */
	@Override
	public void dispose() {
		synchronized (lock) {
			if (disposed) {
				return;
			}
			disposed = true;
		}
		basicDispose();
		dispatcher.clear();
	}

	public long getCreationTime() {
		return creationTime;
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	public ISecurityApplicationDescriptor<?> getDescriptor() {
		return descriptor;
	}

	@Override
	public IDevice getDevice() {
		return device;
	}

	protected EventDispatcher getDispatcher() {
		return dispatcher;
	}

	@Override
	public String getIconName() {
		return "security/application";
	}

	protected String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return id;
	}

	@Override
	public ILicenseAccount getLicenseAccount() {
		return licenseAccount;
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	/**
	 * Hook for cleaning up after an authentication exception. Usually this will
	 * reset all authentication related state prior to rethrowing the exception.
	 * 
	 * @param e
	 *            The AuthenticationException being raised.
	 * @throws AuthenticationException
	 * 
	 */
	protected void handleAuthenticationFailed(AuthenticationException e)
			throws AuthenticationException {
		triggerEvent(new AuthenticationExceptionEvent(this, e));
		throw e;
	}

	/**
	 * Initialize the application from important init args. This method is called
	 * prior to the application being given to the end user.
	 * 
	 * @param args
	 *            The args to initialize from.
	 * @throws ObjectCreationException
	 * 
	 */
	public void initFromArgs(IArgs args) throws ObjectCreationException {
	}

	/**
	 * Set up the application once it is created and initialized from its args (the factory calls
	 * this after {@link #initFromArgs(IArgs)}). The base does nothing.
	 */
	public void init() {
	}

	/**
	 * Bring the application back to a state fit for the next user (for example when a pool takes
	 * it back).
	 */
	public void reset() {
		basicReset();
	}

	/**
	 * Do the real work of {@link #reset()}; the base does nothing.
	 */
	protected void basicReset() {
	}

	/**
	 * An application is valid until it is disposed.
	 */
	@Override
	public boolean isValid() {
		return !basicIsDisposed();
	}

	/**
	 * The application has been disposed.
	 * 
	 * @see #dispose()
	 * 
	 * @return Returns the disposed.
	 */
	@Override
	public boolean isDisposed() {
		return basicIsDisposed();
	}

	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	protected void sendNotification(INotice notice) {
		basicGetDevice().sendNotification(notice);
	}

	protected void sendNotificationFailed(Throwable e) {
		if (e instanceof CompletionException) {
			e = e.getCause();
		}
		sendNotification(new Notice(Msg, //
				30, //
				false, //
				"application.failed", //
				getLabel(), //
				e));
	}

	public void setDescriptor(ISecurityApplicationDescriptor<?> descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * Set the license accounting object
	 * 
	 * @param licenseAcount
	 *            The new account
	 * @throws LicenseException
	 * 
	 */
	public void setLicenseAccount(ILicenseAccount licenseAcount)
			throws LicenseException {
		if (this.licenseAccount != null) {
			throw new LicenseException("license tampering");
		}
		this.licenseAccount = licenseAcount;
	}

	@Override
	public String toString() {
		return getId();
	}

	protected void triggerChanged(Object attribute, Object oldValue,
			Object newValue) {
		dispatcher.triggerChanged(attribute, oldValue, newValue);
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	/**
	 * Validate this application to the current configured policy.
	 * 
	 * @throws SecurityApplicationException
	 */
	protected void validate() throws SecurityApplicationException {
		ISecurityApplicationPolicy policy = getDescriptor().getPolicy();
		if (policy == null) {
			return;
		}
		IValidationResult result = policy.validate(this);
		for (INotice notice : result.getNotices()) {
			if ((notice.getSeverity() == 30)
					|| (notice.getSeverity() == 20)) {
				basicGetDevice().sendNotification(notice);
			}
		}
		if (result.getNotices().size() > 0) {
			String message = ValidationTools.getSummary(result,
					20);
			if (result.hasError()) {
				Log.log(Level.SEVERE, message);
				throw new SecurityApplicationException(message);
			} else if (result.hasWarning()) {
				Log.log(Level.WARN, message);
			}
		}
	}

	protected void withdraw() throws LicenseException {
		if (getLicenseAccount() != null) {
			getLicenseAccount().withdraw(1);
		}
	}

}
