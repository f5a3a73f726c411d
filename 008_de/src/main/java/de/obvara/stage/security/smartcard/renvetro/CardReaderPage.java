/*
 * Wizard page that lets the user pick a card reader and shows what is known about the card in it.
 * The combo lists the terminals from the wizard's card state, sorted by name, and choosing one
 * hands that terminal to the wizard's connection monitor. While the page is visible it listens for
 * state attribute changes on the wizard and rebuilds the combo and the card panel on each change.
 * The listener is removed when the page hides. Next is enabled only when the wizard reports a
 * supported card.
 */
package de.obvara.stage.security.smartcard.renvetro;

import de.obvara.security.smartcard.card.ActiveCardConnectionMonitor;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.stage.security.device.smartcard.info.SmartcardInfoViewer;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class CardReaderPage extends CommonActivationWizardPage {

	private static final MessageBundle Msg = PACKAGE.Messages;
	
	private Combo cardTerminalCombo;
	
	private SmartcardInfoViewer cInfo;
	
	private Group cardInfoPanel;
	
	private Label cInstructions;
	
	public static final String PAGENAME = "CardReaderPage";

	/**
	 * Routes combo selections to onCardTerminalSelected and is added once in createControlBody.
	 */
	private final SelectionListener listenTerminalSelection = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			onCardTerminalSelected(e);
		}
	};

	/**
	 * Reacts only to changes of the wizard's state attribute and casts the new value to the
	 * monitor state. It is kept in a field so pageInvisible removes the very instance that
	 * pageVisible added.
	 */
	private INotificationListener<AttributeChangedEvent> listenConnectionChanged = new AttributeChangeListener(
			ActivationWizard.ATTR_STATE) {
		@Override
		public void handleAttributeChange(AttributeChangedEvent event) {
			onCardStateChanged((ActiveCardConnectionMonitor.State) event.getNewValue());
		}
	};

	protected CardReaderPage() {
		super(PAGENAME);
		
		setTitle(Msg.getString("CardReaderPage.Title"));
	}

	/**
	 * Looks the terminal up in the combo's data map, keyed by the displayed name that
	 * updateViewCardTerminal stored, and makes it the monitor's active terminal.
	 */
	protected void onCardTerminalSelected(SelectionEvent e) {
		Combo widget = (Combo) e.widget;
		ICardTerminal cardTerminal = (ICardTerminal) widget.getData(widget
				.getItem(widget.getSelectionIndex()));
		getWizard().getCardConnectionMonitor().setActiveCardTerminal(
				cardTerminal);
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite panel = new Composite(parent, SWT.NULL);
		// Two columns: the reader label and the combo share a row, while the info text, the card
		// group and the instructions each span both columns.
		GridLayout layout = new GridLayout(2, false); 
		SWTTools.configureLayout(layout,false);
		panel.setLayout(layout);
		
		Label info = new Label(panel, SWT.WRAP);
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1); 
		info.setLayoutData(gridData);
		info.setText(Msg.getString("CardReaderPage.info"));
		
		Label cardReaderLabel = new Label(panel, SWT.NONE);
		cardReaderLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		cardReaderLabel.setText(Msg.getString("CardReaderPage.cardReader.label"));
		
		cardTerminalCombo = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData terminalBoxGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		cardTerminalCombo.setLayoutData(terminalBoxGridData);
		cardTerminalCombo.addSelectionListener(listenTerminalSelection);
		
		cardInfoPanel = new Group(panel, SWT.NONE);
		GridLayout cardInfoLayout = new GridLayout(1, false);
		SWTTools.configureLayout(cardInfoLayout,true);
		cardInfoPanel.setLayout(cardInfoLayout);
		GridData cardInfoGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		cardInfoPanel.setLayoutData(cardInfoGridData);
		cardInfoPanel.setText(Msg.getString("CardReaderPage.cardInfo.label"));
		
		cInstructions = new Label(panel, SWT.WRAP);
		GridData instructionsGridData = new GridData(SWT.FILL,SWT.FILL,true,true,2,1);
		cInstructions.setLayoutData(instructionsGridData);
		cInstructions.setText(getString("CardReaderPage.CheckCardNumber"));

		// Fills the card group from the current state at once. This must come after cInstructions
		// is created, because updateCardInfoPanel shows or hides it.
		updateCardInfoPanel(getWizard().getCardState());
		
		return panel;	
	}
	
	/**
	 * Disposes whatever the group held, so repeated calls replace its content rather than stack
	 * it. With an active card connection it shows a viewer for that connection and reveals the
	 * instructions below the group. With a null state or no connection it shows a no-card label
	 * and hides them.
	 */
	protected void updateCardInfoPanel(ActiveCardConnectionMonitor.State state) {
		Control children[] = cardInfoPanel.getChildren(); 
		for(Control child : children) {
			child.dispose();
		}

		if(state != null && state.getActiveCardConnection() != null) {
			cInfo = new SmartcardInfoViewer(cardInfoPanel, SWT.NONE);
			GridData cInfoGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			cInfo.getControl().setLayoutData(cInfoGridData);
			cInfo.setValue(state.getActiveCardConnection());
			cInstructions.setVisible(true);
		} else {
			Label instruction = new Label(cardInfoPanel, SWT.WRAP);
			instruction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			instruction.setText(getString("CardReaderPage.NoCardSelected")); //$NON-NLS-1$
			cInstructions.setVisible(false);
		}
		cardInfoPanel.layout();
	}

	/**
	 * Hands the update to the toolkit's invokeUpdate instead of running it directly. The runnable
	 * checks the shell itself, because the dialog may be gone by the time it runs.
	 */
	protected void onCardStateChanged(final ActiveCardConnectionMonitor.State state) {
		Toolkit.get().invokeUpdate(new Runnable() {
			@Override
			public void run() {
				if (getShell() == null || getShell().isDisposed()) {
					return;
				}
				updateView(state);
			}
		});
	}
	
	@Override
	protected void pageVisible() {
		super.pageVisible();
		getWizard().addNotificationListener(AttributeChangedEvent.ID,
				listenConnectionChanged);
		updateView(getWizard().getCardState());
	}

	@Override
	protected void pageInvisible() {
		getWizard().removeNotificationListener(
				AttributeChangedEvent.ID, listenConnectionChanged);
		super.pageInvisible();
	}
	
	/**
	 * A null state yields an empty terminal list, no selection and the no-card label.
	 * updateButtons then has the container re-ask isPageComplete, so the buttons follow the new
	 * state.
	 */
	protected void updateView(final ActiveCardConnectionMonitor.State state) {
		if (getShell() == null || getShell().isDisposed()) {
			return;
		}
		updateViewCardTerminal(state == null ? new ArrayList<>() : state.getCardTerminals(), state==null?null:state.getActiveCardTerminal());
		updateCardInfoPanel(state);
		getWizard().getContainer().updateButtons();
	}
	
	/**
	 * Sorts the passed list in place by name and then refills the combo. Each name is also the
	 * data key for its terminal, so of two terminals with equal names only the later one can be
	 * looked up. The active terminal is matched by identity; if none matches, nothing is selected.
	 */
	protected void updateViewCardTerminal(List<ICardTerminal> cardTerminals, ICardTerminal active) {
		Collections.sort(cardTerminals, new Comparator<ICardTerminal>() {
			@Override
			public int compare(ICardTerminal o1, ICardTerminal o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		
		cardTerminalCombo.removeAll();
		for (int i=0; i<cardTerminals.size(); i++) {
			ICardTerminal cardTerminal = cardTerminals.get(i);
			cardTerminalCombo.add(cardTerminal.getName());
			cardTerminalCombo.setData(cardTerminal.getName(), cardTerminal);
			if (cardTerminal == active) {
				cardTerminalCombo.select(i);
			}
		}
	}

	@Override
	public boolean isPageComplete() {
		return getWizard().isSupportedCard();
	}
	
}
