/*
 * Dialog that lets the user pick a card terminal and shows property pages for the card connection
 * in it. An ActiveCardConnectionMonitor tracks the terminals and the active connection. Each state
 * change it reports passes through Toolkit.invokeUpdate to updateView, which refills the terminal
 * combo and installs a new settings context whose object is the connection, or a plain Object when
 * there is none. basicUpdate rebuilds the info panel from that context. The monitor is started
 * while the dialog content is built and stopped on close.
 */
package de.obvara.stage.security.device.smartcard.info;

import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.properties.swt.PropertiesDialog;
import com.rentatix.claptz.common.settings.SettingsContext;
import com.rentatix.claptz.common.ui.IComponent;

import de.obvara.security.smartcard.card.ActiveCardConnectionMonitor;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import java.awt.HeadlessException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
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

public class SmartcardInfoDialog extends PropertiesDialog {
	private static final MessageBundle Msg = PACKAGE.Messages;

	private Combo cardTerminalCombo;

	private final SelectionListener listenTerminalSelection = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			onCardTerminalSelected(e);
		}
	};

	/**
	 * Created in startCardMonitor, so it stays null until createDialogContent runs;
	 * stopCardMonitor checks for that.
	 */
	private ActiveCardConnectionMonitor cardConnectionMonitor;

	private Composite cardInfoPanel;

	public SmartcardInfoDialog(IComponent parentComponent)
			throws HeadlessException {
		// Starts with a settings context over a plain Object, which basicUpdate treats as no card
		// selected.
		super(parentComponent, SettingsContext.create(new Object(),
				getWindowTitle()));
	}

	public SmartcardInfoDialog(IComponent parentComponent, boolean modal)
			throws HeadlessException {
		super(parentComponent, SettingsContext.create(new Object(),
				getWindowTitle()), modal);
	}

	/**
	 * Order matters: cardTerminalCombo and cardInfoPanel must exist before startCardMonitor. The
	 * monitor's state is applied at once through updateView, which fills the combo, and
	 * basicUpdate clears cardInfoPanel.
	 */
	protected void createDialogContent(Composite parent) {
		Composite cardSelectionPanel = new Composite(parent, 0);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, true);
		layout.numColumns = 2;
		cardSelectionPanel.setLayout(layout);
		cardSelectionPanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));

		createCardSelector(cardSelectionPanel);

		cardInfoPanel = new Composite(parent, 0);
		GridLayout layout2 = new GridLayout();
		SWTTools.configureLayout(layout2, true);
		layout2.numColumns = 1;
		cardInfoPanel.setLayout(layout2);
		cardInfoPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		startCardMonitor();
		updateView(cardConnectionMonitor.getState());
	}

	protected void startCardMonitor() {
		ICardSystem cardSystem = CardSystem.get();
		cardConnectionMonitor = new ActiveCardConnectionMonitor(cardSystem);
		// Each change is deferred through Toolkit.invokeUpdate and dropped if the shell is by then
		// missing or disposed, since the dialog may have closed in between.
		cardConnectionMonitor.addNotificationListener(
				AttributeChangedEvent.ID, new INotificationListener() {
					public void handleEvent(final Event event) {
						Toolkit.get().invokeUpdate(new Runnable() {
							public void run() {
								if ((getShell() != null)
										&& !getShell().isDisposed()) {
									final ActiveCardConnectionMonitor.State state = (ActiveCardConnectionMonitor.State) ((AttributeChangedEvent) event)
											.getNewValue();
									updateView(state);
								}
							}
						});
					}
				});
		// The listener is registered before start, so changes reported from the start onward reach
		// it.
		cardConnectionMonitor.start();
	}

	protected void stopCardMonitor() {
		if (cardConnectionMonitor != null) {
			cardConnectionMonitor.stop();
		}
	}

	protected void createCardSelector(Composite parent) {
		// selection of card terminals
		Label cardLabel = new Label(parent, 0);
		cardLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		cardLabel.setText(Msg.getString("SmartcardInfoDialog.cardReader.label"));
		cardTerminalCombo = new Combo(parent, SWT.SINGLE | SWT.READ_ONLY);
		GridData comboLayoutData = new GridData(SWT.FILL, SWT.TOP, true,
				false);
		cardTerminalCombo.setLayoutData(comboLayoutData);
		cardTerminalCombo.addSelectionListener(listenTerminalSelection);
	}

	protected void onCardTerminalSelected(SelectionEvent e) {
		// updateViewCardTerminal maps each terminal's name to the terminal with setData, so the
		// selected item's text looks up the ICardTerminal to make active.
		Combo selectionCombo = (Combo) e.widget;
		String selectionName = selectionCombo.getItem(selectionCombo
				.getSelectionIndex());
		ICardTerminal cardTerminal = (ICardTerminal) selectionCombo
				.getData(selectionName);
		cardConnectionMonitor.setActiveCardTerminal(cardTerminal);
	}

	@Override
	public boolean close() {
		// Stops the monitor first; updates already queued are still ignored by the shell checks.
		stopCardMonitor();
		return super.close();
	}

	protected void updateView(ActiveCardConnectionMonitor.State state) {
		// Guards against a state arriving after the dialog's shell is gone.
		if ((getShell() == null) || getShell().isDisposed()) {
			return;
		}
		updateViewCardTerminal(state.getCardTerminals(),
				state.getActiveCardTerminal());

		ICardConnection cardConnection = state.getActiveCardConnection();
		SettingsContext settingsContext = null;
		// Without an active connection a new plain Object becomes the context object, so
		// basicUpdate shows the no-card label instead of pages.
		if (cardConnection == null) {
			settingsContext = SettingsContext.create(new Object(),
					getWindowTitle());
		} else {
			settingsContext = SettingsContext.create(cardConnection,
					getWindowTitle());
		}
		// Pages are registered on the new context before setSettingsContext installs it.
		PropertiesTools.createPropertiesPages(settingsContext);
		setSettingsContext(settingsContext);
	}

	protected void basicUpdate() {
		// All previous children are disposed first, so switching or removing a card leaves no
		// stale pages or labels behind.
		for (Control child : cardInfoPanel.getChildren()) {
			child.dispose();
		}
		// Only a real connection gets the sash with property pages, and super.basicUpdate runs
		// after the sash exists inside the emptied panel.
		if (getSettingsContext().getObject() instanceof ICardConnection) {
			createSashForm(cardInfoPanel);
			super.basicUpdate();
		} else {
			Label info;
			info = new Label(cardInfoPanel, SWT.WRAP);
			info.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			info.setText(Msg.getString("SmartcardInfoDialog.NoCardSelected"));
		}
		// A relayout is needed because the panel's children were replaced.
		cardInfoPanel.layout();
	}

	@Override
	protected void extendButtonBar(Composite buttonBar) {
	}

	@Override
	protected boolean isCancelPressedOk() {
		return true;
	}

	protected static String getWindowTitle() {
		return Msg.getString("SmartcardInfoDialog.Title");
	}

	protected void updateViewCardTerminal(List<ICardTerminal> cardTerminals,
			ICardTerminal cardTerminalActive) {
		// Sorts the caller's list in place by terminal name, so the combo lists terminals
		// alphabetically. Terminals with equal names share one setData key, and the later one
		// wins.
		Collections.sort(cardTerminals, new Comparator<ICardTerminal>() {
			public int compare(ICardTerminal first, ICardTerminal second) {
				return first.getName().compareTo(second.getName());
			}
		});

		// A terminal is selected only if it is the same object as the active one, so with none
		// active the combo shows no selection. Example: terminals B and A with A active sort to A,
		// B, and index 0 is selected.
		cardTerminalCombo.removeAll();
		for (int i = 0; i < cardTerminals.size(); i++) {
			ICardTerminal cardTerminal = (ICardTerminal) cardTerminals
					.get(i);
			cardTerminalCombo.add(cardTerminal.getName());
			cardTerminalCombo.setData(cardTerminal.getName(), cardTerminal);

			if (cardTerminal == cardTerminalActive) {
				cardTerminalCombo.select(i);
			}
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// The only button uses the cancel id with the close label and is the shell's default, so
		// Enter closes the dialog.
		Button bOk = createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CLOSE_LABEL, true);
		getShell().setDefaultButton(bOk);
	}
}
