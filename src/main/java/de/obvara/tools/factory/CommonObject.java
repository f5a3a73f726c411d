package de.obvara.tools.factory;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.IArgs;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of objects created by a factory from arguments. It keeps the factory and the arguments,
 * holds attributes and notifies listeners of its events. Each object has an automatic id unique in
 * the process, and a serial number its factory may set.
 */
@SuppressWarnings("rawtypes")
public abstract class CommonObject implements IFactorySupport {

	private static final AtomicLong Counter = new AtomicLong();

	private IArgs args;

	private final AttributeMap attributes = new AttributeMap();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private final String autoid = String.valueOf(Counter.incrementAndGet());

	private IFactory factory;

	private int serial;

	protected CommonObject() {
		super();
	}

	public <E extends Event> void addNotificationListener(EventType<? extends E> type,
			INotificationListener<E> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	public IArgs getArgs() {
		return args;
	}

	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	protected AttributeMap getAttributes() {
		return attributes;
	}

	/**
	 * An id of this object, unique in the process.
	 */
	public String getAutoid() {
		return autoid;
	}

	protected EventDispatcher getDispatcher() {
		return dispatcher;
	}

	public IFactory getFactory() {
		return factory;
	}

	/**
	 * The serial number given by the factory, 0 if none was given.
	 */
	public int getSerial() {
		return serial;
	}

	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	public <E extends Event> void removeNotificationListener(EventType<? extends E> type,
			INotificationListener<E> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setFactory(IFactory factory) {
		this.factory = factory;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}

	/**
	 * Notify the listeners registered for the event's type.
	 */
	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

}
