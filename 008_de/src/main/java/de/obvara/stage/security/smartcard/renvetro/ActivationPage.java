/*
 * Wizard page that decides, each time it is shown, whether the card's certificate still needs
 * activation, and if so collects card number and password and sends the activation request on a
 * separate thread. updateActivationState queries the certificate state and sets doActivate,
 * revoked and the wizard's confirmation flag. updatePanel rebuilds the view from activating,
 * doActivate and revoked. execute starts activation and returns false so the wizard stays on the
 * page. On result code 0 or -8 the worker stores the result and time in the wizard and shows the
 * next page; on any other code it shows an error message.
 */
package de.obvara.stage.security.smartcard.renvetro;

import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationTools;
import de.obvara.stage.security.certificate.renvetro.CRenvetroClient;
import de.obvara.stage.security.certificate.renvetro.IRenvetroClient;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;
import de.renvetro.pks.SperrungErgebnis;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

public class ActivationPage extends CommonExecutionPage {

	private final static MessageBundle Msg = PACKAGE.Messages;
	private final static Logger Log = PACKAGE.Log;
	/**
	 * True when the card still needs activation; it selects the input form and makes completion
	 * need a valid card number and password.
	 */
	private boolean doActivate;
	/**
	 * Set once updateActivationState has run; before that the page is never complete.
	 */
	private boolean stateChecked;
	/**
	 * True while the background request runs; it selects the progress view and blocks completion.
	 */
	private boolean activating;
	/**
	 * True when the certificate state query reported the certificate as revoked; it keeps the page
	 * incomplete.
	 */
	private boolean revoked;
	private Composite panel;
	/**
	 * Read-only field filled from the card serial number and recreated each time the form is
	 * built.
	 */
	private Text cCardNumber;
	private Text cPassword;

	protected ActivationPage() {
		super("ActivationPage");
		setTitle(Msg.getString("ActivationPage.Title")); //$NON-NLS-1$
	}

	@Override
	protected boolean execute() throws Exception {
		// When nothing needs activating, the page lets the wizard proceed.
		if (doActivate) {
			return activateCard();
		}
		return true;
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {
		if (!stateChecked) {
			return false;
		}
		if (activating) {
			return false;
		}
		if (revoked) {
			return false;
		}
		// Field checks apply only in activation mode, where updatePanelActivate has built
		// cCardNumber and cPassword.
		if (doActivate) {
			if (!validateCardNumber() || !validatePassword()) {
				return false;
			}
		}
		return super.isPageComplete();
	}

	protected boolean validateCardNumber() {
		if (StringTools.isEmpty(cCardNumber.getText())) {
			return false;
		}
		return true;
	}

	protected boolean validatePassword() {
		String text = cPassword.getText();
		// Length must be 8 to 16 characters inclusive; e.g. 7 or 17 characters fail.
		if (text.length() < 8 || text.length() > 16) {
			return false;
		}
		return true;
	}

	protected Control createControlBody(Composite parent) {
		panel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		panel.setLayout(gridLayout);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		panel.setLayoutData(layoutData);
		return panel;
	}

	protected boolean activateCard() throws Exception {
		// Text values are read here on the UI thread, because SWT widgets may only be touched from
		// that thread.
		final String cardNumber = cCardNumber.getText();
		final String password = cPassword.getText();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				basicActivateCard(cardNumber, password);
			}
		});
		thread.start();
		return false; // ensure we don't go forward yet
	}

	protected void basicActivateCard(final String cardNumber, final String password) {
		// invokeNow switches to the progress view on the UI thread before the request is sent, so
		// it shows during the call.
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				setErrorMessage(null);
				activating = true;
				updatePanel();
				getWizard().getContainer().updateButtons();
			}
		});
		try {
			// Runs on the worker thread started by activateCard.
			final SperrungErgebnis result = getWizard().getRenvetroClient().activateCertificate(cardNumber, password);
			// activating is cleared before the UI update, so updatePanel below builds the form or
			// status view instead of the progress bar.
			activating = false;
			getWizard().setActivationResult(result);
			// This time is the base for ActivationCheckPage's initial poll delay.
			getWizard().setActivationTime(System.currentTimeMillis());
			Toolkit.get().invokeNow(new Runnable() {
				public void run() {
					// Codes 0 and -8 both reset confirmation to false, which leaves confirmation
					// to ActivationCheckPage, and move on to the next page; doActivate false makes
					// updatePanel show the CardActive text.
					switch (result.getCode()) {
					case 0:
					case -8:
						doActivate = false;
						getWizard().setActivationConfirmed(false);
						updatePanel();
						getWizard().getContainer().updateButtons();
						getWizard().getContainer().showPage(getNextPage());
						break;
					// Any other code keeps the form and shows the client's message for that code.
					default:
						updatePanel();
						setErrorMessage(CRenvetroClient.getErrorMessage(result.getCode()));
						getWizard().getContainer().updateButtons();
						break;
					}
				}
			});
		}
		catch (final Exception e) {
			activating = false;
			Log.log(Level.WARNING, e.getMessage(), e);
			Exception cause;
			// Prefers the message of a wrapped Exception cause; e.g. a wrapper around an
			// IOException shows the IOException's text.
			if (e.getCause() instanceof Exception) {
				cause = (Exception) e.getCause();
			} else {
				cause = e; 
			}
			Toolkit.get().invokeNow(new Runnable() {
				public void run() {
					updatePanel();
					setErrorMessage(cause.getLocalizedMessage());
					getWizard().getContainer().updateButtons();
				}
			});
		}
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// The state is checked again on every showing, so coming back to the page repeats the
		// query.
		updateActivationState();
		updatePanel();
	}

	/**
	 * Check the activation state of the card and decide whether the card should
	 * be activated.
	 * 
	 */
	protected void updateActivationState() {
		// stateChecked is set even if the query below fails; that path falls back to activation
		// mode.
		stateChecked = true;
		revoked = false;
		// Confirmation is reset before each check and set again only for status 1.
		getWizard().setActivationConfirmed(false);
		try {
			ICardConnection cardConnection = getWizard().getCardConnection();
			ISignApplication cardStateApp = (ISignApplication) CardProductTools.getCardProduct(cardConnection)
				.createCardApplication(cardConnection, CardApplicationTools.getSignApplicationType(true));
			List supportedCardHolderCertificates = cardStateApp.getSupportedCardHolderCertificates();
			ICardHolderCertificate certificate = cardStateApp.getCardHolderCertificate();
			// When the application lists supported certificates, the first one replaces the one
			// from getCardHolderCertificate.
			if (supportedCardHolderCertificates.size() > 0) {
				certificate = (ICardHolderCertificate) supportedCardHolderCertificates.get(0);
			}
			IOCSPSingleResult certificateState = null;
			if (certificate != null) {
				IRenvetroClient renvetroClient = getWizard().getRenvetroClient();
				certificateState = renvetroClient.getCertificateState(certificate);
			}
			// No certificate or no state reply means the page offers activation.
			if (certificateState == null) {
				doActivate = true;
			} else if (certificateState.getStatus() == 1) {
				// already activated
				doActivate = false;
				getWizard().setActivationConfirmed(true);
			} else if (certificateState.getStatus() == 2) {
				// revoked
				doActivate = false;
				revoked = true;
			} else {
				// Any status other than 1 and 2 also leads to activation.
				doActivate = true;
			}
		}
		catch (Exception e) {
			Log.log(Level.WARNING, e.getMessage(), e);
			// A failed card or state query also leads to activation mode.
			doActivate = true;
		}
	}

	protected void updatePanel() {
		// Rebuilds from scratch; old Text widgets are disposed here, and validation reads fields
		// only in doActivate mode, where updatePanelActivate creates them again.
		Control[] children = panel.getChildren();
		for (Control control : children) {
			control.dispose();
		}
		// Priority: progress view first, then the input form, then a status label for revoked or
		// already active.
		if (activating) {
			updatePanelActivating();
		} else if (doActivate) {
			updatePanelActivate();
		} else {
			Label label = new Label(panel, SWT.WRAP);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			label.setLayoutData(gridData);
			if (revoked) {
				label.setText(CRenvetroClient.getErrorMessage(CRenvetroClient.RC_ALREADY_REVOKED));
			} else {
				label.setText(Msg.getString("ActivationPage.CardActive")); //$NON-NLS-1$
			}
		}
		panel.layout();
		// readAndDispatch handles one pending UI event so the rebuilt view can paint before the
		// caller continues.
		panel.getDisplay().readAndDispatch();
	}

	protected void updatePanelActivate() {
		Composite c = new Composite(panel, SWT.NULL);
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		c.setLayout(gridLayout);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		c.setLayoutData(layoutData);
		Label label = new Label(c, SWT.WRAP);
		label.setText(Msg.getString("ActivationPage.info")); //$NON-NLS-1$
		// Spans both columns, so the info text sits above the label and field pairs.
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		label = new Label(c, SWT.NONE);
		label.setText(Msg.getString("ActivationPage.CardNumber")); //$NON-NLS-1$
		cCardNumber = new Text(c, SWT.BORDER | SWT.READ_ONLY);
		GridData layoutData1 = new GridData(SWT.FILL, SWT.NONE, true, false);
		cCardNumber.setLayoutData(layoutData1);
		cCardNumber.setText(getCardNumber());
		label = new Label(c, SWT.NONE);
		label.setText(Msg.getString("ActivationPage.Password")); //$NON-NLS-1$
		cPassword = new Text(c, SWT.BORDER | SWT.PASSWORD);
		GridData layoutData2 = new GridData(SWT.FILL, SWT.NONE, true, false);
		cPassword.setLayoutData(layoutData2);
		// Every keystroke refreshes the buttons, so the page becomes complete as soon as the
		// password length is in range.
		cPassword.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				getWizard().getContainer().updateButtons();
			}
		});
		getWizard().getContainer().updateButtons();
	}

	protected void updatePanelActivating() {
		// Indeterminate bar, because the request reports no progress.
		ProgressBar progressBar = new ProgressBar(panel, SWT.INDETERMINATE);
		GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
		progressBar.setLayoutData(layoutData);
		Label label = new Label(panel, SWT.WRAP);
		label.setText(Msg.getString("ActivationPage.PerformingActivation")); //$NON-NLS-1$
	}

	protected String getCardNumber() {
		try {
			ICardConnection cardConnection = getWizard().getCardConnection();
			ICardStateApplication cardStateApp = (ICardStateApplication) CardProductTools.getCardProduct(
				cardConnection).createCardApplication(cardConnection,
				ICardStateApplication.class);
			return cardStateApp.getSerialNumber();
		}
		catch (CardApplicationException e) {
			// A card application failure gives an empty number, which validateCardNumber rejects,
			// so in activation mode the page stays incomplete.
			return "";
		}
	}

}
