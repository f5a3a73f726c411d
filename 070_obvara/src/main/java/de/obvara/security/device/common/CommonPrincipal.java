/*
 * Holds the common state of a principal: its owning device, a type string, a canonical id, an
 * attribute map and notices, plus a lock that subclasses share for their own lazy state. The
 * reflective getValue and setValue return null here.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IAccessSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract base implementation of {@link IPrincipal}.
 * 
 */
public abstract class CommonPrincipal implements IPrincipal,
		IAccessSupport {

	private final AttributeMap attributes = new AttributeMap();

	private final String id;

	private final IDevice device;

	private final String type;

	/**
	 * Shared with subclasses; CommonX509Principal guards its cached issuer with it.
	 */
	protected final Object lock = new Object();

	private final List<Notice> notices = new ArrayList<Notice>();

	public CommonPrincipal(IDevice device, String type, String id) {
		super();
		this.device = device;
		this.type = type;
		// The check applies only when assertions are enabled; otherwise a null id goes straight to
		// canonicalize.
		assert (id != null);
		this.id = DeviceTools.canonicalize(id);
	}

	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public IDevice getDevice() {
		return device;
	}

	public String getId() {
		return id;
	}

	public List<Notice> getNotices() {
		return notices;
	}

	public String getType() {
		return type;
	}

	public Object getValue(String name) throws FieldException {
		return null;
	}

	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public Object setValue(String name, Object value) throws FieldException {
		return null;
	}

}
