/*
 * Base for session-cached security applications that delegate to a wrapped application and carry
 * an expiration predicate. dispose does nothing, so a caller's dispose leaves the cached instance
 * usable. Only disposeReally, which SessionApplications calls on eviction or on disposing the
 * cache, disposes the wrapped application. isExpired treats a disposed instance as expired, touch
 * feeds the predicate on each pass through the cache, and authenticate first checks for disposal.
 */
package de.obvara.security.device.session.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.DelegatingSecurityApplication;
import de.obvara.tools.component.ExpirationPredicate;
import de.obvara.tools.component.ExpireTimeout;
import de.obvara.tools.component.ExpireUsage;
import de.obvara.tools.component.IExpirationSupport;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProperty;
import de.obvara.tools.reflect.ClassTools;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A security application managing a per session security device. It will be
 * expired after a certain timeout period.
 * 
 * 
 */
public abstract class SessionSecurityApplication extends
		DelegatingSecurityApplication implements IExpirationSupport {

	/**
	 * License property name; when entries exist, their values replace the built-in limit of
	 * timeout or 25 usages in initializeExpiration.
	 */
	public static final String LICPROP_SECURITY_DEVICE_SESSION_EXPIRE = "security.device.session.expire";

	private static int Counter = 0;

	/**
	 * Running number taken from the static Counter, shown by toString to tell instances apart in
	 * the log.
	 */
	private final int id = Counter++;

	/**
	 * The expiration detection of this device.
	 */
	private ExpirationPredicate expiration = new ExpireTimeout(5 * 60 * 1000);

	/**
	 * The logger for this class.
	 */
	private static final Logger Log = PACKAGE.Log;

	/**
	 * Returns a new predicate on each call, so two applications never share one timeout object.
	 */
	protected static ExpirationPredicate getDefaultExpiration() {
		return new ExpireTimeout(5 * 60 * 1000);
	}

	protected SessionSecurityApplication(SessionDevice device,
			ISecurityApplication wrapped) {
		super(device, wrapped);
	}

	public IConversation<Void> authenticate() throws SecurityApplicationException {
		checkDispose();
		return getWrapped().authenticate();
	}

	/**
	 * Throws, with a message telling the user that the device is no longer available, once the
	 * application counts as disposed.
	 */
	protected void checkDispose() throws SecurityApplicationException {
		if (isDisposed()) {
			throw new SecurityApplicationException(
					"Das Gerät ist nicht mehr verfügbar. Möglicherweise liegt eine Zeitüberschreitung vor.");
		}
	}

	/**
	 * We do not allow dispose of session applications. They are disposed via
	 * disposeReally.
	 * 
	 */
	@Override
	public void dispose() {
		return;
		// ignore this dispose call
	}

	/**
	 * Disposes the wrapped application directly, bypassing the no-op dispose above.
	 */
	public void disposeReally() {
		Log.log(Level.INFO, toString() + " dispose");
		getWrapped().dispose();
	}

	public ExpirationPredicate getExpiration() {
		return expiration;
	}

	public void initializeExpiration(IArgs args) {
		ExpirationPredicate pp = null;
		LicenseProperty[] licenseProperties = LicenseEnvironment
				.getLicenseProperties(LICPROP_SECURITY_DEVICE_SESSION_EXPIRE);
		// Without a license entry, the license side is the default timeout combined by createOr
		// with a usage limit of 25.
		if (licenseProperties.length == 0) {
			pp = ExpirationPredicate.createOr(getDefaultExpiration(),
					new ExpireUsage(25));
		} else {
			// Each license value is parsed as args into a predicate, and the predicates are
			// chained with createAnd, starting from null.
			for (int i = 0; i < licenseProperties.length; i++) {
				String value = licenseProperties[i].getValue();
				Log.log(Level.FINEST,
						"license property device.session.expire " + value);
				ExpirationPredicate p = ExpirationPredicate.create(
						ArgTools.toArgs(value), null);
				pp = ExpirationPredicate.createAnd(p, pp);
			}
		}
		Log.log(Level.INFO, "session digest signer expiration license " + pp);
		// The args give a second predicate, falling back to the default timeout when they specify
		// none.
		ExpirationPredicate pa = ExpirationPredicate.create(args,
				getDefaultExpiration());
		Log.log(Level.INFO, "session digest signer expiration args " + pa);
		// The effective predicate joins the license side and the args side with createOr. For
		// example, with no license entry and no expiration in args, it is the default timeout or
		// 25 usages, joined again with a second default timeout.
		ExpirationPredicate pe = ExpirationPredicate.createOr(pp, pa);
		Log.log(Level.INFO, "session digest signer expiration effective " + pe);
		setExpiration(pe);
	}

	public boolean isExpired() {
		if (isDisposed()) {
			return true;
		}
		return expiration.isExpired();
	}

	/**
	 * The expiration must be non-null: the assert checks this only when assertions are enabled,
	 * and isExpired and touch call it directly.
	 */
	public void setExpiration(ExpirationPredicate expiration) {
		assert expiration != null;
		this.expiration = expiration;
	}

	@Override
	public String toString() {
		return "SessionSecurityApplication "
				+ ClassTools.getUnqualifiedName(getClass()) + "-" + id;
	}

	/**
	 * SessionApplications.get and put call this, so each cache hit and each store counts as a use
	 * for the predicate.
	 */
	public void touch() {
		Log.log(Level.INFO, toString() + " touch");
		expiration.touch();
	}
}
