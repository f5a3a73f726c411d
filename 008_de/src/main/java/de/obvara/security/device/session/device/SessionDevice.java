/*
 * Presents an underlying device through session-scoped wrappers. Credentials and principals from
 * listings are wrapped on demand, and each wrapper is cached among the underlying object's
 * attributes, so one underlying object maps to one wrapper. Creating an application looks up the
 * current session's SessionApplications cache by class name and reuses a live entry. Otherwise it
 * asks the underlying device, wraps the result as a signer or authenticator, sets its expiration
 * and stores it. Attribute, value, notice and state calls go straight to the underlying device.
 */
package de.obvara.security.device.session.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.session.app.SessionAuthenticator;
import de.obvara.security.device.session.app.SessionSigner;
import de.obvara.service.api.ISession;
import de.obvara.service.common.ServiceContext;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A device that manages a user specific session.
 * <p>
 * It will reuse objects previously created and store this association in the
 * creating session.
 * 
 * 
 */
public class SessionDevice extends CommonDevice<SessionDeviceProvider> {

	/**
	 * The underlying device that every delegating method and each wrap targets.
	 */
	private final IDevice device;

	/**
	 * Session attribute under which the SessionApplications cache for this device is kept.
	 */
	private final Attribute attrSessionApplications = new Attribute(
			"sessionApplications");

	// attribute name for associating a wrapped attribute to another wrapped
	// attribute
	private final Attribute attrSessionPrincipal = new Attribute(
			"sessionPrincipal");

	/**
	 * Attribute on an underlying credential that holds its cached SessionCredential.
	 */
	private final Attribute attrSessionCredential = new Attribute(
			"sessionCredential");

	/**
	 * The logger for this class.
	 */
	private static final Logger Log = PACKAGE.Log;

	protected SessionDevice(SessionDeviceProvider provider, IDevice device) {
		super(provider, "device");
		this.device = device;
	}

	@Override
	protected ISecurityApplication basicCreateApplication(Class clazz, IArgs args)
			throws ObjectCreationException {
		// the session caches the applications by the name of their type
		String type = clazz.getName();
		// Creation needs a session bound to the current context, because the cache lives there;
		// without one it fails with ObjectCreationException.
		ISession session = ServiceContext.getSession();
		if (session == null) {
			throw new ObjectCreationException("no session");
		}
		SessionApplications apps = (SessionApplications) session
				.getAttribute(attrSessionApplications);
		// The first request in a session creates the cache and stores it on the session for later
		// requests.
		if (apps == null) {
			apps = new SessionApplications();
			session.setAttribute(attrSessionApplications, apps);
		}
		// get returns null both for a missing entry and for one it has just evicted as expired or
		// invalid, so both cases lead to a fresh creation below.
		SessionSecurityApplication app = apps.get(type);
		if (app == null) {
			try {
				// The class name is passed as the application type. If wrap meets a type other
				// than signer or authenticator, it throws SecurityApplicationException, which is
				// rethrown here as ObjectCreationException.
				app = wrap(device.createApplication(type, args));
			} catch (SecurityApplicationException e) {
				throw new ObjectCreationException(e);
			}
			// The expiration is set before put, because put touches the application and that touch
			// then goes to this predicate rather than the default one.
			app.initializeExpiration(args);
			apps.put(type, app);
		}
		// When a cached application is reused, args are not applied; its expiration stays as set
		// at creation, and the get above has already counted as a touch.
		return app;
	}

	public Object getAttribute(Object name) {
		return device.getAttribute(name);
	}

	protected EnumDeviceState getCurrentState() {
		return device.getState();
	}

	protected IDevice getDevice() {
		return device;
	}

	/**
	 * Falls back to toString when the device offers no presentation support.
	 */
	public String getLabel() {
		String label = (device instanceof IPresentationSupport) ? ((IPresentationSupport) device)
				.getLabel() : device.toString();
		return label;
	}

	public List<INotice> getNotices() {
		return device.getNotices();
	}

	public Object getValue(String name) throws FieldException {
		return device.getValue(name);
	}

	public Iterator<ICredential> listCredentials(final ICredentialFilter filter) {
		Iterator<ICredential> result = device.listCredentials(filter);
		// Each element of the device's listing goes through wrap, so the same underlying
		// credential always comes back as the same SessionCredential.
		return new ConversionIterator<ICredential, ICredential>(result) {

			@Override
			protected ICredential createTargetObject(ICredential obj) {
				return wrap(obj);
			}
		};
	}

	public Iterator<IPrincipal> listPrincipals(final IPrincipalFilter filter) {
		Iterator<IPrincipal> result = device.listPrincipals(filter);
		return new ConversionIterator<IPrincipal, IPrincipal>(result) {

			@Override
			protected IPrincipal createTargetObject(IPrincipal obj) {
				return wrap(obj);
			}
		};
	}

	public Object removeAttribute(Object name) {
		return device.removeAttribute(name);
	}

	public Object setAttribute(Object name, Object value) {
		return device.setAttribute(name, value);
	}

	public Object setValue(String name, Object value) throws FieldException {
		return device.setValue(name, value);
	}

	/**
	 * Null passes through as null. Otherwise the wrapper is read from the credential's
	 * sessionCredential attribute, or created and stored there on first use.
	 */
	protected ICredential wrap(ICredential object) {
		if (object == null) {
			return null;
		}
		ICredential wrapped = (ICredential) object
				.getAttribute(attrSessionCredential);
		if (wrapped == null) {
			wrapped = new SessionCredential(this, object);
			object.setAttribute(attrSessionCredential, wrapped);
		}
		return wrapped;
	}

	protected IPrincipal wrap(IPrincipal object) {
		if (object == null) {
			return null;
		}
		IPrincipal wrapped = (IPrincipal) object
				.getAttribute(attrSessionPrincipal);
		if (wrapped == null) {
			// X509 principals get the X509 wrapper so that callers can still cast to
			// IX509Principal; the choice is made once, when the wrapper is first cached.
			if (object instanceof IX509Principal) {
				wrapped = new SessionX509Principal(this, object);
			} else {
				wrapped = new SessionPrincipal(this, object);
			}
			object.setAttribute(attrSessionPrincipal, wrapped);
		}
		return wrapped;
	}

	protected SessionSecurityApplication wrap(ISecurityApplication application)
			throws SecurityApplicationException {
		SessionSecurityApplication wrappedApplication;
		// The signer check comes first, so an application that is both ISigner and IAuthenticator
		// becomes a SessionSigner.
		if (application instanceof ISigner) {
			wrappedApplication = new SessionSigner(this, application);
		} else if (application instanceof IAuthenticator) {
			wrappedApplication = new SessionAuthenticator(this, application);
		} else {
			throw new SecurityApplicationException(
					"unsupported security application type "
							+ application.getClass());
		}
		Log.log(Level.INFO, wrappedApplication.toString() + " created");
		return wrappedApplication;
	}

}
