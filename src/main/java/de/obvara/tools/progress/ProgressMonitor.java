package de.obvara.tools.progress;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A plain {@link IProgressMonitor} that records the task, the sub-task, the work done and the
 * cancellation, safe for use from several threads. {@link #get(Object)} keeps one monitor per
 * context (for example a zone), so code running in the same context reports to the same monitor.
 */
public class ProgressMonitor implements IProgressMonitor {

	static private final Map<Object, IProgressMonitor> monitors = new WeakHashMap<>();

	/**
	 * The monitor of <code>context</code>, created on first request. A null context gets a new
	 * monitor each time.
	 */
	static public IProgressMonitor get(Object context) {
		if (context == null) {
			return new ProgressMonitor();
		}
		synchronized (monitors) {
			return monitors.computeIfAbsent(context, c -> new ProgressMonitor());
		}
	}

	private String taskName;

	private String subTaskName;

	private int totalWork;

	private float worked;

	private boolean begun;

	private boolean ended;

	private volatile boolean cancelled;

	public ProgressMonitor() {
		super();
	}

	@Override
	public synchronized void begin(String name, int totalWork) {
		this.taskName = name;
		this.totalWork = totalWork;
		this.worked = 0;
		this.subTaskName = null;
		this.begun = true;
		this.ended = false;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public synchronized void end() {
		ended = true;
		subTaskName = null;
	}

	/**
	 * The share of the total work done, 0 to 1; -1 while the total is unknown.
	 */
	public synchronized float getProgress() {
		if (totalWork <= 0) {
			return -1;
		}
		return Math.min(1f, worked / totalWork);
	}

	public synchronized String getSubTaskName() {
		return subTaskName;
	}

	public synchronized String getTaskName() {
		return taskName;
	}

	public synchronized int getTotalWork() {
		return totalWork;
	}

	public synchronized float getWorked() {
		return worked;
	}

	public synchronized boolean isBegun() {
		return begun;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	public synchronized boolean isEnded() {
		return ended;
	}

	@Override
	public synchronized void subTask(String name) {
		this.subTaskName = name;
	}

	@Override
	public synchronized void worked(float work) {
		if (work > 0) {
			worked += work;
		}
	}
}
