/*
 * Wizard page that lists the PIN entries of the active card application so the user can pick one.
 * The superclass delivers monitor state to updateDisplayedState, which refreshes the terminal
 * combo, asks the subclass's collectPinInfos for entries, fills the scrolled list and then closes
 * the card connection. A selection change only updates the wizard buttons, while opening a list
 * element acts like pressing Next. On commit the selected entry is stored in the wizard with
 * setPinInfo, where other pages read it through getPinInfo.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;
import de.obvara.security.smartcard.cardterminal.IPinEntryApplication;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.stage.security.device.smartcard.credential.ui.CredentialListElementComposite;
import de.obvara.stage.security.device.smartcard.credential.ui.PinView;
import de.obvara.stage.security.device.smartcard.ui.AbstractCardSystemPage;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.MessageBundle;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractCredentialSelectionPage<A extends ICardApplication>
		extends AbstractCardSystemPage<A> {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = PACKAGE.Log;

	private SingleSelectListComposite listComposite;

	/**
	 * Kept in a field so one listener instance is registered on the list.
	 */
	private final INotificationListener listenListSelection = new INotificationListener() {

		public void handleEvent(Event event) {
			onListElementSelected((SelectEvent) event);
		}
	};

	public AbstractCredentialSelectionPage(String pageName, Class<A> clazz) {
		super(pageName, clazz);
	}

	protected abstract List<IPinInfo> collectPinInfos(A cardApplication);

	@Override
	public void createControl(Composite parent) {
		// Repeated calls with the same parent keep the existing controls; a different parent
		// builds a new tree.
		if (getControl() != null && getControl().getParent() == parent) {
			return;
		}
		// Two equal-width columns; the terminal controls share the top row and the list spans both
		// columns below.
		Composite parentComp = createGridLayoutComposite(parent, 2, true);
		parentComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(parentComp);

		createTerminalControl(parentComp);

		ScrolledComposite scrolledComposite = new VerticallyScrolledComposite(
				parentComp, SWT.BORDER);
		GridData scrollLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true,
				2, 1);
		// Preferred size of 500 by 200 pixels keeps the list area from growing to the full height
		// of all its rows.
		scrollLayoutData.widthHint = 500;
		scrollLayoutData.heightHint = 200;
		scrolledComposite.setLayoutData(scrollLayoutData);

		createCredentialControl(scrolledComposite);
	}

	private void createCredentialControl(ScrolledComposite scrolledComposite) {
		// The list must be the direct child of the scrolled composite, because syncCertificateList
		// casts its parent to VerticallyScrolledComposite.
		listComposite = new SingleSelectListComposite(scrolledComposite, 0);
		listComposite
				.setListElementFactory(new IListElementFactory() {
					// Every list data object is an IPinInfo; each one is wrapped in a PinView
					// inside its own element composite.
					public Control createControl(Composite parent, Object data) {
						IPinInfo pinInfo = (IPinInfo) data;
						PinView pinView = new PinView(pinInfo, null, null);
						CredentialListElementComposite composite = new CredentialListElementComposite(
								parent, 0, pinView);
						return composite;
					}
				});
		scrolledComposite.setContent(listComposite);
		listComposite.addSelectionListener(listenListSelection);
		// Opening an element (for example by double-click) advances the wizard as if Next was
		// pressed.
		listComposite.addOpenListener(new INotificationListener() {
			public void handleEvent(Event event) {
				doNextPressed();
			}
		});
	}

	/**
	 * Returns the message that is displayed as the error message of this page.
	 * 
	 * <p>
	 * It will show the active Exception's message, if it exists and return the
	 * pages error message otherwise.
	 * </p>
	 */
	@Override
	public String getErrorMessage() {
		if (getExtendedWizard().getException() != null) {
			return getExtendedWizard().getException().getLocalizedMessage();
		}
		return super.getErrorMessage();
	}

	protected abstract String getNoCredentialsMessage();

	/**
	 * Returns null when the terminal product cannot create a PIN entry application, so callers
	 * must handle null.
	 */
	protected IPinEntryApplication getPinEntryApplication(
			ICardConnection cardConnection) {
		ICardTerminalProduct cardTerminalProduct = CardTerminalTools
				.getCardTerminalProduct(cardConnection);
		try {
			return (IPinEntryApplication) cardTerminalProduct
					.createCardTerminalApplication(cardConnection,
							IPinEntryApplication.class);
		} catch (CardApplicationException e) {
			return null;
		}
	}

	protected IPinInfo getSelectedPinInfo() {
		// Null when nothing is selected; the cast holds because the list is filled only with
		// IPinInfo objects.
		Object selectedObject = listComposite.getSelection();
		return (IPinInfo) selectedObject;
	}

	@Override
	public AbstractCredentialWizard getWizard() {
		return (AbstractCredentialWizard) super.getWizard();
	}

	public boolean isPageComplete() {
		// Once the wizard already holds a PIN entry, or before the list exists, the page counts as
		// complete; otherwise a selection is required.
		if (getWizard().getPinInfo() == null && listComposite != null) {
			return getSelectedPinInfo() != null;
		}
		return true;
	}

	public boolean isSecurePinEntryEnforced() {
		return SmartcardEnvironment.get().isEnforceSPE();
	}

	protected void onListElementSelected(SelectEvent selectEvent) {
		getContainer().updateButtons();
	}

	@Override
	protected boolean pageCommit() {
		// The selection, possibly null, is stored in the wizard before the superclass commit runs,
		// so it is kept even when that commit fails.
		IPinInfo pinInfo = getSelectedPinInfo();
		getWizard().setPinInfo(pinInfo);
		return super.pageCommit();
	}

	protected void syncCertificateList(final List<IPinInfo> pinInfos,
			String emptyListMessage) {
		// An empty list shows the given message; resizing and focus are skipped because there is
		// nothing to show.
		if (pinInfos.isEmpty()) {
			listComposite.setEmptyListMessage(emptyListMessage);
			listComposite.setListData(Collections.emptyList());
		} else {
			listComposite.setListData(pinInfos);
			IPinInfo pinInfo = getWizard().getPinInfo();
			// The previous choice is kept when still present, otherwise the first row is selected;
			// with wizard entry B, list [A, B] selects B and list [A, C] selects A.
			if (pinInfos.contains(pinInfo)) {
				listComposite.selectObject(pinInfo);
			} else {
				listComposite.selectFirst();
			}

			((VerticallyScrolledComposite) listComposite.getParent())
					.resizeContent();
			listComposite.setFocus();
		}
	}

	@Override
	protected void updateDisplayedState(ActiveCardApplicationMonitor.State state) {
		syncCardTerminalCombo(state.getCardTerminals(),
				state.getActiveCardTerminal());

		ICardApplication cardApplication = state.getActiveCardApplication();
		if (cardApplication == null) {
			// Without an active application the list is emptied and the monitor's card state text
			// is shown in its place.
			syncCertificateList(Collections.<IPinInfo> emptyList(),
					state.getActiveCardStateMessage());
		} else {
			// Unchecked cast; collectPinInfos receives the active application as the page's
			// application type A.
			@SuppressWarnings("unchecked")
			List<IPinInfo> pinInfos = collectPinInfos((A) cardApplication);

			String emptyListMessage;
			if (pinInfos.isEmpty()) {
				emptyListMessage = getNoCredentialsMessage();
			} else {
				// The message is used only for an empty list, so an empty string is enough here.
				emptyListMessage = ""; //$NON-NLS-1$
			}
			syncCertificateList(pinInfos, emptyListMessage);
			try {
				// The connection is closed once the entries are read; a CardException from closing
				// is dropped so the update still completes.
				cardApplication.getCardConnection().close(0);
			} catch (CardException e) {
			}
		}
	}
}
