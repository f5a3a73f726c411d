package de.obvara.cloudsuite.meeting.bridglet;

import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.cloudsuite.meeting.core.IParticipant;
import de.obvara.cloudsuite.meeting.core.MeetingHandlerAdapter;
import de.obvara.tools.exception.EncodedException;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.License;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.zones.IZone;
import de.obvara.tools.zones.Zone;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract meeting handler for a bridglet conversation between participants.
 * <ul>
 * <li>The meeting is waiting until at least
 * {@link #getRequiredParticipantCount()} participants are connected.</li>
 * <li>Participants fetch the bridge and bridglet configuration via
 * "getParameters".</li>
 * <li>Participants exchange events via "postEvent" and may manipulate the
 * result via "setResult", which can be read via "getResult".</li>
 * <li>The meeting is terminated by an "ok", "fail" or "cancel" event, by an
 * error or when it is unregistered from the registry while still open.</li>
 * </ul>
 */
public abstract class BridgletHandler extends MeetingHandlerAdapter {
	/**
	 * Static configuration; the subtrees under "bridge" and "bridglet" are handed to participants
	 * by "getParameters".
	 */
	private final IArgs args;
	private IArgs result;
	private IArgs outcomeArgs;
	private String outcomeState;
	private Exception outcomeException;
	/**
	 * Zone current when the handler was built; every call runs inside it, whatever zone the
	 * calling thread is in.
	 */
	private final IZone zone;

	/**
	 * Initialize the handler with some bridglet-specific configuration.
	 * 
	 * @param args
	 *            Some static configuration with user-defined keys.
	 */
	public BridgletHandler(IArgs args) {
		super();
		this.args = args;
		this.zone = Zone.getCurrent();
	}

	/**
	 * Serves the four bridglet methods. Any other name goes to the adapter, which rejects it with
	 * an IllegalArgumentException.
	 */
	protected Object basicCall(IMeeting meeting, IParticipant participant,
			String method, IArgs args) throws Exception {
		if ("getParameters".equals(method)) {
			return onGetParameters();
		}
		if ("postEvent".equals(method)) {
			return onPostEvent(meeting, participant, args);
		}
		if ("setResult".equals(method)) {
			return onSetResult(args);
		}
		if ("getResult".equals(method)) {
			return onGetResult(args);
		}
		return super.call(meeting, participant, method, args);
	}

	/**
	 * Final so the zone can't be skipped. leave() runs in finally, so the zone is left even when
	 * the method throws.
	 */
	public final Object call(IMeeting meeting, IParticipant participant,
			String method, IArgs args) throws Exception {
		try {
			zone.enter();
			return basicCall(meeting, participant, method, args);
		} finally {
			zone.leave();
		}
	}

	@Override
	protected boolean checkParticipants(IMeeting meeting) {
		// Needs getRequiredParticipantCount() participants, 2 by default, before the meeting
		// switches to connected.
		return meeting.getParticipants().size() >= getRequiredParticipantCount();
	}

	/**
	 * Builds {name: "fail", error: {code, message}}, the same shape onPostEvent reads from a
	 * participant's "fail" event.
	 */
	protected IArgs createExceptionArgs(String code, String message) {
		IArgs args = Args.create();
		ArgTools.putPath(args, "name", "fail");
		ArgTools.putPath(args, "error.code", code);
		ArgTools.putPath(args, "error.message", message);
		return args;
	}

	/**
	 * Return additional licenses that should be applied to this meeting.
	 * 
	 * @return Additional licenses, empty by default.
	 */
	protected Collection<License> getAdditionalLicenses() {
		return Collections.emptySet();
	}

	/**
	 * Return the configuration options specific for the meeting bridge that are
	 * intended to be passed to the participants while establishing the initial
	 * connection.
	 * 
	 * @return Configuration options for the bridge.
	 */
	protected IArgs getBridgeArgs() {
		return ArgTools.getArgs(args, "bridge", Args.create());
	}

	/**
	 * Return the configuration options specific for the bridglet that are
	 * intended to be passed to the participants while establishing the initial
	 * connection.
	 * 
	 * @return Configuration options for the bridglet.
	 */
	protected IArgs getBridgletArgs() {
		return ArgTools.getArgs(args, "bridglet", Args.create());
	}

	/**
	 * A locator that contains a serialized license file.
	 * 
	 * @return A locator to a serialized license file
	 */
	protected final ILocator getLicense() {
		// With no additional licenses this is the serialization precomputed at class load.
		// Otherwise a new one is built on each call.
		return BridgletLicenseTools.getLicenses(getAdditionalLicenses());
	}

	public IArgs getOutcomeArgs() {
		synchronized (this) {
			return outcomeArgs;
		}
	}

	public Exception getOutcomeException() {
		synchronized (this) {
			return outcomeException;
		}
	}

	public String getOutcomeState() {
		synchronized (this) {
			return outcomeState;
		}
	}

	protected int getRequiredParticipantCount() {
		return 2;
	}

	public IArgs getResult() {
		synchronized (this) {
			return result;
		}
	}

	protected void hookOutcomeCancel(IMeeting meeting) throws Exception {

	}

	protected void hookOutcomeFail(IMeeting meeting) throws Exception {

	}

	/**
	 * Hook in the meeting closing evaluation.
	 * 
	 * Check, that all necessary properties are set.
	 * 
	 * @param meeting
	 *            The meeting to close.
	 */
	protected void hookOutcomeOk(IMeeting meeting) throws Exception {

	}

	public boolean isCanceled() {
		return "cancel".equals(getOutcomeState());
	}

	/**
	 * Return {@code true} if the meeting is closed/done.
	 * 
	 * @return {@code true} if the meeting is closed/done.
	 */
	public boolean isDone() {
		// The outcome state is set only after an isDone() check under the lock, so the first
		// outcome is final.
		return getOutcomeState() != null;
	}

	public boolean isFailed() {
		return "fail".equals(getOutcomeState());
	}

	public boolean isOk() {
		return "ok".equals(getOutcomeState());
	}

	@Override
	public void onError(IMeeting meeting, String code, String message) {
		// Records a "fail" outcome rather than only closing; onOutcomeFinally still closes the
		// meeting.
		onOutcomeFail(meeting, code, message);
	}

	protected IArgs onGetParameters() {
		IArgs params = Args.create();
		IArgs bridgeArgs = getBridgeArgs();
		params.put("bridge", bridgeArgs);
		// A license already configured under "bridge.license" is kept; the computed one is added
		// only if absent.
		ArgTools.putPathIfAbsent(bridgeArgs, "license", getLicense());
		IArgs bridgletArgs = getBridgletArgs();
		params.put("bridglet", bridgletArgs);
		return params;
	}

	protected IArgs onGetResult(IArgs args) {
		// The request args are ignored; returns null until the first "setResult".
		return getResult();
	}

	/**
	 * Called, if the client decides to explicitly cancel the meeting without a
	 * result.
	 * 
	 * @param meeting
	 *            The {@code IMeeting} instance.
	 */
	protected void onOutcomeCancel(IMeeting meeting) {
		// The lock plus the isDone() guard let only the first of ok, fail or cancel take effect;
		// later ones return silently.
		synchronized (this) {
			if (isDone()) {
				return;
			}
			try {
				outcomeState = "cancel";
				outcomeArgs = Args.create();
				try {
					hookOutcomeCancel(meeting);
				} catch (Exception e) {
					// a failed hook makes the outcome a failure
					outcomeState = null;
					throw e;
				}
				onOutcomeFinally(meeting);
			} catch (Exception e) {
				onOutcomeFail(meeting, e);
			}
		}
	}

	protected void onOutcomeFail(IMeeting meeting, Exception ex) {
		synchronized (this) {
			if (isDone()) {
				return;
			}
			try {
				// The state is set before the hook runs, so the hook already sees isFailed(). The
				// outcome is posted and the meeting closed even if the hook throws.
				outcomeState = "fail";
				synchronized (this) {
					outcomeException = ex;
				}
				String code = ExceptionTools.getCode(ex);
				String message = ExceptionTools.getMessage(ex);
				outcomeArgs = createExceptionArgs(code, message);
				hookOutcomeFail(meeting);
			} catch (Exception e) {
				// failures of the hook are ignored, the outcome is posted anyway
			} finally {
				onOutcomeFinally(meeting);
			}
		}
	}

	protected void onOutcomeFail(IMeeting meeting, String code, String message) {
		synchronized (this) {
			if (isDone()) {
				return;
			}
			try {
				outcomeState = "fail";
				synchronized (this) {
					outcomeException = new EncodedException(code, message);
				}
				outcomeArgs = createExceptionArgs(code, message);
				hookOutcomeFail(meeting);
			} catch (Exception e) {
				// failures of the hook are ignored, the outcome is posted anyway
			} finally {
				onOutcomeFinally(meeting);
			}
		}
	}

	/**
	 * Perform any operation that is to be executed in any outcome operation
	 * regardless of success or failure.
	 * 
	 * @param meeting
	 *            The {@code IMeeting} instance.
	 */
	protected void onOutcomeFinally(IMeeting meeting) {
		try {
			// The outcome event, named by the state, is posted before close so participants
			// receive it. Close runs even if posting throws.
			meeting.postEvent(outcomeState, outcomeArgs);
		} finally {
			// close the meeting regardless of success or failure
			meeting.close();
		}
	}

	protected void onOutcomeOk(IMeeting meeting) {
		synchronized (this) {
			if (isDone()) {
				return;
			}
			try {
				// The state is "ok" while hookOutcomeOk checks the meeting. An exception thrown
				// there is handed to onOutcomeFail.
				outcomeState = "ok";
				outcomeArgs = Args.create();
				try {
					hookOutcomeOk(meeting);
				} catch (Exception e) {
					// a failed hook makes the outcome a failure
					outcomeState = null;
					throw e;
				}
				onOutcomeFinally(meeting);
			} catch (Exception e) {
				onOutcomeFail(meeting, e);
			}
		}
	}

	protected Object onPostEvent(IMeeting meeting, IParticipant participant,
			IArgs args) throws Exception {
		String name = ArgTools.getString(args, "name", null);
		if ("ok".equals(name)) {
			onOutcomeOk(meeting);
			return Args.create();
		}
		if ("fail".equals(name)) {
			// Defaults used when the participant's "fail" event carries no error details.
			String code = ArgTools.getString(args, "error.code", "unknown");
			String message = ArgTools.getString(args, "error.message",
					"unknown exception event");
			onOutcomeFail(meeting, code, message);
			return Args.create();
		}
		if ("cancel".equals(name)) {
			onOutcomeCancel(meeting);
			return Args.create();
		}
		// Any other event name is relayed to the meeting with the full request args, name
		// included.
		meeting.postEvent(name, args);
		return Args.create();
	}

	protected Map onSetResult(IArgs _args) throws Exception {
		synchronized (this) {
			// The first call stores the given args; later calls merge into them with
			// ArgTools.putAll.
			result = result == null ? _args
					: ArgTools.putAll(result, _args);
		}
		return new HashMap();
	}

	@Override
	public void onUnregistered(IMeeting meeting) {
		// a meeting was unregistered because the underlying registry timed
		// out. This is an indication for a communication problem.
		if (!meeting.isStateClosed()) {
			// we are in a not closed state, so there is an ongoing meeting but
			// has not been accessed for a registry defined time. Close and
			// fail anyway.
			onOutcomeFail(meeting, IMeeting.ERR_REGISTRY_TIMEOUT,
					"The meeting is terminated because of a registry timeout condition");
		}
	}

}
