/*
 * Builds one list element per PIN in a two-column grid, with each label spanning both columns. The
 * first label is the PIN's capitalised label in bold, followed by a wrapped state text. A
 * retry-count line is added only when the retry count is positive. The constructor stores the
 * PinView before calling initialize, because both add methods read it through getPinView.
 */
package de.obvara.stage.security.device.smartcard.credential.ui;

import de.obvara.security.smartcard.common.PinTools;
import de.obvara.swt.control.list.AbstractListElement;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Composite representing a pin entry in a credential list.
 */
public class CredentialListElementComposite extends AbstractListElement {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private final PinView pinView;

	public CredentialListElementComposite(Composite parent, int style,
			final PinView pinView) {
		super(parent, style);
		// Must be assigned before initialize, since addPinLabel and addPinStateLabel both use
		// getPinView.
		this.pinView = pinView;
		initialize();
	}

	protected void addPinLabel() {
		Label cLabel = new Label(this, SWT.NONE);
		cLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		cLabel.setText(StringTools.capitalize(getPinView().getPinInfo()
				.getLabel()));
		// Derives a bold font with the same name and height from the label's first font data. The
		// widget created this Font itself, so the dispose listener frees it together with the
		// label.
		FontData fontData = cLabel.getFont().getFontData()[0];
		final Font font = new Font(getDisplay(), fontData.getName(), fontData
				.getHeight(), SWT.BOLD);
		cLabel.setFont(font);
		cLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
	}

	protected void addPinStateLabel() {
		Label cStateLabel = new Label(this, SWT.WRAP);
		cStateLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		// The state text takes the PIN's own info and state and also the info and state of the PIN
		// that resets it.
		cStateLabel.setText(PinTools.getPinStateLabel(getPinView().getPinInfo(),
				getPinView().getPinState(), getPinView().getPinInfo()
						.getResettingPinInfo(), getPinView()
						.getResettingPinState()));

		// The retry line is added only when the retry count is positive. Zero or negative counts,
		// and an unknown (null) state, as the PIN selection lists it, leave it out.
		if (getPinView().getPinState() != null && getPinView().getPinState().getRetries() != 0 && 
				getPinView().getPinState().getRetries() > 0) {
			Label cRetryAllowedLabel = new Label(this, SWT.WRAP);
			cRetryAllowedLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
			cRetryAllowedLabel.setText(PinTools.getPinRetriesLabel(getPinView()
					.getPinInfo(), getPinView().getPinState()));
		}
	}

	public PinView getPinView() {
		return pinView;
	}

	protected void initialize() {
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, true);
		// Set after configureLayout so that this tighter vertical spacing overrides whatever
		// spacing that call applies.
		layout.verticalSpacing = 3;
		setLayout(layout);
		addPinLabel();
		addPinStateLabel();
	}

}
