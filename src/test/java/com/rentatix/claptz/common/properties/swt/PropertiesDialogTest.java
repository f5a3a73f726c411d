package com.rentatix.claptz.common.properties.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.rentatix.claptz.common.settings.SettingsContext;

/**
 * The properties dialog shows the pages of its context and commits the shown ones on OK; a
 * page that refuses its commit keeps the dialog open (needs an X display, e.g. Xvfb).
 */
class PropertiesDialogTest {

	static class ListPage extends CommonPropertiesPage<List<String>> {
		boolean refuse;

		ListPage(String label) {
			super(label);
		}

		@Override
		protected void createControl(Composite parent) {
			Label label = new Label(parent, SWT.NONE);
			label.setText(getLabel());
			setControl(label);
		}

		@Override
		protected boolean pageCommit() {
			if (refuse) {
				refuse = false;
				return false;
			}
			getObject().add(getLabel());
			return true;
		}
	}

	@Test
	void okCommitsThePagesUnlessOneRefuses() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Display display = Display.getDefault();
		List<String> committed = new ArrayList<>();
		SettingsContext context = SettingsContext.create(committed, "Properties");
		ListPage first = new ListPage("first");
		ListPage second = new ListPage("second");
		first.refuse = true;
		context.setPages(List.of(first, second));
		PropertiesDialog dialog = new PropertiesDialog(null, context);
		List<Integer> shellCounts = new ArrayList<>();
		display.timerExec(200, () -> {
			try {
				// the first OK is refused by the first page, the dialog stays open
				pressOk(display);
				shellCounts.add(display.getShells().length);
				pressOk(display);
			} finally {
				dialog.close();
			}
		});
		int rc = dialog.open();
		assertEquals(Window.OK, rc);
		assertEquals(List.of(1), shellCounts);
		// the second page was never shown, so it has nothing to commit
		assertEquals(List.of("first"), committed);
	}

	@Test
	void aPageChosenAgainShowsItsControl() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		ListPage first = new ListPage("first");
		SettingsContext context = SettingsContext.create(new ArrayList<String>(), "Properties");
		context.setPages(List.of(first, new ListPage("second")));
		PropertiesDialog dialog = new PropertiesDialog(null, context, false);
		dialog.open();
		try {
			dialog.showPage(1);
			dialog.showPage(0);
			// the page's control was left in a hidden holder and an empty one was shown
			assertTrue(first.getControl().isVisible());
		} finally {
			dialog.close();
		}
	}

	static void pressOk(Display display) {
		for (Shell shell : display.getShells()) {
			if (shell.getData() instanceof PropertiesDialog) {
				((PropertiesDialog) shell.getData()).okPressed();
			}
		}
	}
}
