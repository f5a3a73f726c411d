package de.obvara.security.smartcard.card;

import de.obvara.security.smartcard.pcsc.PCSCCardTerminal;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

/**
 * The card system of this process: the PC/SC card terminals seen through
 * <code>javax.smartcardio</code>. The system property {@value #PROPERTY_TERMINALS} may name a
 * {@link CardTerminals} class (with a public no-argument constructor) to use instead of the
 * platform's terminals.
 */
public class CardSystem implements ICardSystem {

	static public final String PROPERTY_TERMINALS = "de.obvara.security.smartcard.terminals";

	static private CardSystem Instance;

	/**
	 * The card system, created on first use.
	 */
	static synchronized public CardSystem get() {
		if (Instance == null) {
			Instance = new CardSystem(createCardTerminals());
		}
		return Instance;
	}

	/**
	 * Replace the card system (null: create it again on next use).
	 */
	static synchronized public void set(CardSystem cardSystem) {
		Instance = cardSystem;
	}

	static protected CardTerminals createCardTerminals() {
		String className = System.getProperty(PROPERTY_TERMINALS);
		if (className != null && !className.isEmpty()) {
			try {
				return (CardTerminals) Class.forName(className).getConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("can't create card terminals " + className, e);
			}
		}
		return TerminalFactory.getDefault().terminals();
	}

	private final CardTerminals cardTerminals;

	private final Map<String, PCSCCardTerminal> terminals = new LinkedHashMap<String, PCSCCardTerminal>();

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	public CardSystem(CardTerminals cardTerminals) {
		super();
		this.cardTerminals = cardTerminals;
	}

	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		eventDispatcher.addNotificationListener(type, listener);
	}

	public ICardTerminal getCardTerminal(String name) {
		for (ICardTerminal terminal : getCardTerminals()) {
			if (terminal.getName().equals(name)) {
				return terminal;
			}
		}
		return null;
	}

	/**
	 * The terminals present now; a terminal keeps its object (and attributes) while it stays.
	 * No terminals (or no PC/SC service) gives none. Each terminal that goes or comes is announced
	 * as AttributeChangedEvent "cardTerminals" (old value the terminal gone, new value the one come).
	 */
	public ICardTerminal[] getCardTerminals() {
		ICardTerminal[] old;
		ICardTerminal[] current;
		synchronized (this) {
			old = terminals.values().toArray(new ICardTerminal[0]);
			current = scan().toArray(new ICardTerminal[0]);
		}
		// one event a terminal: one that went is the old value, one that came the new value
		java.util.List<ICardTerminal> before = java.util.Arrays.asList(old);
		java.util.List<ICardTerminal> now = java.util.Arrays.asList(current);
		for (ICardTerminal terminal : old) {
			if (!now.contains(terminal)) {
				eventDispatcher.triggerChanged("cardTerminals", terminal, null);
			}
		}
		for (ICardTerminal terminal : current) {
			if (!before.contains(terminal)) {
				eventDispatcher.triggerChanged("cardTerminals", null, terminal);
			}
		}
		return current;
	}

	private List<ICardTerminal> scan() {
		List<javax.smartcardio.CardTerminal> list;
		try {
			list = cardTerminals.list();
		} catch (javax.smartcardio.CardException e) {
			list = new ArrayList<javax.smartcardio.CardTerminal>();
		}
		Map<String, PCSCCardTerminal> current = new LinkedHashMap<String, PCSCCardTerminal>();
		for (javax.smartcardio.CardTerminal t : list) {
			PCSCCardTerminal terminal = terminals.get(t.getName());
			if (terminal == null) {
				terminal = new PCSCCardTerminal(this, t);
			}
			current.put(t.getName(), terminal);
		}
		for (Map.Entry<String, PCSCCardTerminal> entry : terminals.entrySet()) {
			if (!current.containsKey(entry.getKey())) {
				entry.getValue().dispose();
			}
		}
		terminals.clear();
		terminals.putAll(current);
		return new ArrayList<ICardTerminal>(current.values());
	}

	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		eventDispatcher.removeNotificationListener(type, listener);
	}

}
