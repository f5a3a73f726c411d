/*
 * Wraps a device principal, passing each IPrincipal call to it except getDevice, which returns the
 * SessionDevice the wrapper was made for. SessionDevice.wrap creates it for principals that are
 * not IX509Principal and caches it on the principal under sessionPrincipal. Subclasses reach the
 * wrapped object through getPrincipal.
 */
package de.obvara.security.device.session.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.notice.INotice;

import java.util.List;

public class SessionPrincipal implements IPrincipal {

	private final IPrincipal principal;

	private final SessionDevice device;

	protected SessionPrincipal(SessionDevice device, IPrincipal principal) {
		super();
		this.device = device;
		this.principal = principal;
	}

	public void addNotice(INotice notice) {
		principal.addNotice(notice);
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		principal.addNotificationListener(eventType, listener);
	}

	public void clearNotices() {
		principal.clearNotices();
	}

	/**
	 * Attributes live on the wrapped principal, including the sessionPrincipal entry that points
	 * back to this wrapper.
	 */
	public Object getAttribute(Object name) {
		return principal.getAttribute(name);
	}

	/**
	 * Unlike SessionCredential.getDevice, this answers with the session device, so
	 * SessionX509Principal can wrap issuers through it.
	 */
	public SessionDevice getDevice() {
		return device;
	}

	public List<INotice> getNotices() {
		return principal.getNotices();
	}

	public String getId() {
		return principal.getId();
	}

	/**
	 * SessionX509Principal overrides this to narrow the result to IX509Principal.
	 */
	protected IPrincipal getPrincipal() {
		return principal;
	}

	public Object removeAttribute(Object name) {
		return principal.removeAttribute(name);
	}

	public boolean removeNotice(INotice notice) {
		return principal.removeNotice(notice);
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		principal.removeNotificationListener(eventType, listener);
	}

	public Object setAttribute(Object name, Object value) {
		return principal.setAttribute(name, value);
	}

	public boolean supportsApplication(String type)
			throws SecurityApplicationException {
		return principal.supportsApplication(type);
	}

}
