package de.obvara.tools.reporter;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.progress.ReporterProgressMonitor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The process-wide {@link IReporter}, reached by {@link #get()}. Until a program installs its
 * own with {@link #set(IReporter)}, reports go to the java.util.logging logger
 * "de.obvara.tools.reporter": errors as SEVERE, messages and activities as INFO, status as FINE,
 * progress as FINEST.
 */
public class Reporter implements IReporter {

	static private final Logger Log = Logger.getLogger("de.obvara.tools.reporter");

	static private volatile IReporter active = new Reporter();

	static public IReporter get() {
		return active;
	}

	/**
	 * Install <code>reporter</code> as the process-wide reporter; null restores a logging one.
	 */
	static public void set(IReporter reporter) {
		active = reporter == null ? new Reporter() : reporter;
	}

	/**
	 * The text of a label: an IMessage's string, else String.valueOf.
	 */
	static public String toText(Object label) {
		if (label instanceof IMessage) {
			return ((IMessage) label).getString();
		}
		return String.valueOf(label);
	}

	private final Deque<String> activities = new ArrayDeque<>();

	public Reporter() {
		super();
	}

	/**
	 * The number of activities started and not ended.
	 */
	public synchronized int getActivityDepth() {
		return activities.size();
	}

	@Override
	public void reportActivityEnd() {
		String label;
		synchronized (this) {
			label = activities.pollLast();
		}
		if (label != null) {
			Log.log(Level.INFO, "end {0}", label);
		}
	}

	@Override
	public IProgressMonitor reportActivityStart(Object label, int flags) {
		String text = toText(label);
		synchronized (this) {
			activities.addLast(text);
		}
		Log.log(Level.INFO, "start {0}", text);
		return new ReporterProgressMonitor(this, text);
	}

	@Override
	public void reportError(String title, String message, Throwable exception, int flags) {
		Log.log(Level.SEVERE, title + ": " + message, exception);
	}

	@Override
	public void reportMessage(String title, String message, int flags) {
		Log.log(Level.INFO, title + ": " + message);
	}

	@Override
	public void reportProgress(String label, int percent, int flags) {
		Log.log(Level.FINEST, "{0} {1}%", new Object[] { label, percent });
	}

	@Override
	public void reportStatus(String message, int flags) {
		Log.log(Level.FINE, message);
	}
}
