/*
 * Checks progress monitors. ProgressMonitor counts work against a total and tracks the subtask
 * name and cancellation. ProgressMonitor.get hands out one monitor per context object.
 * ReporterProgressMonitor turns one begin-to-end span into reporter calls. RecordingReporter
 * writes each call as a line of text so the whole sequence can be compared.
 */
package de.obvara.tools.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.reporter.IReporter;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProgressMonitorTest {

	/** Records the reporter calls as text. */
	static class RecordingReporter implements IReporter {
		final List<String> calls = new ArrayList<>();

		@Override
		public void reportActivityEnd() {
			calls.add("end");
		}

		@Override
		public IProgressMonitor reportActivityStart(Object label, int flags) {
			calls.add("start " + label);
			// Returns a fresh monitor that these tests never use.
			return new ProgressMonitor();
		}

		@Override
		public void reportError(String title, String message, Throwable exception, int flags) {
			calls.add("error " + message);
		}

		@Override
		public void reportMessage(String title, String message, int flags) {
			calls.add("message " + message);
		}

		@Override
		public void reportProgress(String label, int percent, int flags) {
			calls.add("progress " + label + " " + percent);
		}

		@Override
		public void reportStatus(String message, int flags) {
			calls.add("status " + message);
		}
	}

	@Test
	void workSubTasksAndCancellation() {
		ProgressMonitor monitor = new ProgressMonitor();
		monitor.begin("sign", 4);
		monitor.subTask("a.pdf");
		monitor.worked(1);
		// Negative work is ignored, so progress stays at 1 of 4, which is 0.25.
		monitor.worked(-3);
		assertEquals(0.25f, monitor.getProgress());
		assertEquals("a.pdf", monitor.getSubTaskName());
		assertFalse(monitor.isCancelled());
		monitor.cancel();
		// end clears the subtask name but leaves the monitor marked as cancelled.
		monitor.end();
		assertTrue(monitor.isCancelled());
		assertTrue(monitor.isEnded());
		assertEquals(null, monitor.getSubTaskName());

		ProgressMonitor unknown = new ProgressMonitor();
		// A total of 0 means the amount of work is unknown, so progress reports -1 however much
		// work is done.
		unknown.begin("x", 0);
		unknown.worked(5);
		assertEquals(-1f, unknown.getProgress());
	}

	@Test
	void oneMonitorPerContext() {
		Object zone = new Object();
		assertSame(ProgressMonitor.get(zone), ProgressMonitor.get(zone));
		assertNotSame(ProgressMonitor.get(zone), ProgressMonitor.get(new Object()));
		// A null context gives a new monitor on each call.
		assertNotSame(ProgressMonitor.get(null), ProgressMonitor.get(null));
	}

	@Test
	void reporterMonitorReportsOneActivity() {
		RecordingReporter reporter = new RecordingReporter();
		ReporterProgressMonitor monitor = new ReporterProgressMonitor(reporter);
		// begin starts the activity and subTask reports a status. worked(1) of 2 reports 50
		// percent, labelled with the subtask. A second begin during the activity only reports a
		// status with its name. Only the first end reports "end".
		monitor.begin("Sign documents", 2);
		monitor.subTask("a.pdf");
		monitor.worked(1);
		monitor.begin("again", 2);
		monitor.end();
		monitor.end();
		assertEquals(List.of("start Sign documents", "status a.pdf", "progress a.pdf 50", "status again",
				"end"), reporter.calls);
	}
}
