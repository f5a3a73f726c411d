/*
 * Keeps the state shared by documents: type, locator, implementation object, changed flag, an
 * attribute map and an event dispatcher. A use count controls the document's lifetime: acquire
 * raises it, and release or close lowers it. The release that brings the count to zero or below
 * marks the document closed, calls closeImpl and fires a DestroyedEvent; any later release does
 * nothing. invoke first tries a functor registered for the document type and otherwise calls the
 * method of that name through the dispatcher.
 */
package de.obvara.document.common;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.DestroyedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;

/**
 * The common part of documents: type, locator, implementation object, the changed flag, use
 * counting and events ({@link AttributeChangedEvent} for locator and changed flag,
 * {@link DestroyedEvent} when the last user released the document).
 */
abstract public class CommonDocument<M> implements IDocument<M> {

	/**
	 * This attribute key names the AttributeChangedEvent that setLocator fires.
	 */
	static public final Attribute ATTR_LOCATOR = new Attribute("locator");

	static public final Attribute ATTR_CHANGED = new Attribute("changed");

	/** announced with {@link #triggerChangedAll()}: everything may have changed */
	static public final Attribute ATTR_ALL = new Attribute("all");

	private final IDocumentType type;

	private ILocator locator;

	/**
	 * The field is protected so subclasses can reach the implementation object, and closeImpl is
	 * where they free it.
	 */
	protected M impl;

	private boolean changed;

	/**
	 * The count starts at zero, so a document that was never acquired closes on its first release
	 * or close.
	 */
	private int useCount;

	private boolean closed;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private final AttributeMap attributes = new AttributeMap();

	protected CommonDocument(IDocumentType type, ILocator locator, M impl) {
		this.type = type;
		this.locator = locator;
		this.impl = impl;
	}

	/**
	 * Each call returns a new token object, and release ignores its argument, so any token, or
	 * null, ends one use.
	 */
	public synchronized Object acquire() {
		useCount++;
		return new Object();
	}

	public <T extends Event> void addNotificationListener(EventType<? extends T> eventType,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	public void close() {
		release(null);
	}

	/**
	 * Free the implementation; called when the last user released the document.
	 */
	protected void closeImpl() {
		// subclasses free their implementation object
	}

	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public M getImpl() {
		return impl;
	}

	public ILocator getLocator() {
		return locator;
	}

	public String getLongName() {
		// Prefers the locator's full name, then its plain name; with no locator it falls back to
		// getShortName, which then returns null.
		if (locator == null) {
			return getShortName();
		}
		String full = locator.getFullName();
		return full == null ? locator.getName() : full;
	}

	public String getShortName() {
		return locator == null ? null : locator.getName();
	}

	@SuppressWarnings("unchecked")
	public IDocumentType<?, M> getType() {
		return type;
	}

	public synchronized int getUseCount() {
		return useCount;
	}

	/**
	 * Call the functor name: a functor registered for the document type (see
	 * {@link DocumentOutlet#lookupFunctor(IDocumentType, String)}) or else the method of that
	 * name.
	 */
	public Object invoke(String name, IArgs args) throws MethodException {
		// A functor registered for this type wins over a method of the same name, and any
		// FunctorException it throws is wrapped in a MethodExecutionException carrying the name.
		IFunctor<?> functor = DocumentOutlet.get().lookupFunctor(type, name);
		if (functor != null) {
			try {
				return functor.perform(new FunctorCall(this, args));
			} catch (FunctorException e) {
				throw new MethodExecutionException(name, e);
			}
		}
		return ObjectModelTools.invokeIntercept(this, dispatcher, name, args);
	}

	public boolean isChanged() {
		return changed;
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	/**
	 * Release one use; the last release closes the document.
	 */
	public void release(Object owner) {
		// Only the counter and the flag change under the lock; closeImpl and the event run after
		// the lock is released, so listeners are not called while this document's monitor is held.
		synchronized (this) {
			if (closed) {
				return;
			}
			// For example, after two acquires the first release leaves one use and returns, and
			// the second brings the count to zero and closes the document.
			useCount--;
			if (useCount > 0) {
				return;
			}
			closed = true;
		}
		closeImpl();
		triggerEvent(new DestroyedEvent(this));
	}

	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	public <T extends Event> void removeNotificationListener(EventType<? extends T> eventType,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	protected void setChanged(boolean newChanged) {
		boolean old = changed;
		changed = newChanged;
		// Only a real change fires an event, so setting the same value twice announces it once.
		if (old != newChanged) {
			triggerEvent(new AttributeChangedEvent(this, ATTR_CHANGED, old, newChanged));
		}
	}

	public void setLocator(ILocator newLocator) {
		ILocator old = locator;
		locator = newLocator;
		// The locators are compared by identity, so an equal but distinct locator still fires an
		// event.
		if (old != newLocator) {
			triggerEvent(new AttributeChangedEvent(this, ATTR_LOCATOR, old, newLocator));
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + getShortName();
	}

	/**
	 * Tell listeners that anything may have changed.
	 */
	protected void triggerChangedAll() {
		// Both the old and the new value are null because no single attribute is reported.
		triggerEvent(new AttributeChangedEvent(this, ATTR_ALL, null, null));
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}
}
