/*
 * Base wizard page that lets the user pick a card reader and follows the card state through an
 * ActiveCardApplicationMonitor built for the page's card application class. Each time the page
 * becomes visible, it stops any running monitor, creates and starts a new one, and shows its
 * state. Later state changes arrive as attribute-change events and are passed through Toolkit to
 * updateDisplayedState. Picking a reader in the combo switches the monitor's active terminal.
 * Committing the page stores the active reader's name in the wizard arguments and stops the
 * monitor, and disposing the page also stops it.
 */
package de.obvara.stage.security.device.smartcard.ui;

import com.rentatix.claptz.common.ui.Toolkit;
import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.MessageBundle;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * An abstract wizard page managing an {@link ActiveCardApplicationMonitor}.
 * 
 * @param <A>
 *            Type of card application handled by this page.
 */
public abstract class AbstractCardSystemPage<A extends ICardApplication>
		extends AbstractSecurityWizardPage {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private final Class<A> cardApplicationClass;

	/**
	 * Null until the page is first shown; replaced on every showing.
	 */
	private ActiveCardApplicationMonitor cardApplicationMonitor;

	/**
	 * Each item is a terminal name, and the matching ICardTerminal is stored as combo data under
	 * that same name.
	 */
	private Combo cardTerminalCombo;

	public AbstractCardSystemPage(String name, Class<A> cardApplicationClass) {
		super(name);
		this.cardApplicationClass = cardApplicationClass;
	}

	protected ActiveCardApplicationMonitor createCardApplicationMonitor() {
		ICardSystem cardSystem = CardSystem.get();
		ActiveCardApplicationMonitor monitor = new ActiveCardApplicationMonitor(
				cardSystem, getCardApplicationClass());
		monitor.addNotificationListener(AttributeChangedEvent.ID,
				new INotificationListener() {
					@Override
					public void handleEvent(final Event event) {
						// Widget access is deferred through Toolkit.invokeUpdate. By the time it
						// runs the page may already be disposed, hence the check below.
						Toolkit.get().invokeUpdate(new Runnable() {
							@Override
							public void run() {
								if (!getControl().isDisposed()) {
									ActiveCardApplicationMonitor.State newState = (ActiveCardApplicationMonitor.State) ((AttributeChangedEvent) event)
											.getNewValue();
									updateDisplayedState(newState);
								}
							}
						});
					}
				});
		return monitor;
	}

	protected void createTerminalControl(Composite container) {
		Label tmpLabel = new Label(container, SWT.NONE);
		tmpLabel.setLayoutData(new GridData(SWT.LEFT,
				SWT.CENTER, false, false));
		tmpLabel.setText(Msg.getString("AbstractCardSystemPage.labelCardReader")); //$NON-NLS-1$

		cardTerminalCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gridData = new GridData(SWT.FILL,
				SWT.TOP, true, false);
		cardTerminalCombo.setLayoutData(gridData);
		cardTerminalCombo.addSelectionListener(listenTerminalSelection);
	}

	@Override
	public void dispose() {
		if (cardApplicationMonitor != null) {
			cardApplicationMonitor.stop();
		}
		super.dispose();
	}

	/**
	 * @return The card application class supported by this page as implied by
	 *         the class specified during instantiation.
	 */
	public Class<A> getCardApplicationClass() {
		return cardApplicationClass;
	}

	protected void onCardTerminalSelected(SelectionEvent e) {
		Combo combo = (Combo) e.widget;
		int selection = combo.getSelectionIndex();
		// Finds the terminal through the data key that syncCardTerminalCombo stored under the
		// item's name.
		ICardTerminal terminal = (ICardTerminal) combo.getData(combo
				.getItem(selection));
		cardApplicationMonitor.setActiveCardTerminal(terminal);
	}

	@Override
	protected boolean pageCommit() {
		if (super.pageCommit()) {
			// Takes the terminal from the monitor's current state rather than from the combo. The
			// monitor is then stopped so no further updates reach the page after it is left.
			ICardTerminal terminal = cardApplicationMonitor.getState()
					.getActiveCardTerminal();
			if (terminal != null) {
				getArgs().put("cardTerminal",
						terminal.getName());
			}
			cardApplicationMonitor.stop();
			return true;
		}
		return false;
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// Stopping the previous monitor first means at most one monitor runs for this page when it
		// is shown again.
		if (cardApplicationMonitor != null) {
			cardApplicationMonitor.stop();
		}
		cardApplicationMonitor = createCardApplicationMonitor();
		cardApplicationMonitor.start();
		updateDisplayedState(cardApplicationMonitor.getState());
	}

	protected void syncCardTerminalCombo(List<ICardTerminal> terminals,
			ICardTerminal selected) {
		// Sorts the caller's list in place, in ascending order of terminal name.
		Collections.sort(terminals, new Comparator<ICardTerminal>() {
			@Override
			public int compare(ICardTerminal o1, ICardTerminal o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		// The combo is rebuilt from scratch each time. Items with the same name share one data
		// key, so a lookup returns the terminal added last.
		cardTerminalCombo.removeAll();
		for (int i = 0; i < terminals.size(); i++) {
			ICardTerminal terminal = (ICardTerminal) terminals.get(i);
			cardTerminalCombo.add(terminal.getName());
			cardTerminalCombo.setData(terminal.getName(), terminal);
			// Selection matches by object identity, not by name, and uses the index after sorting.
			if (terminal == selected) {
				cardTerminalCombo.select(i);
			}
		}
	}

	protected abstract void updateDisplayedState(
			ActiveCardApplicationMonitor.State state);

	private final SelectionListener listenTerminalSelection = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			onCardTerminalSelected(e);
		}
	};

}
