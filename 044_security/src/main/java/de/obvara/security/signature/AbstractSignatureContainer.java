/*
 * Base for signature containers that keeps three pieces of per-instance state: the wrapped
 * implementation object, a key/value attribute map and an event dispatcher for change
 * notifications. Subclasses supply getEntries and may override the two factory hooks that
 * getAdapter consults. By default getAdapter yields null for every type. The attribute and
 * listener methods only forward to the map and the dispatcher.
 */
package de.obvara.security.signature;

import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.locator.ILocator;

/**
 * An abstract superclass for signatures and timestamps.
 * <p>
 * An instance of {@link AbstractSignatureContainer} conforms to a
 * {@link ISignatureContainer}.
 * 
 */
public abstract class AbstractSignatureContainer<T extends ISignatureContainerEntry>
		implements ISignatureContainer<T>, IAdapterSupport, INotificationSupport {

	public static final String ATTR_LOCATOR = "locator"; //$NON-NLS-1$

	private EventDispatcher dispatcher = new EventDispatcher(this);

	private final IAttributeSupport attributeSupport = new AttributeMap();

	private final Object impl;

	/**
	 * impl is the backing object that getImpl returns; subclasses decide its type, for example raw
	 * signature bytes.
	 */
	protected AbstractSignatureContainer(Object impl) {
		super();
		this.impl = impl;
	}

	@Override
	public void addNotificationListener(EventType type, INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return null;
	}

	protected ISignatureContainerValidatorFactory createSignatureContainerValidatorFactory() {
		return null;
	}

	/**
	 * This method's T is its own type parameter, separate from the container's entry type T, and
	 * both casts to it are unchecked.
	 */
	@Override
	public <T> T getAdapter(Class<T> clazz) {
		if (clazz == ISignatureContainerValidatorFactory.class) {
			return (T) createSignatureContainerValidatorFactory();
		}
		if (clazz == ISignatureContainerValidator.class) {
			return (T) createSignatureContainerValidator();
		}
		return null;
	}

	@Override
	public final Object getAttribute(Object key) {
		return attributeSupport.getAttribute(key);
	}

	public String getContentType() {
		return "application/octet-stream"; //$NON-NLS-1$
	}

	@Override
	public Object getImpl() {
		return impl;
	}

	/**
	 * 
	 * @return The number of {@link ISignatureContainerEntry}s referenced by this container.
	 */
	@Override
	public int getSize() {
		// Relies on the subclass's getEntries, so a container with a single entry reports 1.
		return getEntries().size();
	}

	/**
	 * 
	 * @return true iff the signature is detached from the signed content.
	 */
	@Override
	public boolean isDetached() {
		return false;
	}

	/**
	 * 
	 * @return true iff the signature is not detached.
	 */
	public boolean isInternal() {
		// Because isDetached defaults to false, every container counts as internal unless a
		// subclass overrides isDetached.
		return !isDetached();
	}

	/**
	 * Subclasses call this when their locator is replaced; it fires a change event keyed by
	 * ATTR_LOCATOR that carries both the old and the new value.
	 */
	protected void locatorChanged(ILocator oldValue, ILocator newValue) {
		triggerChanged(ATTR_LOCATOR, oldValue, newValue);
	}

	@Override
	public final Object removeAttribute(Object key) {
		return attributeSupport.removeAttribute(key);
	}

	@Override
	public void removeNotificationListener(EventType type, INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public final Object setAttribute(Object key, Object o) {
		return attributeSupport.setAttribute(key, o);
	}

	protected void triggerChanged(Object attribute, Object oldValue, Object newValue) {
		dispatcher.triggerChanged(attribute, oldValue, newValue);
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

}
