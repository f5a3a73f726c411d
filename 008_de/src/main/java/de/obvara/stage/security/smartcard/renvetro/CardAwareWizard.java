/*
 * Base wizard that watches the active card connection while it runs. basicStart starts a monitor
 * whose attribute-change events go to setCardState, and basicStop stops it. Each state change goes
 * through basicCardStateChanged. By default, when the current page comes after CardReaderPage,
 * that hook shows CardReaderPage again with its previous page cleared. The class also exposes the
 * current connection and checks whether a card's state application is one of the two supported
 * CardStateApp types.
 */
package de.obvara.stage.security.smartcard.renvetro;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ActiveCardConnectionMonitor;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.renvetro.v10.CardStateApp;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.ui.Toolkit;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

public abstract class CardAwareWizard extends CommonWizard {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private ActiveCardConnectionMonitor cardConnectionMonitor;

	/**
	 * Latest state reported by the monitor; null before the first report.
	 */
	private ActiveCardConnectionMonitor.State cardState;

	/**
	 * Attribute name in the change event that setCardState fires to this wizard's listeners.
	 */
	public static final Attribute ATTR_STATE = new Attribute("state");

	protected CardAwareWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	protected ActiveCardConnectionMonitor getCardConnectionMonitor() {
		return cardConnectionMonitor;
	}

	public ActiveCardConnectionMonitor.State getCardState() {
		return cardState;
	}

	public ICardConnection getCardConnection() {
		ActiveCardConnectionMonitor.State cardState = getCardState();
		// No state yet means no connection.
		if (cardState == null) {
			return null;
		}
		return cardState.getActiveCardConnection();
	}

	public void setCardState(ActiveCardConnectionMonitor.State cardState) {
		ActiveCardConnectionMonitor.State oldState = this.cardState;
		this.cardState = cardState;
		// The page-switch hook runs before the change event goes to listeners.
		basicCardStateChanged(oldState, cardState);
		triggerEvent(new AttributeChangedEvent(this, ATTR_STATE, oldState, cardState));
	}

	protected void startCardMonitor() {
		cardConnectionMonitor = new ActiveCardConnectionMonitor(CardSystem.get());
		// The listener runs on the monitor's thread; switchToPage passes the UI work through
		// Toolkit.
		cardConnectionMonitor.addNotificationListener(AttributeChangedEvent.ID, new INotificationListener() {
			public void handleEvent(Event event) {
				ActiveCardConnectionMonitor.State newValue = (ActiveCardConnectionMonitor.State) ((AttributeChangedEvent) event)
					.getNewValue();
				setCardState(newValue);
			}
		});
		cardConnectionMonitor.start();
	}

	protected void stopCardMonitor() {
		if (cardConnectionMonitor != null) {
			cardConnectionMonitor.stop();
			cardConnectionMonitor = null;
		}
	}

	/**
	 * The hook whenever the card state changes
	 * 
	 * @param oldState
	 * @param newState
	 */
	protected void basicCardStateChanged(ActiveCardConnectionMonitor.State oldState,
			ActiveCardConnectionMonitor.State newState) {
		// Uses the container's current page; when none is shown the page is null and nothing
		// happens.
		basicCardStateChanged(oldState, newState, getContainer().getCurrentPage());
	}

	/**
	 * The hook whenever the card state changes while on a page
	 * 
	 * @param oldState
	 * @param newState
	 * @param page
	 */
	protected void basicCardStateChanged(ActiveCardConnectionMonitor.State oldState,
			ActiveCardConnectionMonitor.State newState, IWizardPage page) {
		if (page == null) {
			return;
		}
		// Compares positions in the page list: with Intro(0), CardReader(1), SigGPIN1(2), a change
		// on index 2 jumps back to index 1, and on 0 or 1 nothing happens.
		IWizardPage cardReaderPage = getPage("CardReaderPage");
		List list = Arrays.asList(getPages());
		int currentPage = list.indexOf(page);
		int cardReaderPageIndex = list.indexOf(cardReaderPage);
		if (currentPage > cardReaderPageIndex) {
			switchToPage(cardReaderPage);
		}
	}

	/**
	 * switch to a page
	 * 
	 * @param page
	 */
	public void switchToPage(final IWizardPage page) {
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				getContainer().showPage(page);
				// Clearing the previous page leaves Back with no page to return to from here.
				page.setPreviousPage(null);
			}
		});
	}

	@Override
	protected void basicStart() {
		// The monitor starts before the base start.
		startCardMonitor();
		super.basicStart();
	}

	@Override
	protected void basicStop() {
		// Stops the monitor before the base stop.
		stopCardMonitor();
		super.basicStop();
	}

	public boolean isSupportedCard() {
		ICardConnection cardConnection = getCardConnection();
		// A missing or invalid connection counts as unsupported without querying the card.
		if (cardConnection == null || !cardConnection.isValid()) {
			return false;
		}
		return isSupportedCard(cardConnection);
	}

	public boolean isSupportedCard(ICardConnection cardConnection) {
		try {
			ICardStateApplication cardStateApp = (ICardStateApplication) CardProductTools.getCardProduct(
				cardConnection).createCardApplication(cardConnection,
				ICardStateApplication.class);
			// Renvetro v10 and v20 card state apps both count. A card application failure counts as
			// unsupported.
			if (cardStateApp instanceof CardStateApp) {
				return true;
			}
			// Fully qualified because the simple name CardStateApp already refers to the v10
			// import.
			if (cardStateApp instanceof de.obvara.security.smartcard.product.renvetro.v20.CardStateApp) {
				return true;
			}
			return false;
		}
		catch (CardApplicationException e) {
			return false;
		}
	}

}
