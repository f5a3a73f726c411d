/*
 * Creates meetings, finds them by id and drops them, backing each one with a conversation
 * published in the shared ConversationRegistry. A new conversation's handle becomes the meeting
 * id, and the meeting is stored as a conversation attribute. Lookups read the meeting back from
 * the conversation found for that id. An atomic counter tracks how many meetings are active, for
 * debug logging.
 */
package de.obvara.cloudsuite.meeting.impl;

import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.cloudsuite.meeting.core.IMeetingBin;
import de.obvara.cloudsuite.meeting.core.IMeetingFactory;
import de.obvara.cloudsuite.meeting.core.IMeetingHandler;
import de.obvara.cloudsuite.meeting.core.IMeetingRegistry;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.functor.IArgs;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConversationMeetingFactory implements IMeetingFactory, IMeetingRegistry, IMeetingBin {

	private static final Attribute ATTR_MEETING = new Attribute("meeting");

	private static final Attribute ATTR_MEETING_FINALIZER = new Attribute("meetingFinalizer");

	private static final Logger Log = LoggerFactory.getLogger(ConversationMeetingFactory.class);

	protected static Meeting get(IAttributeSupport as) {
		if (as == null) {
			return null;
		}
		return (Meeting) as.getAttribute(ATTR_MEETING);
	}

	/**
	 * Also stores, under a second attribute, a disposable that calls unregistered() on the meeting
	 * when disposed; a null target is ignored.
	 */
	protected static void set(final IAttributeSupport as, final Meeting value) {
		if (as == null) {
			return;
		}
		as.setAttribute(ATTR_MEETING, value);
		as.setAttribute(ATTR_MEETING_FINALIZER, new IDisposable() {
			@Override
			public void dispose() {
				value.unregistered();
			}
		});
	}

	/**
	 * Copied into each meeting at creation, so a later change only affects meetings created after
	 * it.
	 */
	private long participantTimeout = 60;

	private AtomicInteger counter = new AtomicInteger();

	public ConversationMeetingFactory() {
	}

	@Override
	public IMeeting createMeeting(IMeetingHandler meetingHandler, IArgs args) {
		Conversation<Void> conversation = new Conversation<>("MeetingConversation");
		// Writes the id into the caller's args before the Meeting is built from them.
		args.put("id", conversation.getHandle());
		Meeting meeting = new Meeting(this, meetingHandler, args);
		meeting.setParticipantTimeout(getParticipantTimeout());
		set(conversation, meeting);
		ConversationRegistry.get().publish(conversation);
		int count = counter.incrementAndGet();
		Log.debug("{} meeting created, {} active", this, count);
		return meeting;
	}

	@Override
	public void disposeMeeting(IMeeting meeting) {
		try {
			IConversation conversation = ConversationRegistry.get().getConversation(meeting.getId());
			ConversationRegistry.get().unpublish(conversation);
		} catch (Exception e) {
			// can not find conversation -> it is gone
		}
		// Decremented even when no conversation is found for the id.
		int count = counter.decrementAndGet();
		Log.debug("{} meeting disposed, {} active", this, count);
	}

	public long getParticipantTimeout() {
		return participantTimeout;
	}

	@Override
	public IMeeting lookupMeeting(String id) {
		try {
			IConversation conversation = ConversationRegistry.get().getConversation(id);
			// Returns null when the registry lookup throws, or when the conversation has no
			// meeting attribute.
			return get(conversation);
		} catch (Exception e) {
			// can not find conversation -> it is gone
			return null;
		}
	}

	public void setParticipantTimeout(long participantTimeout) {
		this.participantTimeout = participantTimeout;
	}

}
