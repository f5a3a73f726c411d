/*
 * Wraps a device credential and passes every ICredential call straight to it. SessionDevice.wrap
 * creates one such wrapper per underlying credential and stores it among that credential's
 * attributes, so repeated listings hand out the same wrapper object. getDevice answers with the
 * wrapped credential's own device, not with the SessionDevice kept here.
 */
package de.obvara.security.device.session.device;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDevice;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.notice.INotice;

import java.util.List;

public class SessionCredential implements ICredential {

	private final ICredential credential;

	private final SessionDevice device;

	/**
	 * SessionDevice.wrap calls this on first use of a credential and caches the result on the
	 * credential under the sessionCredential attribute.
	 */
	protected SessionCredential(SessionDevice device, ICredential credential) {
		super();
		this.device = device;
		this.credential = credential;
	}

	public void addNotice(INotice notice) {
		credential.addNotice(notice);
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		credential.addNotificationListener(eventType, listener);
	}

	public void clearNotices() {
		credential.clearNotices();
	}

	/**
	 * Attributes live on the wrapped credential, so asking this wrapper for the sessionCredential
	 * attribute returns the wrapper itself.
	 */
	public Object getAttribute(Object name) {
		return credential.getAttribute(name);
	}

	/**
	 * Returns the underlying credential's device, not the SessionDevice passed to the constructor.
	 */
	public IDevice getDevice() {
		return credential.getDevice();
	}

	public String getId() {
		return credential.getId();
	}

	public String getLabel() {
		return credential.getLabel();
	}

	public String getName() {
		return credential.getName();
	}

	public List<INotice> getNotices() {
		return credential.getNotices();
	}

	public ICredential getResettingCredential() {
		return credential.getResettingCredential();
	}

	public int getRetries() {
		return credential.getRetries();
	}

	public boolean isActive() {
		return credential.isActive();
	}

	public boolean isChangeable() {
		return credential.isChangeable();
	}

	public boolean isInitializable() {
		return credential.isInitializable();
	}

	public boolean isResettable() {
		return credential.isResettable();
	}

	public boolean isVerifiable() {
		return credential.isVerifiable();
	}

	public Object removeAttribute(Object name) {
		return credential.removeAttribute(name);
	}

	public boolean removeNotice(INotice notice) {
		return credential.removeNotice(notice);
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		credential.removeNotificationListener(eventType, listener);
	}

	/**
	 * Writing the sessionCredential attribute here replaces the cached wrapper that
	 * SessionDevice.wrap will return next time.
	 */
	public Object setAttribute(Object name, Object value) {
		return credential.setAttribute(name, value);
	}

}
