/*
 * An SWT dialog that lets the user pick a card terminal, lists the non-fixed PINs of the active
 * PIN application on that card, and starts wizards that change, reset or initialize the selected
 * PIN. In create, an ActiveCardApplicationMonitor is started; each of its state changes is passed
 * to updateView on the UI toolkit. updateView rebuilds the terminal combo, the card and product
 * fields and the PIN view list. Selecting a list entry stores the selected PinView and enables
 * only the buttons that view allows. After each wizard, updateViewRefresh reconnects to the card
 * and rebuilds the list, and close stops the monitor.
 */
package de.obvara.stage.security.device.smartcard.credential.ui;

import com.rentatix.claptz.common.ui.Toolkit;
import com.rentatix.claptz.common.wizard.WizardCancelled;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorInvocationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundleSupport;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * An SWT dialog to select a PIN to work on (change, reset, initialize etc.)
 * based on the installed PIN applications.
 */
public class SmartcardCredentialManagementDialog extends Dialog {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Created in create and stopped in close; it stays null until create runs.
	 */
	private ActiveCardApplicationMonitor cardApplicationMonitor;

	/**
	 * Items are terminal names, and each name is also the setData key for its ICardTerminal
	 * object, which onCardTerminalSelected reads back.
	 */
	private Combo cardTerminalCombo;

	private SingleSelectListComposite listComposite;

	/**
	 * We listen to the list composite state in order to update the button states.
	 */
	private INotificationListener listenListSelection = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			// Selection is not read from the event itself; updateModel reads it again from the
			// list composite.
			onListElementSelected((SelectEvent) event);
		}
	};

	private final SelectionListener listenTerminalSelection = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			onCardTerminalSelected(event);
		}
	};

	/**
	 * The three action buttons are built in createButtons; updateViewButtons sets whether each is
	 * enabled from the selected PinView.
	 */
	private Button cChange;

	private Button cReset;

	private Button cInit;

	/**
	 * The current list selection, null when nothing is selected; the three action handlers return
	 * early on null.
	 */
	private PinView pinView;

	private static Logger Log = PACKAGE.Log;

	/**
	 * Set from the active application in updateView and reset to null when there is none; passed
	 * to the wizards as the message bundle and used by updateViewRefresh to rebuild the
	 * application.
	 */
	private ICardProduct cardProduct;

	/**
	 * Handed to the wizards as "card" and reconnected by updateViewRefresh; null while no valid
	 * PIN application is active.
	 */
	private ICard card;

	/**
	 * Text the list shows when it has no entries; it comes from the monitor state, or from the
	 * emptyList bundle string when an application has no usable PINs.
	 */
	private String message = null;

	/**
	 * Always replaced by a new list rather than changed in place; an empty list makes
	 * updateViewPinInfos show the message instead.
	 */
	private List<PinView> pinViews = new ArrayList<PinView>();

	public SmartcardCredentialManagementDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	public SmartcardCredentialManagementDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public boolean close() {
		// close can be called before create has made the monitor, hence the null check.
		if (cardApplicationMonitor != null) {
			cardApplicationMonitor.stop();
		}
		return super.close();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Msg.getString("SmartcardCredentialManagementDialog.title")); //$NON-NLS-1$
		shell.setMinimumSize(400, 200);
		SWTTools.configureShell(shell);
	}

	@Override
	public void create() {
		// super.create builds the dialog area first, so the combo, list and buttons exist before
		// updateView touches them.
		super.create();
		{
			ICardSystem cardSystem = CardSystem.get();
			cardApplicationMonitor = new ActiveCardApplicationMonitor(
					cardSystem, IPinStateApplication.class);
			cardApplicationMonitor.addNotificationListener(
					AttributeChangedEvent.ID, new INotificationListener() {
						@Override
						public void handleEvent(final Event event) {
							// Widget work is handed to Toolkit.invokeUpdate, and the runnable
							// checks the shell again because the dialog may be closed before it
							// runs.
							Toolkit.get().invokeUpdate(new Runnable() {
								@Override
								public void run() {
									if (getShell() == null
											|| getShell().isDisposed()) {
										return;
									}
									ActiveCardApplicationMonitor.State state = (ActiveCardApplicationMonitor.State) ((AttributeChangedEvent) event)
											.getNewValue();
									updateView(state);
								}
							});
						}
					});
			// The monitor is started, and then its current state is rendered once, so the view is
			// filled without waiting for a change event.
			cardApplicationMonitor.start();
			updateView(cardApplicationMonitor.getState());
		}
	}

	/**
	 * Builds a one-column stack of push buttons placed to the right of the list; each one calls
	 * its handler, and their enabled state is first set by the updateView call in create.
	 */
	protected Control createButtons(Composite parent) {
		Composite buttons = new Composite(parent, 0);
		buttons.setLayout(new GridLayout(1, false));
		cChange = new Button(buttons, SWT.PUSH);
		cChange.setText(Msg.getString("SmartcardCredentialManagementDialog.LabelChange")); //$NON-NLS-1$
		GridData cChangeData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cChange.setLayoutData(cChangeData);
		cChange.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onChange();
			}
		});
		cReset = new Button(buttons, SWT.PUSH);
		cReset.setText(Msg.getString("SmartcardCredentialManagementDialog.LabelReset")); //$NON-NLS-1$
		GridData cResetData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cReset.setLayoutData(cResetData);
		cReset.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onReset();
			}
		});
		cInit = new Button(buttons, SWT.PUSH);
		cInit.setText(Msg.getString("SmartcardCredentialManagementDialog.LabelInitialize")); //$NON-NLS-1$
		GridData cInitData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cInit.setLayoutData(cInitData);
		cInit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onInit();
			}
		});
		return buttons;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The button bar holds only Cancel, so the dialog is dismissed through that button.
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, 0);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns: the label and the combo (spanning two) fill the first row, and the list
		// (spanning two) and the button column fill the second.
		composite.setLayout(new GridLayout(3, false));
		Label cCardReaderLabel = new Label(composite, 0);
		cCardReaderLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false));
		cCardReaderLabel
				.setText(Msg.getString("SmartcardCredentialManagementDialog.cardReader.label")); //$NON-NLS-1$
		cardTerminalCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cCardReaderData = new GridData(SWT.FILL, SWT.TOP, true, false,
				2, 1);
		cardTerminalCombo.setLayoutData(cCardReaderData);
		cardTerminalCombo.addSelectionListener(listenTerminalSelection);
		Control list = createSelectionControl(composite);
		GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		listData.widthHint = 500;
		listData.heightHint = 200;
		list.setLayoutData(listData);
		Control buttons = createButtons(composite);
		GridData cButtonData = new GridData(SWT.FILL, SWT.FILL, false, true, 1,
				1);
		buttons.setLayoutData(cButtonData);
		return composite;
	}

	/**
	 * Returns one PinView per PinInfo in the application's order, skipping fixed PINs; for example
	 * three infos with one fixed give two views. If reading either state throws
	 * CardApplicationException, the view gets a PinStateUnknown and a null resetting state.
	 */
	protected List<PinView> createPinViews(IPinStateApplication application) {
		List<PinView> pinViews = new ArrayList<PinView>();
		IPinInfo[] pinInfos = application.getSupportedPinInfos();
		for (int i = 0; i < pinInfos.length; i++) {
			IPinInfo pinInfo = pinInfos[i];
			if (pinInfo.isFixed()) {
				continue;
			}
			PinState pinState;
			PinState resettingPinState = null;
			try {
				pinState = application.getPinState(pinInfo);
				if (pinInfo.getResettingPinInfo() != null) {
					resettingPinState = application.getPinState(pinInfo
							.getResettingPinInfo());
				}
			} catch (CardApplicationException e) {
				pinState = new PinStateUnknown();
			}
			pinViews.add(new PinView(pinInfo, pinState, resettingPinState));
		}
		return pinViews;
	}

	/**
	 * Wraps the single-select list in a vertically scrolled composite and renders each PinView as
	 * a CredentialListElementComposite; open events are deliberately ignored.
	 */
	protected Control createSelectionControl(Composite parent) {
		ScrolledComposite scrollComposite = new VerticallyScrolledComposite(
				parent, SWT.BORDER);
		listComposite = new SingleSelectListComposite(scrollComposite, 0);
		listComposite
				.setListElementFactory(new IListElementFactory() {
					@Override
					public Control createControl(Composite parent, Object data) {
						return new CredentialListElementComposite(parent, 0,
								(PinView) data);
					}
				});
		scrollComposite.setContent(listComposite);
		listComposite.addSelectionListener(listenListSelection);
		listComposite.addOpenListener(new INotificationListener() {
			@Override
			public void handleEvent(Event event) {
				// just ignore
			}
		});
		return scrollComposite;
	}

	public ICard getCard() {
		return card;
	}

	public ICardProduct getCardProduct() {
		return cardProduct;
	}

	/**
	 * The selected PIN view.
	 */
	public PinView getPinView() {
		return pinView;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		// Records the current selection before the dialog closes, so getPinView still returns it
		// afterwards.
		updateModel();
		super.okPressed();
	}

	protected void onCardTerminalSelected(SelectionEvent event) {
		Combo combo = (Combo) event.widget;
		// Turns the selected index into its item text and uses that name as the data key set in
		// updateViewCardTerminal.
		ICardTerminal cardTerminal = (ICardTerminal) combo.getData(combo
				.getItem(combo.getSelectionIndex()));
		// Only the monitor is told here; the widgets are redrawn by updateView when the monitor
		// reports a state through the listener added in create.
		cardApplicationMonitor.setActiveCardTerminal(cardTerminal);
	}

	/**
	 * Does nothing without a selection. The "messageBundle" argument is added only when the card
	 * product implements IMessageBundleSupport. Cancelling the wizard is silent and invocation
	 * failures are only logged; in every case the finally block re-reads the PIN states so the
	 * list reflects what the wizard did.
	 */
	protected void onChange() {
		if (getPinView() == null) {
			return;
		}
		try {
			IArgs args = Args.create();
			if (getCardProduct() instanceof IMessageBundleSupport) {
				args.put("messageBundle", getCardProduct());
			}
			args.put("card", getCard());
			args.put("pin", getPinView().getPinInfo());
			WizardTools
					.processWizardFactoryId(
							"de.obvara.stage.security.device.smartcard.tools.ui.CredentialChangerWizardFactory",
							args);
		} catch (WizardCancelled e) {
			// intentionally empty
		} catch (FunctorInvocationException e) {
			Log.log(Level.WARNING, "error changing pin", e);
		} finally {
			updateViewRefresh();
		}
	}

	/**
	 * Same flow as onChange, but it runs the initializer wizard factory.
	 */
	protected void onInit() {
		if (getPinView() == null) {
			return;
		}
		try {
			IArgs args = Args.create();
			if (getCardProduct() instanceof IMessageBundleSupport) {
				args.put("messageBundle", getCardProduct());
			}
			args.put("card", getCard());
			args.put("pin", getPinView().getPinInfo());
			WizardTools
					.processWizardFactoryId(
							"de.obvara.stage.security.device.smartcard.tools.ui.CredentialInitializerWizardFactory",
							args);
		} catch (WizardCancelled e) {
			// intentionally empty
		} catch (FunctorInvocationException e) {
			Log.log(Level.WARNING, "error initializing pin", e);
		} finally {
			updateViewRefresh();
		}
	}

	protected void onListElementSelected(SelectEvent event) {
		updateModel();
	}

	/**
	 * Same flow as onChange, but it runs the resetter wizard factory.
	 */
	protected void onReset() {
		if (getPinView() == null) {
			return;
		}
		try {
			IArgs args = Args.create();
			if (getCardProduct() instanceof IMessageBundleSupport) {
				args.put("messageBundle", getCardProduct());
			}
			args.put("card", getCard());
			args.put("pin", getPinView().getPinInfo());
			WizardTools
					.processWizardFactoryId(
							"de.obvara.stage.security.device.smartcard.tools.ui.CredentialResetterWizardFactory",
							args);
		} catch (WizardCancelled e) {
			// intentionally empty
		} catch (FunctorInvocationException e) {
			Log.log(Level.WARNING, "error resetting pin", e);
		} finally {
			updateViewRefresh();
		}
	}

	public void setCard(ICard card) {
		this.card = card;
	}

	public void setCardProduct(ICardProduct cardProduct) {
		this.cardProduct = cardProduct;
	}

	/**
	 * Takes the PIN view selected in the list and updates the buttons.
	 */
	protected void updateModel() {
		// listComposite is null until createDialogArea runs, so pinView keeps its old value in
		// that case; the buttons are still updated.
		if (listComposite != null) {
			pinView = (PinView) listComposite.getSelection();
		}
		updateViewButtons();
	}

	/**
	 * Does nothing once the shell is gone. With no active application, or one that is not valid,
	 * it clears the card, the product and the views, so the list shows the monitor's message.
	 * Otherwise it builds the views from the application and then closes the application's
	 * connection, even if building the views throws.
	 */
	protected void updateView(ActiveCardApplicationMonitor.State state) {
		if (getShell() == null || getShell().isDisposed()) {
			return;
		}
		updateViewCardTerminal(state.getCardTerminals(),
				state.getActiveCardTerminal());
		IPinStateApplication pinApplication = (IPinStateApplication) state
				.getActiveCardApplication();
		// The monitor's message is taken first and is overwritten below only when a valid
		// application yields no PIN views.
		message = state.getActiveCardStateMessage();
		if (pinApplication == null || !pinApplication.isValid()) {
			card = null;
			cardProduct = null;
			pinViews = new ArrayList<PinView>();
		} else {
			card = pinApplication.getCard();
			cardProduct = pinApplication.getCardProduct();
			ICardConnection cardConnection = pinApplication.getCardConnection();
			try {
				pinViews = createPinViews(pinApplication);
				if (pinViews.isEmpty()) {
					message = Msg
							.getString("SmartcardCredentialManagementDialog.emptyList"); //$NON-NLS-1$
				}
			} finally {
				if (cardConnection != null) {
					try {
						cardConnection.close(0);
					} catch (CardException e) {
						// ignore
					}
				}
			}
		}
		updateViewPinInfos();
		updateViewButtons();
	}

	protected void updateViewButtons() {
		// Each button is enabled only when a view is selected and that view reports the matching
		// capability.
		cChange.setEnabled(getPinView() != null && getPinView().isChangeable());
		cReset.setEnabled(getPinView() != null && getPinView().isResettable());
		cInit.setEnabled(getPinView() != null && getPinView().isInitializable());
	}

	protected void updateViewCardTerminal(List<ICardTerminal> cardTerminals,
			ICardTerminal activeCardTerminal) {
		// Sorts the caller's list in place by name, so combo index i matches position i in the
		// sorted list.
		Collections.sort(cardTerminals, new Comparator<ICardTerminal>() {
			@Override
			public int compare(ICardTerminal o1, ICardTerminal o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		this.cardTerminalCombo.removeAll();
		for (int i = 0; i < cardTerminals.size(); i++) {
			ICardTerminal cardTerminal = (ICardTerminal) cardTerminals.get(i);
			cardTerminalCombo.add(cardTerminal.getName());
			cardTerminalCombo.setData(cardTerminal.getName(), cardTerminal);
			// Matching uses object identity; if the active terminal is not in the list, no item is
			// selected.
			if (cardTerminal == activeCardTerminal) {
				cardTerminalCombo.select(i);
			}
		}
	}

	/**
	 * An empty list shows the stored message; otherwise the first entry is selected and focused.
	 */
	protected void updateViewPinInfos() {
		if (pinViews.isEmpty()) {
			listComposite.setEmptyListMessage(message);
			listComposite.setListData(Collections.emptyList());
		} else {
			listComposite.setListData(pinViews);
			listComposite.selectFirst();
			listComposite.setFocus();
		}
		((VerticallyScrolledComposite) listComposite.getParent())
				.resizeContent();
	}

	/**
	 * Opens a transacted connection to the stored card with a 5000 timeout and builds a fresh PIN
	 * application from the stored product. Any exception, including one caused by a null card or
	 * product, is swallowed, so the previous views and message are shown again.
	 */
	protected void updateViewRefresh() {
		ICardConnection cardConnection = null;
		try {
			cardConnection = CardTools.connectTransacted(card, 5000);
			IPinStateApplication pinApplication = (IPinStateApplication) cardProduct
					.createCardApplication(cardConnection,
							IPinStateApplication.class);
			pinViews = createPinViews(pinApplication);
			if (pinViews.isEmpty()) {
				message = Msg
						.getString("SmartcardCredentialManagementDialog.emptyList"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			// on failure the previous PIN views are shown again
		} finally {
			// The connection is closed whether the rebuild succeeded or failed; errors while
			// closing are ignored.
			if (cardConnection != null) {
				try {
					cardConnection.close(0);
				} catch (CardException e) {
					// ignore
				}
			}
		}
		updateViewPinInfos();
		updateViewButtons();
	}
}
