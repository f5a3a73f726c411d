package de.obvara.cloudsuite.meeting.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.cloudsuite.meeting.bridglet.BridgletHandler;
import de.obvara.cloudsuite.meeting.core.AbstractMessage;
import de.obvara.cloudsuite.meeting.core.CtrlMeeting;
import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.cloudsuite.meeting.core.MessageClose;
import de.obvara.cloudsuite.meeting.core.MessageEvent;
import de.obvara.cloudsuite.meeting.impl.ConversationMeetingFactory;
import de.obvara.cloudsuite.meeting.impl.QueuedMessageChannelFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The in-process path of DemoApp: two stubs on one meeting, a call of one reaching the other.
 */
class MeetingDemoTest {

	/**
	 * A stub that keeps the messages its loop receives.
	 */
	static class RecordingStub extends MeetingStub {

		final BlockingQueue<AbstractMessage> received = new LinkedBlockingQueue<>();

		RecordingStub(CtrlMeeting hub, String meetingId, String participantId) {
			super(hub, meetingId, participantId);
		}

		AbstractMessage next() throws InterruptedException {
			return received.poll(10, TimeUnit.SECONDS);
		}

		@Override
		protected void processMessage(AbstractMessage message) {
			received.add(message);
			super.processMessage(message);
		}

	}

	@Test
	void twoParticipantsExchangeACall() throws Exception {
		ConversationMeetingFactory factory = new ConversationMeetingFactory();
		CtrlMeeting ctrl = new CtrlMeeting(factory, new QueuedMessageChannelFactory());
		IMeeting meeting = factory.createMeeting(new DemoMeetingHandler(Args.create()), Args.create());
		RecordingStub p1 = new RecordingStub(ctrl, meeting.getId(), "p1");
		RecordingStub p2 = new RecordingStub(ctrl, meeting.getId(), "p2");
		p1.connect();
		p2.connect();
		assertEquals(2, meeting.getParticipants().size());
		assertTrue(meeting.isStateConnected());

		// as in DemoApp: a name the handler does not know reaches the adapter, which refuses it
		IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> p1.call("foo", Args.create()));
		assertEquals("method 'foo' not supported", refused.getMessage());

		// an event posted by p1 arrives at p2
		IArgs event = Args.create();
		event.put("name", "hello");
		p1.call("postEvent", event);
		MessageEvent received = (MessageEvent) p2.next();
		assertEquals("hello", received.getName());

		// the outcome "ok" is posted and closes the meeting for both
		IArgs ok = Args.create();
		ok.put("name", "ok");
		p1.call("postEvent", ok);
		assertEquals("hello", ((MessageEvent) p1.next()).getName());
		assertEquals("ok", ((MessageEvent) p1.next()).getName());
		assertInstanceOf(MessageClose.class, p1.next());
		assertEquals("ok", ((MessageEvent) p2.next()).getName());
		assertInstanceOf(MessageClose.class, p2.next());
		assertTrue(meeting.isStateClosed());
		// an unknown meeting id is refused
		assertThrows(IllegalArgumentException.class, () -> new MeetingStub(ctrl, "unknown", "p3").connect());
	}

	@Test
	void aFailingOkHookEndsTheBridgletMeetingAsFailed() throws Exception {
		ConversationMeetingFactory factory = new ConversationMeetingFactory();
		CtrlMeeting ctrl = new CtrlMeeting(factory, new QueuedMessageChannelFactory());
		BridgletHandler handler = new BridgletHandler(Args.create()) {
			@Override
			protected void hookOutcomeOk(IMeeting meeting) throws Exception {
				throw new IllegalStateException("result required");
			}
		};
		IMeeting meeting = factory.createMeeting(handler, Args.create());
		RecordingStub p1 = new RecordingStub(ctrl, meeting.getId(), "p1");
		RecordingStub p2 = new RecordingStub(ctrl, meeting.getId(), "p2");
		p1.connect();
		p2.connect();

		// the "ok" of p1 fails in the hook: the outcome "fail" is posted and the meeting closed
		IArgs ok = Args.create();
		ok.put("name", "ok");
		p1.call("postEvent", ok);
		assertEquals("fail", ((MessageEvent) p2.next()).getName());
		assertInstanceOf(MessageClose.class, p2.next());
		assertTrue(handler.isFailed());
		assertTrue(meeting.isStateClosed());
	}

}
