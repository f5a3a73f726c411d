/*
 * JFace dialog that lists the cardholder certificates of the application on the chosen smartcard
 * reader. create() starts an ActiveCardApplicationMonitor. The monitor's change notifications are
 * run on the UI thread through Toolkit.invokeUpdate and redrawn by updateView, which rebuilds both
 * the reader combo and the certificate list. Choosing a reader in the combo hands that terminal
 * back to the monitor, which then reports a new state. Pressing OK, or opening a list entry,
 * copies the selected entry into the certificate field through updateModel. close() stops the
 * monitor.
 */
package de.obvara.stage.security.device.smartcard.certs.ui;

import com.rentatix.claptz.common.ui.Toolkit;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.swt.PublicKeyCertificateListElementComposite;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to pick a certificate from a smartcard.
 */
public class SmartcardCertificatePicker extends Dialog {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Passed to the monitor in create(), so a value set after create() has no effect on the
	 * running monitor.
	 */
	private Class<? extends ICardApplication> cardApplicationClass;

	/*
	 * Card handling
	 */
	private ActiveCardApplicationMonitor cardApplicationMonitor;

	/**
	 * Filled anew on every state update; each item's data is stored under the terminal's name.
	 */
	private Combo cardTerminalCombo;

	/**
	 * Written by updateModel when OK is pressed, or by setCertificate; callers read it after the
	 * dialog returns.
	 */
	private IX509PublicKeyCertificate certificate;

	private SingleSelectListComposite listComposite;

	/**
	 * The cast assumes the list only sends SelectEvent notifications.
	 */
	private INotificationListener listenListSelection = new INotificationListener() {
		public void handleEvent(Event evtNotification) {
			onListElementSelected((SelectEvent) evtNotification);
		}
	};

	private final SelectionListener listenTerminalSelection = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			onCardTerminalSelected(e);
		}
	};

	public SmartcardCertificatePicker(IShellProvider parentShell) {
		super(parentShell);
		this.cardApplicationClass = IExtractCertificateApplication.class;
	}

	public SmartcardCertificatePicker(Shell parentShell) {
		super(parentShell);
		this.cardApplicationClass = IExtractCertificateApplication.class;
	}

	@Override
	public boolean close() {
		// The monitor is null if the dialog is closed before create() ran, so stopping is skipped
		// then.
		if (cardApplicationMonitor != null) {
			cardApplicationMonitor.stop();
		}
		return super.close();
	}

	/**
	 * Configure the shell in SWT standard way.
	 * 
	 * @param newShell
	 *            the shell to be configured
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Msg.getString("SmartcardCertificatePicker.title"));
		newShell.setMinimumSize(400, 200);
		SWTTools.configureShell(newShell);
	}

	/**
	 * Configures the shell for opening
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#create()
	 */
	@Override
	public void create() {
		super.create();
		ICardSystem cardSystem = CardSystem.get();
		cardApplicationMonitor = new ActiveCardApplicationMonitor(cardSystem, getCardApplicationClass());
		cardApplicationMonitor.addNotificationListener(AttributeChangedEvent.ID, new INotificationListener() {
			public void handleEvent(final Event event) {
				// Monitor events can arrive off the UI thread, so the update is handed to the
				// toolkit to run as a UI update.
				Toolkit.get().invokeUpdate(new Runnable() {
					public void run() {
						// The shell may already be closed by the time the queued update runs;
						// widgets must not be touched then.
						if (getShell() == null || getShell().isDisposed()) {
							return;
						}
						ActiveCardApplicationMonitor.State state = (ActiveCardApplicationMonitor.State) ((AttributeChangedEvent) event)
								.getNewValue();
						updateView(state);
					}
				});
			}
		});
		// After starting, the current state is drawn immediately so the dialog shows the readers
		// without waiting for the first change event.
		cardApplicationMonitor.start();
		updateView(cardApplicationMonitor.getState());
	}

	protected void createCertificateControl(final ScrolledComposite scrolledComposite) {
		listComposite = new SingleSelectListComposite(scrolledComposite, SWT.NONE);
		listComposite.setListElementFactory(new IListElementFactory() {
			public Control createControl(Composite aParent, Object data) {
				// Rows are built as public key certificate rows; the cast holds because updateView
				// only supplies ICardHolderCertificate lists.
				return new PublicKeyCertificateListElementComposite(aParent, SWT.NONE, (ICardHolderCertificate) data);
			}
		});
		scrolledComposite.setContent(listComposite);
		listComposite.addSelectionListener(listenListSelection);
		// Opening an entry confirms the dialog just as the OK button does, including updateModel.
		listComposite.addOpenListener(new INotificationListener() {
			public void handleEvent(Event event) {
				okPressed();
			}
		});
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: label and reader combo in the first row; the scrolled list below spans
		// both.
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createTerminalControl(composite);
		ScrolledComposite scrolledComposite = new VerticallyScrolledComposite(composite, SWT.BORDER);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		layoutData.widthHint = 500;
		layoutData.heightHint = 200;
		scrolledComposite.setLayoutData(layoutData);
		createCertificateControl(scrolledComposite);
		return composite;
	}

	protected void createTerminalControl(Composite composite) {
		// The new label is the last child of the composite at this point, so it is fetched back
		// from there to set its text.
		new Label(composite, SWT.NONE).setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		((Label) composite.getChildren()[composite.getChildren().length - 1])
				.setText(Msg.getString("SmartcardCertificatePicker.cardReader.label"));
		cardTerminalCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
		cardTerminalCombo.setLayoutData(layoutData);
		cardTerminalCombo.addSelectionListener(listenTerminalSelection);
	}

	public Class<? extends ICardApplication> getCardApplicationClass() {
		return cardApplicationClass;
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		updateModel();
		super.okPressed();
	}

	protected void onCardTerminalSelected(SelectionEvent evt) {
		Combo combo = (Combo) evt.widget;
		// The terminal is looked up through the data stored under the selected item's name; two
		// readers with the same name share one data key, so the later one wins.
		ICardTerminal terminal = (ICardTerminal) combo.getData(combo.getItem(combo.getSelectionIndex()));
		cardApplicationMonitor.setActiveCardTerminal(terminal);
	}

	/**
	 * Empty hook for subclasses; selection alone does not change the model until OK.
	 */
	protected void onListElementSelected(SelectEvent evt) {
	}

	public void setCardApplicationClass(Class<? extends ICardApplication> cardApplicationClass) {
		this.cardApplicationClass = cardApplicationClass;
	}

	public void setCertificate(IX509PublicKeyCertificate certificate) {
		this.certificate = certificate;
	}

	protected void syncCardTerminalCombo(List<ICardTerminal> terminals, ICardTerminal activeTerminal) {
		// Sorts the passed list in place by reader name, so the combo order is alphabetical and
		// the caller's list is reordered too.
		Collections.sort(terminals, new Comparator<ICardTerminal>() {
			@Override
			public int compare(ICardTerminal a, ICardTerminal b) {
				return a.getName().compareTo(b.getName());
			}
		});
		// The combo is rebuilt on every update. Only the entry that is the very same object as the
		// active terminal is selected, so no entry is selected when there is no active terminal.
		cardTerminalCombo.removeAll();
		for (int i = 0; i < terminals.size(); i++) {
			ICardTerminal terminal = terminals.get(i);
			cardTerminalCombo.add(terminal.getName());
			cardTerminalCombo.setData(terminal.getName(), terminal);
			if (terminal == activeTerminal) {
				cardTerminalCombo.select(i);
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected void syncCertificateList(final List<ICardHolderCertificate> certificates, String emptyListMessage) {
		// An empty list shows the given message; otherwise the first certificate is preselected,
		// the scroll area is resized to fit and the list takes focus.
		if (certificates.isEmpty()) {
			listComposite.setEmptyListMessage(emptyListMessage);
			listComposite.setListData(Collections.EMPTY_LIST);
		} else {
			listComposite.setListData(certificates);
			listComposite.selectFirst();
			((VerticallyScrolledComposite) listComposite.getParent()).resizeContent();
			listComposite.setFocus();
		}
	}

	protected void updateModel() {
		if (listComposite != null) {
			// Only the list's current single selection is copied, and only once the list exists.
			certificate = (ICardHolderCertificate) listComposite.getSelection();
		}
	}

	/**
	 * The card state message is always passed as the empty-list text, but it is shown only when no
	 * certificates are listed.
	 */
	protected void updateView(ActiveCardApplicationMonitor.State state) {
		syncCardTerminalCombo(state.getCardTerminals(), state.getActiveCardTerminal());
		ICardHolderApplication aca = (ICardHolderApplication) state.getActiveCardApplication();
		List<ICardHolderCertificate> certificates;
		if (aca == null) {
			// With no active card application the list is emptied rather than keeping the previous
			// card's entries.
			certificates = Collections.emptyList();
		} else {
			certificates = aca.getSupportedCardHolderCertificates();
		}
		syncCertificateList(certificates, state.getActiveCardStateMessage());
	}

}
