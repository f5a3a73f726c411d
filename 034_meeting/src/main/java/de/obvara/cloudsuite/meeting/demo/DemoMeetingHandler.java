/*
 * Handles participant calls for a demo meeting, dispatching them by name. "getParameters" returns
 * the "bridge" and "bridglet" sections of the constructor args, adding a classpath license to the
 * bridge section when it has none. "setResult" and "getResult" build up and read one result that
 * is shared across calls. "postEvent" rebroadcasts ordinary events, while "ok", "fail" and
 * "cancel" are outcomes: each posts one final event and closes the meeting, even when handling
 * throws. Any other name falls through to MeetingHandlerAdapter.
 */
package de.obvara.cloudsuite.meeting.demo;

import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.cloudsuite.meeting.core.IParticipant;
import de.obvara.cloudsuite.meeting.core.MeetingHandlerAdapter;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DemoMeetingHandler extends MeetingHandlerAdapter {

	private static final Logger Log = LoggerFactory.getLogger(DemoMeetingHandler.class);

	private final IArgs args;

	/**
	 * Null until the first setResult call, so getResult returns null before that.
	 */
	private IArgs result;

	public DemoMeetingHandler(IArgs args) {
		this.args = args;
	}

	@Override
	public Object call(IMeeting meeting, IParticipant participant, String name, IArgs args) throws Exception {
		if ("getParameters".equals(name)) {
			return onGetParameters();
		} else if ("postEvent".equals(name)) {
			return onPostEvent(meeting, participant, args);
		} else if ("setResult".equals(name)) {
			return onSetResult(args);
		} else if ("getResult".equals(name)) {
			return onGetResult(args);
		}
		return super.call(meeting, participant, name, args);
	}

	/**
	 * Builds args shaped like an incoming fail event, so onOutcomeFinally forwards them under the
	 * name "fail".
	 */
	protected IArgs createExceptionArgs(String code, String message) {
		IArgs exArgs = Args.create();
		ArgTools.putPath(exArgs, "name", "fail");
		ArgTools.putPath(exArgs, "error.code", code);
		ArgTools.putPath(exArgs, "error.message", message);
		return exArgs;
	}

	protected IArgs getBridgeArgs() {
		return ArgTools.getArgs(args, "bridge", Args.create());
	}

	protected IArgs getBridgletArgs() {
		return ArgTools.getArgs(args, "bridglet", Args.create());
	}

	/**
	 * Returns null if reading throws an IOException; the finally block hands the stream to
	 * StreamTools.close whether or not reading succeeded.
	 */
	protected ILocator getLicense() {
		InputStream is = null;
		try {
			is = getClass().getResourceAsStream("/bridge-test.lic");
			byte[] bytes = StreamTools.getBytes(is);
			return new ByteArrayLocator(bytes, "license.lic");
		} catch (IOException e) {
			return null;
		} finally {
			StreamTools.close(is);
		}
	}

	protected IArgs onGetParameters() {
		IArgs params = Args.create();
		IArgs bridgeArgs = getBridgeArgs();
		params.put("bridge", bridgeArgs);
		// The license is only added when the bridge section has no license entry yet, so a
		// caller-supplied one is kept.
		ArgTools.putPathIfAbsent(bridgeArgs, "license", getLicense());
		IArgs bridgletSpec = getBridgletArgs();
		params.put("bridglet", bridgletSpec);
		return params;
	}

	protected IArgs onGetResult(IArgs args) {
		return result;
	}

	/**
	 * Turns an outcome event into the event posted to the meeting. The matching onOutcome* method
	 * builds forwardArgs. If it throws, forwardArgs is replaced by fail args carrying the
	 * exception message and the exception is rethrown. The finally block posts and closes in both
	 * paths, and on success the caller gets empty args.
	 */
	protected Object onOutcome(IMeeting meeting, IParticipant participant, IArgs args) throws Exception {
		String state = ArgTools.getString(args, "name", null);
		IArgs forwardArgs = null;
		try {
			if ("ok".equals(state)) {
				forwardArgs = onOutcomeOk(meeting, participant, args);
			} else if ("fail".equals(state)) {
				forwardArgs = onOutcomeFail(meeting, participant, args);
			} else if ("cancel".equals(state)) {
				forwardArgs = onOutcomeCancel(meeting, participant);
			} else {
				throw new IllegalArgumentException("state '" + state + "' not supported");
			}
			return Args.create();
		} catch (Exception e) {
			forwardArgs = createExceptionArgs("unknown", ExceptionTools.getMessage(e));
			throw e;
		} finally {
			onOutcomeFinally(meeting, state, forwardArgs);
		}
	}

	protected IArgs onOutcomeCancel(IMeeting meeting, IParticipant participant) {
		IArgs forwardArgs;
		forwardArgs = Args.create();
		return forwardArgs;
	}

	protected IArgs onOutcomeFail(IMeeting meeting, IParticipant participant, IArgs pArgs) {
		IArgs forwardArgs;
		String code;
		String message;
		if (pArgs == null) {
			code = "unknown";
			message = "unknown exception event";
		} else {
			code = ArgTools.getString(pArgs, "error.code", "unknown");
			message = ArgTools.getString(pArgs, "error.message", "unknown exception event");
		}
		forwardArgs = createExceptionArgs(code, message);
		return forwardArgs;
	}

	protected void onOutcomeFinally(IMeeting meeting, String state, IArgs forwardArgs) {
		try {
			// Ok and cancel outcomes yield args with no "name", so the incoming state such as "ok"
			// is used. Fail args and exception args carry the name "fail", which is used instead.
			String forwardState = ArgTools.getString(forwardArgs, "name", state);
			meeting.postEvent(forwardState, forwardArgs);
		} finally {
			// The meeting is closed even if posting the event throws.
			meeting.close();
		}
	}

	protected IArgs onOutcomeOk(IMeeting meeting, IParticipant participant, IArgs args) throws Exception {
		IArgs forwardArgs;
		forwardArgs = Args.create();
		return forwardArgs;
	}

	protected Object onPostEvent(IMeeting meeting, IParticipant participant, IArgs args) throws Exception {
		// An event with no "name" is not an outcome and is forwarded with a null name.
		String eventName = ArgTools.getString(args, "name", null);
		if ("ok".equals(eventName)) {
			return onOutcome(meeting, participant, args);
		} else if ("fail".equals(eventName)) {
			return onOutcome(meeting, participant, args);
		} else if ("cancel".equals(eventName)) {
			return onOutcome(meeting, participant, args);
		}
		meeting.postEvent(eventName, args);
		return Args.create();
	}

	protected Map onSetResult(IArgs value) throws Exception {
		// The first value is stored as is. Later calls store what ArgTools.putAll returns for the
		// stored result and the new value.
		result = (result == null) ? value : ArgTools.putAll(result, value);
		return new HashMap();
	}

}
