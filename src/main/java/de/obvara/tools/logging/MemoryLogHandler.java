package de.obvara.tools.logging;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * A java.util.logging handler that keeps the last records in memory, for a log view. Listeners
 * get an {@link de.obvara.tools.event.AttributeChangedEvent} of attribute "records" whenever the
 * records change.
 */
public class MemoryLogHandler extends Handler implements INotificationSupport {

	/** The number of records kept unless told otherwise. */
	static public final int DEFAULT_CAPACITY = 1000;

	static public final String ATTR_RECORDS = "records";

	private final int capacity;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private final Deque<LogRecord> records = new ArrayDeque<>();

	public MemoryLogHandler() {
		this(DEFAULT_CAPACITY);
	}

	public MemoryLogHandler(int capacity) {
		this.capacity = capacity;
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Drop all records.
	 */
	public void clear() {
		synchronized (records) {
			records.clear();
		}
		dispatcher.triggerChanged(ATTR_RECORDS, null, null);
	}

	@Override
	public void close() {
		clear();
	}

	@Override
	public void flush() {
	}

	/**
	 * The records kept, oldest first.
	 */
	public LogRecord[] getLogRecords() {
		synchronized (records) {
			return records.toArray(new LogRecord[records.size()]);
		}
	}

	@Override
	public void publish(LogRecord record) {
		if (record == null || !isLoggable(record)) {
			return;
		}
		LogRecord removed = null;
		synchronized (records) {
			if (records.size() >= capacity) {
				removed = records.removeFirst();
			}
			records.addLast(record);
		}
		dispatcher.triggerChanged(ATTR_RECORDS, removed, record);
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

}
