/*
 * Base wizard page that lists the PIN entries of the active smartcard so the user can pick one.
 * Each time the card monitor reports a state, updateDisplayedState refreshes the terminal combo
 * and asks the subclass for the entries through collectPinInfos. It then fills the single-select
 * list, keeping the selection the wizard already holds. Committing the page stores the chosen
 * entry in the wizard, where later pages and the processor read it.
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
	 * The selection listener is held in a field so the same instance is registered on the list.
	 * Each selection only refreshes the wizard buttons.
	 */
	private final INotificationListener listenListSelection = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			onListElementSelected((SelectEvent) event);
		}
	};

	/**
	 * Creates the {@link AbstractCredentialSelectionPage}
	 * 
	 * @param pageName
	 *            The name of the page
	 */
	public AbstractCredentialSelectionPage(String pageName,
			Class<A> applicationClass) {
		super(pageName, applicationClass);
	}

	protected abstract List<IPinInfo> collectPinInfos(A application);

	public void createControl(Composite parent) {
		// If the control was already built under this same parent, it is kept and the widgets are
		// not created a second time.
		if (getControl() != null) {
			if (getControl().getParent() == parent) {
				return;
			}
		}
		// Two equal columns for the terminal controls. The scrolled list below spans both columns.
		Composite body = createGridLayoutComposite(parent, 2, true);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(body);
		createTerminalControl(body);
		ScrolledComposite scrolledComposite = new VerticallyScrolledComposite(
				body, SWT.BORDER);
		GridData gdScrolledExtension = new GridData(SWT.FILL, SWT.FILL, true,
				true, 2, 1);
		gdScrolledExtension.widthHint = 500;
		gdScrolledExtension.heightHint = 200;
		scrolledComposite.setLayoutData(gdScrolledExtension);
		createCredentialControl(scrolledComposite);
	}

	private void createCredentialControl(ScrolledComposite scrolledComposite) {
		listComposite = new SingleSelectListComposite(scrolledComposite,
				SWT.NONE);
		listComposite
				.setListElementFactory(new IListElementFactory() {
					public Control createControl(Composite parent,
							Object element) {
						IPinInfo pinInfo = (IPinInfo) element;
						// Each list entry is drawn as a PinView of its PIN entry, with both other
						// arguments null.
						PinView pinView = new PinView(pinInfo, null, null);
						return new CredentialListElementComposite(parent,
								SWT.NONE, pinView);
					}
				});
		scrolledComposite.setContent(listComposite);
		listComposite.addSelectionListener(listenListSelection);
		// An open event on a list entry acts like pressing Next.
		listComposite.addOpenListener(new INotificationListener() {
			@Override
			public void handleEvent(Event event) {
				doNextPressed();
			}
		});
	}

	@Override
	public String getErrorMessage() {
		if (getExtendedWizard().getException() != null) {
			return getExtendedWizard().getException().getLocalizedMessage();
		}
		return super.getErrorMessage();
	}

	protected abstract String getNoCredentialsMessage();

	/**
	 * Get an application supporting PIN entry by the driver.
	 * 
	 * @param connection
	 *            The card connection
	 * @return The pin entry application supplied by the cards terminal or
	 *         <code>null</code> if it can't be created.
	 */
	protected IPinEntryApplication getPinEntryApplication(
			ICardConnection connection) {
		ICardTerminalProduct product = CardTerminalTools
				.getCardTerminalProduct(connection);
		try {
			// The product is looked up from the connection. A CardException while creating the
			// application becomes a null result.
			return (IPinEntryApplication) product
					.createCardTerminalApplication(connection, IPinEntryApplication.class);
		} catch (CardException e) {
			return null;
		}
	}

	protected IPinInfo getSelectedPinInfo() {
		return (IPinInfo) listComposite.getSelection();
	}

	@Override
	public AbstractCredentialWizard getWizard() {
		return (AbstractCredentialWizard) super.getWizard();
	}

	@Override
	public boolean isPageComplete() {
		// The page is complete in three cases: the wizard already holds a PIN entry, the list has
		// not been built yet, or the list has a selection.
		if (getWizard().getPinInfo() != null ){
			return true;
		} 
		if (listComposite == null) {
			return true;
		}
		return getSelectedPinInfo() != null;
	}

	/**
	 * @return <code>true</code> if the smartcard environment enforces secure
	 *         PIN entry
	 */
	public boolean isSecurePinEntryEnforced() {
		return SmartcardEnvironment.get().isEnforceSPE();
	}

	protected void onListElementSelected(SelectEvent selectEvent) {
		getContainer().updateButtons();
	}

	@Override
	protected boolean pageCommit() {
		IPinInfo pinInfo = getSelectedPinInfo();
		// The selection is written into the wizard's arguments before the superclass commits. If
		// nothing is selected, null is written over any earlier choice.
		getWizard().setPinInfo(pinInfo);
		return super.pageCommit();
	}

	protected void syncCertificateList(List<IPinInfo> pinInfos,
			String finalMessage) {
		// With no entries, the list is emptied and shows finalMessage in their place. This may be
		// the card state text or the no-credentials message.
		if (pinInfos.isEmpty()) {
			listComposite.setEmptyListMessage(finalMessage);
			listComposite.setListData(Collections.emptyList());
		} else {
			listComposite.setListData(pinInfos);
			IPinInfo selectedPinInfo = getWizard().getPinInfo();
			// An earlier choice survives a refresh only if it is still among the new entries;
			// otherwise the first entry is selected. Example: if the card now reports entries X
			// and Y and the wizard holds X, X stays selected.
			if (pinInfos.contains(selectedPinInfo)) {
				listComposite.selectObject(selectedPinInfo);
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
		ICardApplication activeCardApplication = state
				.getActiveCardApplication();
		// With no active card application there is nothing to ask for entries, so the monitor's
		// state message explains the empty list.
		if (activeCardApplication == null) {
			syncCertificateList(Collections.<IPinInfo> emptyList(),
					state.getActiveCardStateMessage());
		} else {
			// An unchecked cast: the active application is taken to be of this page's application
			// type.
			List<IPinInfo> filteredPinInfo = collectPinInfos((A) activeCardApplication);
			String finalMessage = "";
			// The subclass message is used only when the card answered with zero entries;
			// otherwise the empty string is passed and not shown.
			if (filteredPinInfo.isEmpty()) {
				finalMessage = getNoCredentialsMessage();
			}
			syncCertificateList(filteredPinInfo, finalMessage);
			// The connection is closed only after the entries have been read, so it stays open
			// while collectPinInfos runs.
			activeCardApplication.getCardConnection().close(0);
		}
	}

}
