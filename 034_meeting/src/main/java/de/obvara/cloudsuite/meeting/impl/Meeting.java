/*
 * Coordinates one meeting: participants connect with a message channel, invoke the meeting handler
 * through call, receive posted events by fetching from their channel, and leave through
 * disconnect, either on request or when the periodic alive check finds them silent. One daemon
 * single-thread scheduler, shared by all meetings, runs the alive checks, the one-shot connect
 * timeouts and the delayed injected failures. The state starts in WaitConnect and ends in Closed;
 * once closed, calls, connects and events are refused, and a closed meeting with no participants
 * hands itself to the meeting bin. Each request is traced on the "plant" logger, with a counter id
 * pairing request and response lines.
 */
package de.obvara.cloudsuite.meeting.impl;

import de.obvara.cloudsuite.meeting.core.AbstractMessage;
import de.obvara.cloudsuite.meeting.core.ConnectOptionsMeeting;
import de.obvara.cloudsuite.meeting.core.ConnectOptionsParticipant;
import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.cloudsuite.meeting.core.IMeetingBin;
import de.obvara.cloudsuite.meeting.core.IMeetingHandler;
import de.obvara.cloudsuite.meeting.core.IMessageChannel;
import de.obvara.cloudsuite.meeting.core.IParticipant;
import de.obvara.cloudsuite.meeting.core.ParticipantInfo;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.exception.InvalidRequestException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Meeting implements IMeeting {

	/**
	 * Connect timeout in seconds, because checkWaitConnect schedules it with TimeUnit.SECONDS; the
	 * "participantTimeout" argument can override it in init.
	 */
	final static public int DEFAULT_PARTICIPANT_TIMEOUT = 60;

	private static final Logger Log = LoggerFactory.getLogger(Meeting.class);

	private final static Logger PLANT = LoggerFactory.getLogger("plant");

	private final String id;

	private MeetingState state = MeetingState.WaitConnect;

	private final IMeetingHandler handler;

	private final List<IParticipant> participants;

	/**
	 * Static, so one thread serves every meeting, and any task that blocks delays the timers of
	 * all meetings.
	 */
	protected static ScheduledExecutorService scheduler = Executors
			.newSingleThreadScheduledExecutor(ThreadTools
					.newThreadFactoryDaemon("Meeting"));

	private long participantTimeout = DEFAULT_PARTICIPANT_TIMEOUT;

	private final Runnable participantTimeoutCommand = new Runnable() {
		@Override
		public void run() {
			onConnectTimeout();
		}
	};

	private final Runnable aliveCheckCommand = new Runnable() {
		@Override
		public void run() {
			onAliveCheck();
		}
	};

	private Future participantTimeoutFuture;

	private Future aliveCheckFuture;

	private final IArgs args;

	private final IMeetingBin meetingBin;

	/**
	 * Source of the ids that pair a plant request line with its response line.
	 */
	private final AtomicInteger msgCounter = new AtomicInteger();

	public Meeting(IMeetingBin meetingBin, IMeetingHandler handler, IArgs args) {
		super();
		this.participants = new CopyOnWriteArrayList<IParticipant>();
		this.meetingBin = meetingBin;
		// Uses the "id" argument when given; otherwise the supplier makes a random UUID.
		this.id = ArgTools.get(args, "id", String.class, () -> {
			return UUID.randomUUID().toString();
		});
		this.args = args;
		this.handler = handler;
		// The alive check first runs 30000 ms after construction and then 30000 ms after each run
		// ends, so a silent participant is noticed between 60 and about 90 seconds after its last
		// fetch.
		long timeout = 30000;
		this.aliveCheckFuture = Meeting.scheduler.scheduleWithFixedDelay(
				this.aliveCheckCommand, timeout, timeout,
				TimeUnit.MILLISECONDS);
		// Runs after the alive check is scheduled, so a subclass override of init already sees
		// that check armed.
		init();
	}

	public void addParticpant(IParticipant participant) {
		participants.add(participant);
	}

	@Override
	public Object call(IParticipant participant, String method, IArgs args)
			throws Exception {
		// Only the state check holds the lock; the handler call below runs outside it, so calls
		// from several participants can run at the same time.
		synchronized (this) {
			if (isStateClosed()) {
				throw new InvalidRequestException("meeting '" + getId()
						+ "' invalid state " + getState().name());
			}
		}
		int i = logPlantRequest(participant.getId(), getId(), "call '" + method
				+ "'");
		Object result = getHandler().call(this, participant, method, args);
		logPlantResponse(i, participant.getId(), getId(),
				StringTools.safeString(result));
		return result;
	}

	protected void checkDispose() {
		// Disposal needs both conditions, so close disposes at once only when no participants
		// remain; otherwise the last disconnect triggers it.
		if (isStateClosed() && getParticipants().size() == 0) {
			Log.debug("{} gets disposed", this);
			meetingBin.disposeMeeting(this);
		}
	}

	/**
	 * Keeps a single connect timer armed while the state is WaitConnect and cancels it in any
	 * other state; connect and disconnect call this after each change so the timer follows the
	 * state.
	 */
	protected void checkWaitConnect() {
		synchronized (this) {
			if (isStateWaitConnect()) {
				if (participantTimeoutFuture == null) {
					participantTimeoutFuture = scheduler.schedule(
							participantTimeoutCommand, getParticipantTimeout(),
							TimeUnit.SECONDS);
				}
			} else {
				// cancel(true) interrupts the timeout task if it has already started.
				if (participantTimeoutFuture != null) {
					participantTimeoutFuture.cancel(true);
					participantTimeoutFuture = null;
				}
			}
		}
	}

	@Override
	public void close() {
		synchronized (this) {
			if (isStateClosed()) {
				return;
			}
			// Participants stay in the list, so checkDispose below disposes only if the list is
			// already empty.
			for (IParticipant participant : participants) {
				((Participant) participant).close();
			}
			// false lets a running alive check finish rather than interrupting it.
			aliveCheckFuture.cancel(false);
			toStateClosed();
			getHandler().onClosed(this);
			checkDispose();
		}
		logPlantRequest(getId(), getId(), "close");
	}

	@Override
	public ConnectOptionsMeeting connect(ParticipantInfo participantInfo,
			ConnectOptionsParticipant options) {
		// The debug options inject failures for testing; when the regex target is empty by
		// StringTools.isEmpty, they apply to every participant.
		String target = getDebugOptionString("connect.participant");
		if (StringTools.isEmpty(target)
				|| participantInfo.getId().matches(target)) {
			// Option values are milliseconds, and the default 0 turns the option off; for example,
			// 500 sleeps 500 ms and then throws from connect.
			int millis = getDebugOptionInt("connect.error.throw.after");
			if (millis > 0) {
				ThreadTools.sleep(millis);
				throw new RuntimeException("force failed");
			}
			// Unlike the throw option, this lets connect succeed and reports the error to the
			// handler later, from the scheduler thread.
			millis = getDebugOptionInt("connect.error.schedule.after");
			if (millis > 0) {
				scheduler.schedule(() -> {
					error("fail", "force failed");
				}, millis, TimeUnit.MILLISECONDS);
			}
		}

		IMessageChannel messageChannel = MeetingTools
				.getMessageChannel(options);

		synchronized (this) {
			if (isStateClosed()) {
				throw new InvalidRequestException("meeting '" + getId()
						+ "' closed, cannot connect");
			}
			// Throws IllegalArgumentException when a participant with the same id is already in
			// the list.
			IParticipant participant = createParticipant(participantInfo.getId(), messageChannel);
			logPlantRequest(participant.getId(), getId(), "connect");
			getHandler().onConnect(this, participant);
			checkWaitConnect();
		}
		return new ConnectOptionsMeeting();
	}

	protected IParticipant createParticipant(String id, IMessageChannel messageChannel) {
		if (  lookupParticipant(id) != null ) {
			throw new IllegalArgumentException ("duplicate participant '"+id+"'");
		}
		return new Participant(id, messageChannel);
	}

	@Override
	public void disconnect(IParticipant participant) {
		synchronized (this) {
			logPlantRequest(participant.getId(), getId(), "disconnect");
			// The participant leaves the list before the handler is told, so checkDispose sees the
			// reduced count.
			removeParticipant(participant);
			((Participant) participant).close();
			getHandler().onDisconnected(this, participant);
			checkDispose();
			checkWaitConnect();
		}
	}

	protected void error(String code, String message) {
		getHandler().onError(this, code, message);
	}

	@Override
	public AbstractMessage fetchMessage(IParticipant participant) {
		// The id from the request line is passed to each response line, including the failure line
		// in the catch block.
		int i = logPlantRequest(participant.getId(), getId(), "fetch");
		try {

			String target = getDebugOptionString("fetch.participant");
			if (StringTools.isEmpty(target)
					|| participant.getId().matches(target)) {
				int millis = getDebugOptionInt("fetch.error.throw.after");
				if (millis > 0) {
					ThreadTools.sleep(millis);
					throw new RuntimeException("force failed");
				}
				millis = getDebugOptionInt("fetch.error.schedule.after");
				if (millis > 0) {
					scheduler.schedule(() -> {
						error("fail", "force failed");
					}, millis, TimeUnit.MILLISECONDS);
				}
			}

			// May block inside the channel poll, which is why the request line is logged first.
			AbstractMessage msg = ((Participant) participant)
					.fetchMessage(this);

			logPlantResponse(i, participant.getId(), getId(), msg);
			return msg;
		} catch (RuntimeException e) {
			logPlantResponse(i, participant.getId(), getId(),
					"*** fetch failed");
			throw e;
		}
	}

	public IArgs getArgs() {
		return args;
	}

	/**
	 * Reads "debug." plus the option, so "fetch.error.throw.after" comes from the argument
	 * "debug.fetch.error.throw.after".
	 */
	protected int getDebugOptionInt(String option) {
		return ArgTools.getInt(getArgs(), "debug." + option, 0);
	}

	protected String getDebugOptionString(String option) {
		return ArgTools.getString(getArgs(), "debug." + option, null);
	}

	@Override
	public IMeetingHandler getHandler() {
		return handler;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public List<IParticipant> getParticipants() {
		return participants;
	}

	public long getParticipantTimeout() {
		return participantTimeout;
	}

	public MeetingState getState() {
		synchronized (this) {
			return state;
		}
	}

	protected void init() {
		// The current value (60 unless already set) is the default when the argument is absent.
		setParticipantTimeout(ArgTools.getLongStrict(getArgs(),
				"participantTimeout", getParticipantTimeout()));
	}

	@Override
	public boolean isStateClosed() {
		return getState() == MeetingState.Closed;
	}

	@Override
	public boolean isStateConnected() {
		return getState() == MeetingState.Connected;
	}

	@Override
	public boolean isStateWaitConnect() {
		return getState() == MeetingState.WaitConnect;
	}

	/**
	 * Keeps each trace entry on one line and keeps '-' out of the values, so the only dashes are
	 * the arrow tokens; for example, a UUID "a1-b2" prints as "a1_b2".
	 */
	protected String logPlantConvert(Object sender) {
		String result = StringTools.safeString(sender);
		result = result.replace("-", "_");
		result = result.replace("\n", " ");
		result = result.replace("\r", " ");
		return result;
	}

	protected int logPlantRequest(Object sender, Object receiver, Object method) {
		int msgId = msgCounter.getAndIncrement();
		PLANT.debug("{} \t\t->\t\t{} \t\t: [{}] {} ", logPlantConvert(sender),
				logPlantConvert(receiver), logPlantConvert(msgId),
				logPlantConvert(method));
		return msgId;
	}

	protected void logPlantResponse(int msgId, Object sender, Object receiver,
			Object result) {
		PLANT.debug("{} \t\t<--\t\t{} \t\t: [{}] {} ",
				logPlantConvert(sender), logPlantConvert(receiver),
				logPlantConvert(msgId), logPlantConvert(result));
	}

	@Override
	public IParticipant lookupParticipant(String id) {
		// A null id matches nothing; otherwise the first participant whose id is equal wins.
		if (id == null) {
			return null;
		}
		return participants.stream().filter(p -> id.equals(p.getId()))
				.findFirst().orElse(null);
	}

	protected void onAliveCheck() {
		for (IParticipant participant : participants) {
			// The list iterates over a snapshot, so removal by disconnect during the loop is
			// allowed.
			if (!((Participant) participant).isAlive()) {
				Log.debug("{} participant {} alive timeout", this,
						participant.getId());
				disconnect(participant);
			}
		}
	}

	/**
	 * Runs on the scheduler thread; it clears the future so checkWaitConnect can arm a new timer,
	 * and it reports an error to the handler without changing the state.
	 */
	protected void onConnectTimeout() {
		Log.debug("{} connect timeout", this);
		synchronized (this) {
			participantTimeoutFuture = null;
			error("ConnectTimeout", "not all required participants connected");
		}
	}

	@Override
	public void postEvent(String event, IArgs args) {
		synchronized (this) {
			if (isStateClosed()) {
				throw new InvalidRequestException("meeting '" + getId()
						+ "' invalid state " + getState().name());
			}
		}
		// Iterates over a snapshot taken after the state check; participants already closed drop
		// the event.
		for (IParticipant participant : participants) {
			logPlantRequest(getId(), participant.getId(),
					"post '" + event + "'");
			((Participant) participant).postEvent(this, event, args);
		}
	}

	public void removeParticipant(IParticipant participant) {
		participants.remove(participant);
	}

	public void setParticipantTimeout(long connectTimeout) {
		this.participantTimeout = connectTimeout;
	}

	protected void setState(MeetingState state) {
		this.state = state;
	}

	protected void toStateClosed() {
		setState(MeetingState.Closed);
	}

	@Override
	public void toStateConnected() {
		// Closed is final: this throws, while toStateWaitConnect below returns silently.
		if (isStateClosed()) {
			throw new InvalidRequestException("meeting '" + getId()
					+ "' closed");
		}
		setState(MeetingState.Connected);
	}

	@Override
	public void toStateWaitConnect() {
		if (isStateClosed()) {
			return;
		}
		setState(MeetingState.WaitConnect);
	}

	@Override
	public String toString() {
		return "Meeting " + getId();
	}

	public void unregistered() {
		getHandler().onUnregistered(this);
	}

}
