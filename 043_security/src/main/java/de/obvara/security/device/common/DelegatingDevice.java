package de.obvara.security.device.common;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IWrapper;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;
import java.util.List;

/**
 * IDevice implementation delegating every method call to an existing delegate
 * instance. Additional hook methods can be implemented to filter or encapsulate
 * the objects provided by the device
 * 
 */
public class DelegatingDevice<PD extends IDeviceProvider<?>, PO extends IDeviceProvider<?>>
		implements IDevice<PO>, IWrapper<IDevice> {

	private final IDevice<? extends PD> delegate;

	private final PO deviceProvider;

	/**
	 * Create DelegatingDevice instance.
	 * 
	 * @param delegate
	 */
	public DelegatingDevice(IDevice<? extends PD> delegate) {
		// The delegate's provider is cast unchecked to PO; a mismatch shows up only where the
		// provider is used.
		this(delegate, (PO) delegate.getDeviceProvider());
	}

	/**
	 * Create DelegatingDevice instance.
	 * 
	 * @param delegate
	 */
	public DelegatingDevice(IDevice<? extends PD> delegate, PO deviceProvider) {
		super();
		this.delegate = delegate;
		// The provider is stored here; getDeviceProvider never asks the delegate.
		this.deviceProvider = deviceProvider;
	}

	public void addNotice(INotice notice) {
		delegate.addNotice(notice);
	}

	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		delegate.addNotificationListener(type, listener);
	}

	/**
	 * Create an iterator over every {@link ICredential} in this device
	 * optionally filtered by <code>filter</code>.
	 * 
	 * Override this method do implement a custom behavior in a subclass.
	 * 
	 * @param filter
	 *            The filter to filter considered {@link ICredential}s
	 *            instances.
	 * @return The list can be empty, but never null.
	 */
	protected Iterator<ICredential> basicListCredentials(ICredentialFilter filter) {
		// The filter goes to the delegate first; the accept and convert hooks only see what it
		// returns.
		return delegate.listCredentials(filter);
	}

	/**
	 * Create an iterator over every {@link IPrincipal} in this device optionally
	 * filtered by <code>filter</code>.
	 * 
	 * Override this method do implement a custom behavior in a subclass.
	 * 
	 * @param filter
	 *            The filter to filter considered {@link IPrincipal}s
	 *            instances.
	 * @return The list can be empty, but never null.
	 */
	protected Iterator<IPrincipal> basicListPrincipals(IPrincipalFilter filter) {
		return delegate.listPrincipals(filter);
	}

	public void clearNotices() {
		delegate.clearNotices();
	}

	public void control(String command) throws SecurityApplicationException {
		delegate.control(command);
	}

	public ISecurityApplication createApplication(String id, IArgs args)
			throws ObjectCreationException {
		return delegate.createApplication(id, args);
	}

	public Object getAttribute(Object key) {
		return delegate.getAttribute(key);
	}

	/**
	 * @return the delegate
	 */
	public IDevice<? extends PD> getDelegate() {
		return delegate;
	}

	public PO getDeviceProvider() {
		return deviceProvider;
	}

	public String getId() {
		return delegate.getId();
	}

	public List<INotice> getNotices() {
		return delegate.getNotices();
	}

	public EnumDeviceState getState() {
		return delegate.getState();
	}

	@InvocableMethod
	public Object getValue(String name) throws FieldException {
		return delegate.getValue(name);
	}

	public IDevice getWrapped() {
		return delegate;
	}

	/**
	 * Default accepts every credential; override to hide some.
	 */
	protected boolean hookAcceptCredential(ICredential object) {
		return true;
	}

	protected boolean hookAcceptPrincipal(IPrincipal object) {
		return true;
	}

	/**
	 * Default returns the delegate's credential unchanged.
	 */
	protected ICredential hookConvertCredential(ICredential sourceObject) {
		return sourceObject;
	}

	protected IPrincipal hookConvertPrincipal(IPrincipal sourceObject) {
		return sourceObject;
	}

	/**
	 * A list of all internal verifiable objects.
	 * 
	 * @param filter
	 *            only credentials selectable by this filter will be returned
	 * 
	 * @return A list of all verifiable objects. Can be empty, but never
	 *         <code>null</code>.
	 */
	public Iterator<ICredential> listCredentials(final ICredentialFilter filter) {
		// Order is delegate filter, then hookAcceptCredential, then hookConvertCredential.
		Iterator<ICredential> it = basicListCredentials(filter);
		Iterator<ICredential> itFiltered = new FilterIterator<ICredential>(it) {
			@Override
			protected boolean accept(ICredential object) {
				return hookAcceptCredential(object);
			}
		};
		// Conversion runs on the filtered stream, so the accept hook sees the delegate's objects,
		// not the converted ones.
		return new ConversionIterator<ICredential, ICredential>(itFiltered) {
			@Override
			protected ICredential createTargetObject(ICredential sourceObject) {
				return hookConvertCredential(sourceObject);
			}
		};
	}

	/**
	 * A list of all internal principal objects.
	 * 
	 * @param filter
	 *            only principals selectable by this filter will be returned
	 * 
	 * @return A list of all internal principals. Can be empty, but never
	 *         <code>null</code>.
	 */
	public Iterator<IPrincipal> listPrincipals(final IPrincipalFilter filter) {
		// Same order as listCredentials: delegate filter, hookAcceptPrincipal, then
		// hookConvertPrincipal.
		Iterator<IPrincipal> it = basicListPrincipals(filter);
		Iterator<IPrincipal> itFiltered = new FilterIterator<IPrincipal>(it) {
			@Override
			protected boolean accept(IPrincipal object) {
				return hookAcceptPrincipal(object);
			}
		};
		return new ConversionIterator<IPrincipal, IPrincipal>(itFiltered) {
			@Override
			protected IPrincipal createTargetObject(IPrincipal sourceObject) {
				return hookConvertPrincipal(sourceObject);
			}
		};
	}

	public void refresh() {
		delegate.refresh();
	}

	public Object removeAttribute(Object key) {
		return delegate.removeAttribute(key);
	}

	public boolean removeNotice(INotice notice) {
		return delegate.removeNotice(notice);
	}

	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		delegate.removeNotificationListener(type, listener);
	}

	public Object setAttribute(Object key, Object value) {
		return delegate.setAttribute(key, value);
	}

	public Object setValue(String name, Object value) throws FieldException {
		return delegate.setValue(name, value);
	}

}
