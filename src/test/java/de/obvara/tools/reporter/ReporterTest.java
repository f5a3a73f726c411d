/*
 * Checks how Reporter counts nested activities, and how ReplayReporter passes its current status
 * and still-open activities to a reporter added later, before any live calls.
 */
package de.obvara.tools.reporter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.tools.progress.IProgressMonitor;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ReporterTest {

	@Test
	void activityMonitorEndsTheActivity() {
		Reporter reporter = new Reporter();
		// Ending the outer activity's monitor ends that activity. Depth goes 2, then 1 after
		// reportActivityEnd, then 0 after monitor.end. The second monitor.end and the extra
		// reportActivityEnd leave it at 0.
		IProgressMonitor monitor = reporter.reportActivityStart("import", 0);
		reporter.reportActivityStart("inner", 3);
		assertEquals(2, reporter.getActivityDepth());
		reporter.reportActivityEnd();
		monitor.end();
		monitor.end();
		assertEquals(0, reporter.getActivityDepth());
		reporter.reportActivityEnd();
		assertEquals(0, reporter.getActivityDepth());
	}

	@Test
	void lateReporterGetsReplay() {
		ReplayReporter replay = new ReplayReporter(this);
		replay.reportStatus("card inserted", 0);
		IProgressMonitor done = replay.reportActivityStart("done", 0);
		// An activity that has already ended is not replayed.
		done.end();
		replay.reportActivityStart("running", 0);
		List<String> calls = new ArrayList<>();
		// This reporter overrides only the calls the test records.
		IReporter late = new Reporter() {
			@Override
			public IProgressMonitor reportActivityStart(Object label, int flags) {
				calls.add("start " + label);
				return null;
			}

			@Override
			public void reportMessage(String title, String message, int flags) {
				calls.add("message " + message);
			}

			@Override
			public void reportStatus(String message, int flags) {
				calls.add("status " + message);
			}
		};
		// Adding the reporter replays the status "card inserted" and the open activity "running".
		// "hello" arrives live, and after removal "unseen" no longer reaches it.
		replay.addReporter(late);
		replay.reportMessage("t", "hello", 0);
		replay.removeReporter(late);
		replay.reportStatus("unseen", 0);
		assertEquals(List.of("status card inserted", "start running", "message hello"), calls);
	}
}
