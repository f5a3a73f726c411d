/*
 * Exposes a POST endpoint at /v1/demo/create that starts a demo meeting and returns its info.
 */
package de.obvara.cloudsuite.meeting.demo;

import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.cloudsuite.meeting.core.IMeetingFactory;
import de.obvara.cloudsuite.meeting.core.MeetingInfo;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.ServiceImplementor;

import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/v1/demo")
@Component
@ServiceImplementor
public class SvcDemo {

	@Autowired
	private IMeetingFactory meetingFactory;

	public SvcDemo() {
	}

	@POST
	@Path("/create")
	public MeetingInfo create(IArgs args) throws Exception {
		// Only the "meeting" section configures the meeting itself. The handler gets the whole
		// request, so its "bridge" and "bridglet" sections sit at the top level.
		IArgs meetingArgs = ArgTools.getArgs(args, "meeting", Args.create());
		IMeeting meeting = meetingFactory.createMeeting(new DemoMeetingHandler(args), meetingArgs);
		return MeetingInfo.create(meeting);
	}
}
