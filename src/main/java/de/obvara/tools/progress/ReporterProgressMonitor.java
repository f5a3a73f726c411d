package de.obvara.tools.progress;

import de.obvara.tools.reporter.IReporter;

/**
 * A {@link ProgressMonitor} that tells an {@link IReporter}: beginning starts an activity,
 * sub-tasks are reported as status, work as progress in percent, and ending ends the activity.
 */
public class ReporterProgressMonitor extends ProgressMonitor {

	private final IReporter reporter;

	private boolean activity;

	public ReporterProgressMonitor(IReporter reporter) {
		super();
		this.reporter = reporter;
	}

	/**
	 * A monitor for an activity the reporter has already started with <code>label</code>.
	 */
	public ReporterProgressMonitor(IReporter reporter, String label) {
		this(reporter);
		super.begin(label, 0);
		this.activity = true;
	}

	@Override
	public void begin(String name, int totalWork) {
		super.begin(name, totalWork);
		boolean start;
		synchronized (this) {
			start = !activity;
			activity = true;
		}
		if (start) {
			reporter.reportActivityStart(name, 0);
		} else {
			reporter.reportStatus(name, 0);
		}
	}

	@Override
	public void end() {
		boolean stop;
		synchronized (this) {
			stop = activity;
			activity = false;
		}
		super.end();
		if (stop) {
			reporter.reportActivityEnd();
		}
	}

	public IReporter getReporter() {
		return reporter;
	}

	@Override
	public void subTask(String name) {
		super.subTask(name);
		reporter.reportStatus(name, 0);
	}

	@Override
	public void worked(float work) {
		super.worked(work);
		float progress = getProgress();
		if (progress >= 0) {
			String label = getSubTaskName() == null ? getTaskName() : getSubTaskName();
			reporter.reportProgress(label, Math.round(progress * 100), 0);
		}
	}
}
