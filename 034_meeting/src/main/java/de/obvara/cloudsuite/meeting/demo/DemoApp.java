/*
 * Builds an in-process meeting setup and drives it once. A queued message channel factory and a
 * conversation-backed meeting factory feed a CtrlMeeting hub, and a demo meeting is created. Two
 * participant stubs then connect to that meeting through the hub, and the first stub makes one
 * call. The factory methods are protected so a subclass can swap any part, and run() creates them
 * first because the hub needs both factories.
 */
package de.obvara.cloudsuite.meeting.demo;

import de.obvara.cloudsuite.meeting.core.CtrlMeeting;
import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.cloudsuite.meeting.core.IMeetingFactory;
import de.obvara.cloudsuite.meeting.core.IMeetingRegistry;
import de.obvara.cloudsuite.meeting.core.IMessageChannelFactory;
import de.obvara.cloudsuite.meeting.impl.ConversationMeetingFactory;
import de.obvara.cloudsuite.meeting.impl.QueuedMessageChannelFactory;
import de.obvara.tools.functor.Args;

public class DemoApp {

	public static void main(String[] args) {
		try {
			DemoApp demoApp = new DemoApp();
			demoApp.run();
		} catch (Exception e) {
			// Any failure during setup or the call is only printed, and main then returns
			// normally.
			e.printStackTrace();
		}
	}

	private CtrlMeeting ctrlMeeting;

	private IMeetingFactory meetingFactory;

	private IMessageChannelFactory messageChannelFactory;

	public DemoApp() {
	}

	protected CtrlMeeting createMeeting(IMeetingRegistry meetingRegistry, IMessageChannelFactory messageChannelFactory) {
		return new CtrlMeeting(meetingRegistry, messageChannelFactory);
	}

	protected IMeetingFactory createMeetingFactory() {
		return new ConversationMeetingFactory();
	}

	protected IMessageChannelFactory createMessageChannelFactory() {
		return new QueuedMessageChannelFactory();
	}

	public void run() throws Exception {
		messageChannelFactory = createMessageChannelFactory();
		meetingFactory = createMeetingFactory();
		// The meeting factory is also passed in as the hub's registry.
		ctrlMeeting = createMeeting(meetingFactory, messageChannelFactory);
		IMeeting meeting = meetingFactory.createMeeting(new DemoMeetingHandler(Args.create()), Args.create());
		MeetingStub s1 = new MeetingStub(ctrlMeeting, meeting.getId(), "p1");
		s1.connect();
		MeetingStub s2 = new MeetingStub(ctrlMeeting, meeting.getId(), "p2");
		s2.connect();
		// DemoMeetingHandler has no branch for "foo", so a call routed to it reaches the inherited
		// MeetingHandlerAdapter.call.
		s1.call("foo", Args.create());
	}
}
