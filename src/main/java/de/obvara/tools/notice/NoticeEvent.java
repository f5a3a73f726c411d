/*
 * Carries an INotice from a source to its listeners, tagged with one shared EventType that
 * identifies every event of this class.
 */
package de.obvara.tools.notice;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * The source sends a notice to its listeners.
 */
public class NoticeEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<NoticeEvent> ID = new EventType<>(NoticeEvent.class.getName());

	/**
	 * Because the field is transient, a serialized and restored event holds a null notice.
	 */
	private final transient INotice notice;

	public NoticeEvent(Object source, INotice notice) {
		super(source);
		this.notice = notice;
	}

	@Override
	public EventType<NoticeEvent> getEventType() {
		return ID;
	}

	public INotice getNotice() {
		return notice;
	}

}
