/*
 * Final wizard page that polls, on a background scheduler, whether the certificate activated on
 * the previous page is now reported good, and swaps the panel between a waiting, a success and a
 * failure view. Showing the page starts a check, and hiding it shuts the scheduler down. Each run
 * queries the certificate state. It then either shows success and stops, or after TIMEOUT shows a
 * failure with a retry button that starts a fresh check. The page counts as complete only once the
 * wizard's activation-confirmed flag is set, and updateActivationState sets that flag when the
 * status is good.
 */
package de.obvara.stage.security.smartcard.renvetro;

import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.stage.security.certificate.renvetro.IRenvetroClient;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class ActivationCheckPage extends CommonActivationWizardPage {

	private Composite panel;
	private static final Logger Log = PACKAGE.Log;
	private static final MessageBundle Msg = PACKAGE.Messages;
	/**
	 * Milliseconds after the recorded activation time before the first poll; e.g. activation at t
	 * and page shown at t+3000 gives an initial delay of 7000.
	 */
	private final static long WAIT_PERIOD = 10000;
	/**
	 * Interval between polls in milliseconds, at fixed rate from the first run.
	 */
	private final static long RECHECK_PERIOD = 5000;
	/**
	 * Milliseconds after checkStarted beyond which an unconfirmed run shows the timeout failure
	 * and stops polling.
	 */
	private final static long TIMEOUT = 60000;
	/**
	 * Start of the current check, reset by each startCheck so a retry gets a fresh timeout window.
	 */
	private long checkStarted;
	/**
	 * Current poll executor, or null after shutdownScheduler; each startCheck replaces it.
	 */
	private ScheduledExecutorService scheduler;

	protected ActivationCheckPage() {
		super("ActivationCheckPage");
		setTitle(Msg.getString("ActivationCheckPage.Title")); //$NON-NLS-1$
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		startCheck();
	}

	/**
	 * start the checking of the activation state.
	 */
	protected void startCheck() {
		checkStarted = System.currentTimeMillis();
		showWaitControl();
		// The single thread runs polls one at a time, so runs of checkTask never overlap.
		scheduler = Executors.newSingleThreadScheduledExecutor(ThreadTools.newThreadFactoryDaemon("Activation check scheduler"));
		Runnable checkTask = new Runnable() {
			public void run() {
				// check for activation and retry periodically
				updateActivationState();
				// This runs on the scheduler thread, so every widget change below is handed to the
				// UI thread through Toolkit.
				if (getWizard().isActivationConfirmed()) {
					// successfully activated
					Toolkit.get().invokeNow(new Runnable() {
						public void run() {
							showSuccessControl();
						}
					});
					// Shutdown stops further periodic runs; this run still finishes and refreshes
					// the buttons below.
					shutdownScheduler();
				} else if (System.currentTimeMillis() - checkStarted > TIMEOUT) {
					// over 1 minute and nothing found - stop
					Toolkit.get().invokeLater(new Runnable() {
						public void run() {
							showFailureControl(Msg.getString("ActivationCheckPage.FailureTimeout"), true);
						}
					});
					shutdownScheduler();
				}
				// Runs after every poll, confirmed or not, so the container re-reads
				// isPageComplete and updates its buttons once confirmation arrives.
				Toolkit.get().invokeNow(new Runnable() {
					public void run() {
						getWizard().getContainer().updateButtons();
					}
				});
			}
		};
		// The delay counts from the activation time, not from now: activation 4000 ms ago gives
		// 10000 - 4000 = 6000 ms; after more than WAIT_PERIOD the value is negative and clamped to
		// 0.
		long delay = getWizard().getActivationTime() + WAIT_PERIOD - System.currentTimeMillis();
		// Result code -8 skips the wait and polls at once.
		if (delay < 0 || getWizard().getActivationResult().getCode() == -8) {
			delay = 0;
		}
		// First run after delay, then every RECHECK_PERIOD until shutdownScheduler.
		scheduler.scheduleAtFixedRate(checkTask, delay, RECHECK_PERIOD, TimeUnit.MILLISECONDS);
	}

	/**
	 * Synchronized because it is called from the scheduler thread in checkTask and from the UI
	 * thread in pageInvisible; the null check makes repeated calls do nothing.
	 */
	protected synchronized void shutdownScheduler() {
		if (scheduler == null) {
			return;
		}
		scheduler.shutdown();
		scheduler = null;
	}

	@Override
	protected void pageInvisible() {
		// Stops polling when the user leaves the page, before the base class handling.
		shutdownScheduler();
		super.pageInvisible();
	}

	protected void showWaitControl() {
		// Removing the previous view first keeps a retry from stacking widgets.
		clearPanel();

		ProgressBar progressBar = new ProgressBar(panel, SWT.INDETERMINATE);
		GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
		progressBar.setLayoutData(layoutData);
		Label label = new Label(panel, SWT.WRAP);
		// The message follows the activation result code, the same code that gives a zero delay in
		// startCheck.
		if (getWizard().getActivationResult().getCode() == -8) {
			label.setText(Msg.getString("ActivationCheckPage.ActivationAlreadyPerformed"));
		}
		else {
			label.setText(Msg.getString("ActivationCheckPage.ActivationPerformed"));
		}

		label = new Label(panel, SWT.WRAP);
		label.setText(Msg.getString("ActivationCheckPage.CheckingActivation"));
		layoutPanel();

	}

	/**
	 * Show a success control
	 * 
	 */
	protected void showSuccessControl() {
		clearPanel();

		Composite c = new Composite(panel, SWT.NULL);
		// Two columns: the icon on the left and the wrapping message on the right.
		c.setLayout(new GridLayout(2, false));
		c.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		Label label = new Label(c, SWT.NONE);
		Image image = SWTTools.getImage("icons/success", ActivationCheckPage.class, ActivationCheckPage.class.getClassLoader(), EnumIconSize.XLARGE, label.getDisplay(), //$NON-NLS-1$
			false);
		label.setImage(image);
		label = new Label(c, SWT.WRAP);
		label.setText(Msg.getString("ActivationCheckPage.ActivationSuccessful")); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		layoutPanel();
	}

	/**
	 * Show a failure control with (optional) retry button and message
	 * 
	 */
	protected void showFailureControl(String message, boolean showRetry) {
		clearPanel();

		Composite c = new Composite(panel, SWT.NULL);
		c.setLayout(new GridLayout(2, false));
		c.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		Label label = new Label(c, SWT.NONE);
		Image image = SWTTools.getImage("icons/failure", ActivationCheckPage.class, ActivationCheckPage.class.getClassLoader(), EnumIconSize.XLARGE, label.getDisplay(), //$NON-NLS-1$
			false);
		label.setImage(image);
		label = new Label(c, SWT.WRAP);
		label.setText(message);
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		if (showRetry) {
			// Empty filler takes the icon column, so the retry button lands under the message in
			// the second column.
			new Composite(c, SWT.NONE);
			Button button = new Button(c, SWT.PUSH);
			GridData layoutData = new GridData(SWT.NONE, SWT.NONE, false, false);
			button.setLayoutData(layoutData);
			button.setText(Msg.getString("ActivationCheckPage.Retry"));
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Retry reuses startCheck, which resets checkStarted, builds a new scheduler
					// and recomputes the delay from the stored activation time.
					startCheck();
				}
			});
		}
		layoutPanel();
	}

	/**
	 * The id of the certificate from the activation result.
	 */
	protected String getCertificateId() throws IOException {
		return getWizard().getActivationResult().getCertificateId();
	}

	protected String getOcspUrl() {
		return getWizard().getActivationResult().getOcspUrl();
	}

	/**
	 * Es wird der Status des Zertifikats geprüft, ob es grundsätzlich valide ist.
	 * 
	 */
	protected void updateActivationState() {
		try {
			IRenvetroClient renvetroClient = getWizard().getRenvetroClient();

			// Queries by certificate id and OCSP URL from the activation result, unlike
			// ActivationPage, which queries with the card's certificate object.
			IOCSPSingleResult certificateState = renvetroClient.getCertificateState(getCertificateId(), getOcspUrl());

			// status 1: certificate is good
			if (certificateState != null && certificateState.getStatus() == 1) {
				// The flag is only ever set true here; a null or non-good state leaves it
				// unchanged, so polling goes on.
				getWizard().setActivationConfirmed(true);
			}

		}
		catch (Exception e) {
			// Any failure is logged and counts as not yet confirmed, so polling continues until
			// TIMEOUT.
			Log.log(Level.WARNING, e.getMessage(), e);
		}
	}

	protected void clearPanel() {
		// panel is null until createControlBody runs, and until then both helpers do nothing.
		if (panel == null) {
			return;
		}
		Control[] children = panel.getChildren();
		for (Control control : children) {
			control.dispose();
		}
	}

	protected void layoutPanel() {
		if (panel == null) {
			return;
		}
		panel.layout();
	}

	protected Control createControlBody(Composite parent) {
		// Single-column container that every show method clears and refills.
		panel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		panel.setLayout(gridLayout);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		panel.setLayoutData(layoutData);
		return panel;
	}

	@Override
	public boolean isPageComplete() {
		// Completion depends only on the shared wizard flag, which the poll thread sets through
		// updateActivationState.
		return getWizard().isActivationConfirmed();
	}
}
