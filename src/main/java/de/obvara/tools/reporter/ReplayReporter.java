package de.obvara.tools.reporter;

import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.progress.ReporterProgressMonitor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * An {@link IReporter} that hands every report to the reporters added to it and keeps the
 * recent ones: a reporter added later first gets the last {@value #HISTORY} status lines,
 * messages, errors and progress reports, then a start for each activity still running.
 */
public class ReplayReporter implements IReporter, IReporterSupport {

	/**
	 * How many reports are kept for replay.
	 */
	public static final int HISTORY = 50;

	private final Object owner;

	private final List<IReporter> reporters = new CopyOnWriteArrayList<>();

	private final Deque<Consumer<IReporter>> history = new ArrayDeque<>();

	private final Deque<Object> activities = new ArrayDeque<>();

	/**
	 * @param owner the object whose reports this reporter carries
	 */
	public ReplayReporter(Object owner) {
		super();
		this.owner = owner;
	}

	@Override
	public synchronized void addReporter(IReporter reporter) {
		if (reporter == null || reporters.contains(reporter)) {
			return;
		}
		for (Consumer<IReporter> report : history) {
			report.accept(reporter);
		}
		for (Object label : activities) {
			reporter.reportActivityStart(label, 0);
		}
		reporters.add(reporter);
	}

	public Object getOwner() {
		return owner;
	}

	@Override
	public synchronized void removeReporter(IReporter reporter) {
		reporters.remove(reporter);
	}

	protected synchronized void record(Consumer<IReporter> report) {
		history.addLast(report);
		while (history.size() > HISTORY) {
			history.removeFirst();
		}
		for (IReporter reporter : reporters) {
			report.accept(reporter);
		}
	}

	@Override
	public synchronized void reportActivityEnd() {
		if (activities.pollLast() == null) {
			return;
		}
		for (IReporter reporter : reporters) {
			reporter.reportActivityEnd();
		}
	}

	@Override
	public IProgressMonitor reportActivityStart(Object label, int flags) {
		synchronized (this) {
			activities.addLast(label);
			for (IReporter reporter : new ArrayList<>(reporters)) {
				reporter.reportActivityStart(label, flags);
			}
		}
		return new ReporterProgressMonitor(this, Reporter.toText(label));
	}

	@Override
	public void reportError(String title, String message, Throwable exception, int flags) {
		record(r -> r.reportError(title, message, exception, flags));
	}

	@Override
	public void reportMessage(String title, String message, int flags) {
		record(r -> r.reportMessage(title, message, flags));
	}

	@Override
	public void reportProgress(String label, int percent, int flags) {
		record(r -> r.reportProgress(label, percent, flags));
	}

	@Override
	public void reportStatus(String message, int flags) {
		record(r -> r.reportStatus(message, flags));
	}

	@Override
	public String toString() {
		return "ReplayReporter of " + owner;
	}
}
