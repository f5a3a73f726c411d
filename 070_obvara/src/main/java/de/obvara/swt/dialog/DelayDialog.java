package de.obvara.swt.dialog;

import de.obvara.tools.message.MessageBundle;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog for time-delayed confirmation.
 * 
 */
public class DelayDialog extends Dialog {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * The associated message.
	 */
	private String message;

	/**
	 * The title of the dialog.
	 */
	private String title;

	/**
	 * A label that displays the remaining time.
	 */
	private Label timeLabel;

	/**
	 * A label asking to continue.
	 */
	private Label continueLabel;

	/**
	 * The "ok" button.
	 */
	private Button okButton;

	/**
	 * The current delay.
	 */
	private int currentDelay = 0;

	/**
	 * Create a new instance of the delay dialog.
	 * 
	 * @param parentShell
	 * @param title
	 * @param message
	 * @param delay
	 *            in seconds
	 */
	public DelayDialog(Shell parentShell, String title, String message, int delay) {
		super(parentShell);
		this.title = title;
		this.message = message;
		// The delay counts down by one per second once the dialog opens.
		this.currentDelay = delay;
	}

	/**
	 * Overridden to set dialog's title
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	/**
	 * Overwritten to create a disabled IDialogConstants.OK_ID button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// Starts disabled; enableContinue turns it on when the countdown ends.
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		okButton.setEnabled(false);
	}

	/**
	 * Creates and returns the contents of this dialog (except for the button
	 * bar).
	 * 
	 * @param parent
	 *            the parent composite to contain the dialog area
	 * @return the dialog area control
	 */
	protected Control createDialogArea(Composite parent) {
		// create composite
		Composite composite = (Composite) super.createDialogArea(parent);
		// create message
		Label anInformationLabel = new Label(composite, SWT.WRAP);
		anInformationLabel.setText(message);
		GridData data = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		data.widthHint = convertHorizontalDLUsToPixels(300);
		anInformationLabel.setLayoutData(data);
		anInformationLabel.setFont(parent.getFont());

		// create time label
		timeLabel = new Label(composite, SWT.WRAP);
		// Relies on currentDelay already being set, so the label shows the starting number.
		updateTimeLabel();
		data = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		data.widthHint = convertHorizontalDLUsToPixels(300);
		timeLabel.setLayoutData(data);
		timeLabel.setFont(parent.getFont());

		// create continue label
		continueLabel = new Label(composite, SWT.WRAP);
		continueLabel.setText(Msg.getString("DelayDialog.ContinueLabel")); //$NON-NLS-1$
		data = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		data.widthHint = convertHorizontalDLUsToPixels(300);
		continueLabel.setLayoutData(data);
		continueLabel.setFont(parent.getFont());
		// Greyed until the countdown ends, matching the disabled ok button.
		continueLabel.setEnabled(false);

		applyDialogFont(composite);
		return composite;
	}

	protected void enableContinue() {
		// Both controls must exist, so this may only run after the dialog area and the button bar
		// are created.
		continueLabel.setEnabled(true);
		okButton.setEnabled(true);
	}

	/**
	 * @return The ok button
	 */
	protected Button getOkButton() {
		return okButton;
	}

	/**
	 * Overwritten to schedule a countdown on the display that enables the ok
	 * button when the delay has passed.
	 */
	public int open() {
		// Counts currentDelay down once per second, refreshing the label at each step, then
		// enables continuing. A delay of zero or less enables at once. The countdown stops once
		// the dialog is closed.
		Runnable timer = new Runnable() {
			@Override
			public void run() {
				if (okButton.isDisposed()) {
					return;
				}
				if (currentDelay > 0) {
					currentDelay--;
					updateTimeLabel();
				}
				if (currentDelay > 0) {
					okButton.getDisplay().timerExec(1000, this);
				} else {
					enableContinue();
				}
			}
		};
		if (getShell() == null || getShell().isDisposed()) {
			create();
		}
		// timerExec runs the runnable on the display's user-interface thread, which the label and
		// button updates require.
		getShell().getDisplay().timerExec(currentDelay > 0 ? 1000 : 0, timer);

		return super.open();
	}

	protected void updateTimeLabel() {
		timeLabel.setText(Msg.getString("DelayDialog.TimeLabel", String.valueOf(currentDelay))); //$NON-NLS-1$
	}
}
