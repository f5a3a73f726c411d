package de.obvara.tools.reporter;

import de.obvara.tools.progress.IProgressMonitor;

/**
 * Receives what a running program wants its user to know: activities with their progress,
 * status lines, messages and errors. The <code>flags</code> are hints for the presentation (for
 * example modal or not); a reporter may ignore them.
 */
public interface IReporter {

	/**
	 * The activity started last is over.
	 */
	public void reportActivityEnd();

	/**
	 * Start an activity named <code>label</code> (a String or an IMessage). Ending the returned
	 * monitor ends the activity, like {@link #reportActivityEnd()}.
	 */
	public IProgressMonitor reportActivityStart(Object label, int flags);

	public void reportError(String title, String message, Throwable exception, int flags);

	public void reportMessage(String title, String message, int flags);

	/**
	 * The progress of the current activity in percent; a negative value ends the progress
	 * display.
	 */
	public void reportProgress(String label, int percent, int flags);

	public void reportStatus(String message, int flags);
}
