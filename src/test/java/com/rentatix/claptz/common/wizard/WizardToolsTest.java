/*
 * Drives a three-page JoinWizard through WizardTools in a real wizard dialog. Each test schedules
 * a script with whenOpen before calling processWizard, which returns only once the dialog has
 * closed, and the script presses Next, Finish or Cancel from the display thread. Pages put their
 * value into the wizard's args on commit, and on finish the processor named by JoinWizardFactory
 * joins "first" and "second" into the result. The display and Toolkit are set once for all tests
 * and cleared after them; without an X display every test is skipped.
 */
package com.rentatix.claptz.common.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.rentatix.claptz.common.processor.CommonProcessor;
import com.rentatix.claptz.common.processor.CommonProcessorFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorInvocationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.ExtendedWizardDialog;
import de.obvara.tools.swt.SWTToolkit;
import de.obvara.tools.ui.Toolkit;

/**
 * Claptz wizards run in the wizard dialog on the SWT display (needs an X display, e.g.
 * Xvfb); their pages commit into the args, and finishing runs the processor the factory names.
 */
class WizardToolsTest {

	/** Joins the args "first" and "second"; fails when "first" is "fail". */
	static public class JoinProcessorFactory extends CommonProcessorFactory {
		@Override
		protected CommonProcessor basicCreateProcessor(IArgs args) {
			return new CommonProcessor<String>(this) {
				@Override
				protected void basicRun() throws Exception {
					// Failing on "fail" lets a test check that a processor's exception reaches the
					// caller of processWizard.
					if ("fail".equals(getArgs().get("first"))) {
						throw new IllegalStateException("join failed");
					}
					// With first "x" and second "y" the result is "x-y"; the third arg is not
					// used.
					setResult(getArgs().get("first") + "-" + getArgs().get("second"));
					ok();
				}
			};
		}
	}

	/** A page that puts its value into the args on commit; a null value refuses the commit. */
	static class ValuePage extends CommonWizardPage {
		final String key;
		String value;

		ValuePage(String key, String value) {
			super(key);
			this.key = key;
			this.value = value;
		}

		@Override
		protected boolean pageCommit() {
			// Refusing keeps the dialog on this page, which the second test relies on.
			if (value == null) {
				return false;
			}
			// These args come back from processWizard, as the first test checks for "third".
			getWizard().getArgs().put(key, value);
			return true;
		}
	}

	static class JoinWizard extends CommonWizard {
		final List<ValuePage> pages = new ArrayList<>();
		/**
		 * Read each time page activation is updated, so it must be set before the wizard runs.
		 */
		boolean skipSecond;

		JoinWizard(IWizardFactory factory, IArgs args) {
			super(factory, args);
		}

		@Override
		protected void basicStart() {
			// Page names equal their arg keys, so getPage("second") and the names recorded by the
			// tests are the keys.
			pages.add(new ValuePage("first", "x"));
			pages.add(new ValuePage("second", "y"));
			pages.add(new ValuePage("third", "z"));
			for (IWizardPage page : pages) {
				addPage(page);
			}
		}

		@Override
		protected void updatePageActivation() {
			super.updatePageActivation();
			// Adding the second page to the deactivated pages after the base update makes Next go
			// from first straight to third.
			if (skipSecond) {
				getDeactivated().add(getPage("second"));
			}
		}
	}

	static public class JoinWizardFactory extends CommonWizardFactory<JoinWizard> {
		@Override
		protected JoinWizard basicCreateInstance(IArgs args) {
			return new JoinWizard(this, args);
		}

		@Override
		public String getProcessorFactoryId() {
			// The processor factory is named by class name, the same id form used to look up the
			// wizard factory.
			return JoinProcessorFactory.class.getName();
		}
	}

	/**
	 * Stays null when the assumption in start() fails, which stop() guards against.
	 */
	static private Display display;

	@BeforeAll
	static void start() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		display = Display.getDefault();
		// The wizard code reaches the UI through Toolkit, so it must be set before any wizard is
		// created.
		Toolkit.set(new SWTToolkit(display));
	}

	@AfterAll
	static void stop() {
		Toolkit.set(null);
		if (display != null) {
			display.dispose();
		}
	}

	interface DialogScript {
		void run(ExtendedWizardDialog dialog);
	}

	/** Runs the script against the wizard dialog once it is open. */
	static void whenOpen(DialogScript script) {
		// Polls every 100 ms on the display thread until a visible wizard dialog exists, then runs
		// the script once.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// The visibility check waits until the dialog is open, not merely created.
					if (shell.getData() instanceof ExtendedWizardDialog && shell.isVisible()) {
						script.run((ExtendedWizardDialog) shell.getData());
						return;
					}
				}
				// Reschedules this same Runnable through this, which is why it is an anonymous
				// class rather than a lambda.
				display.timerExec(100, this);
			}
		});
	}

	static JoinWizard createWizard() throws Exception {
		// The cast holds because JoinWizardFactory creates JoinWizard instances.
		return (JoinWizard) WizardTools.createWizard(JoinWizardFactory.class.getName(), Args.create());
	}

	@Test
	void finishRunsTheProcessorWithTheCommittedArgs() throws Exception {
		JoinWizard wizard = createWizard();
		List<String> visited = new ArrayList<>();
		whenOpen(dialog -> {
			visited.add(dialog.getCurrentPage().getName());
			dialog.doNextPressed();
			visited.add(dialog.getCurrentPage().getName());
			dialog.doNextPressed();
			visited.add(dialog.getCurrentPage().getName());
			dialog.doFinishPressed();
		});
		IArgs result = WizardTools.processWizard(wizard);
		assertEquals(List.of("first", "second", "third"), visited);
		// The pages committed "x" and "y", so the processor joined them into "x-y".
		assertEquals("x-y", result.get(CommonWizard.ARG_RESULT));
		assertEquals("z", result.get("third"));
	}

	@Test
	void refusedCommitKeepsThePageAndDeactivatedPagesAreSkipped() throws Exception {
		JoinWizard wizard = createWizard();
		// Set before processWizard starts the wizard, since page activation reads it.
		wizard.skipSecond = true;
		List<String> visited = new ArrayList<>();
		whenOpen(dialog -> {
			ValuePage first = (ValuePage) dialog.getCurrentPage();
			// A null value makes the first page refuse its commit, so the first Next stays on
			// "first".
			first.value = null;
			dialog.doNextPressed();
			visited.add(dialog.getCurrentPage().getName());
			first.value = "x";
			// With the value restored, Next skips the deactivated second page and lands on
			// "third".
			dialog.doNextPressed();
			visited.add(dialog.getCurrentPage().getName());
			dialog.doCancelPressed();
		});
		assertThrows(WizardCancelled.class, () -> WizardTools.processWizard(wizard));
		assertEquals(List.of("first", "third"), visited);
		// Cancelling also leaves the wizard not started.
		assertTrue(!wizard.isStarted());
	}

	@Test
	void failingProcessorEndsTheWizardWithItsError() throws Exception {
		JoinWizard wizard = createWizard();
		wizard.getArgs().put("first", "fail");
		wizard.pages.clear();
		whenOpen(dialog -> {
			((ValuePage) dialog.getCurrentPage()).value = "fail";
			dialog.doFinishPressed();
		});
		// The processor's exception arrives wrapped, possibly several levels deep, so the loop
		// walks to the innermost cause.
		FunctorInvocationException e = assertThrows(FunctorInvocationException.class, () -> WizardTools.processWizard(wizard));
		Throwable cause = e;
		while (cause.getCause() != null) {
			cause = cause.getCause();
		}
		assertEquals("join failed", cause.getMessage());
	}

	@Test
	void wizardFactoryIsFoundById() {
		// Expects the very instance the Outlet holds for that id, not a new factory.
		assertSame(WizardTools.lookupWizardFactory(JoinWizardFactory.class.getName()), Outlet.get().lookupFactory(JoinWizardFactory.class.getName()));
	}
}
