/*
 * A Swing panel that runs a chosen cardlet against the card connection inherited from
 * CardDetailPanel. The combo box lists the factories found once through ProviderTools. The Run
 * button calls doCardletRun, which asks createCardlet for a cardlet bound to the current
 * connection, performs it and shows the result as text. The text area is also the error channel:
 * createCardlet writes its failure reason there and returns null, and doCardletRun relies on that
 * text. init, called from the constructor, must create the components before eventShow or a run
 * touches them.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.cardlet.CardConnectionCardlet;
import de.obvara.security.smartcard.cardlet.CommonCardletFactory;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.provider.ProviderTools;
import de.obvara.tools.string.StringTools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A panel to select a cardlet and run it on the current card connection.
 * 
 */
public class CardletPanel extends CardDetailPanel {
	/**
	 * Shared package logger; used here only to report factories that fail to load.
	 */
	static private final Logger Log = PACKAGE.Log;

	private JComboBox cCardlets;

	private JButton cButton;

	private JTextArea cText;

	/**
	 * Holds the cardlet built by the latest run, replaced on every click and null when building
	 * failed.
	 */
	private CardConnectionCardlet cardlet;

	/**
	 * Filled once when the class loads and shared by every panel, so providers that appear later
	 * are not listed.
	 */
	static private List<CommonCardletFactory> factories = findCardletFactories();

	/**
	 * Any exception from fetching or casting an entry is logged as a warning, that entry is
	 * skipped and the loop goes on, so one broken provider does not empty the list.
	 */
	static protected List<CommonCardletFactory> findCardletFactories() {
		List<CommonCardletFactory> result = new ArrayList<CommonCardletFactory>();
		Iterator iterator = ProviderTools.providers(CommonCardletFactory.class);
		while (iterator.hasNext()) {
			try {
				result.add((CommonCardletFactory) iterator.next());
			} catch (Exception e) {
				Log.log(Level.WARNING, //$NON-NLS-1$
						"error loading cardlet (" + e.getMessage() + ")", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		return result;
	}

	public CardletPanel() {
		super();
		init();
	}

	/**
	 * Returns null in every failure case after writing the reason into the text area: no
	 * selection, a functor of the wrong type, or an exception with its stack trace.
	 */
	protected CardConnectionCardlet createCardlet() {
		CommonCardletFactory factory = (CommonCardletFactory) cCardlets
				.getSelectedItem();
		try {
			if (factory == null) {
				cText.setText("select a factory first");
				return null;
			}
			IFunctor f = factory.createFunctor();
			// Only a CardConnectionCardlet can be given the connection, so any other functor type
			// is rejected with its string form in the message.
			if (!(f instanceof CardConnectionCardlet)) {
				cText.setText("cardlet " + f + " not usable");
				return null;
			}
			CardConnectionCardlet cardlet = (CardConnectionCardlet) f;
			// The connection is read at the moment of the click, so a run always uses the
			// connection the panel currently holds.
			cardlet.setCardConnection(getCardConnection());
			return cardlet;
		} catch (Exception e) {
			String message = ExceptionTools.getStackTraceString(e);
			cText.setText(message);
			return null;
		}
	}

	protected void doCardletRun() {
		try {
			cardlet = createCardlet();
			if (cardlet == null) {
				// createCardlet normally leaves a reason in the text area; the generic message is
				// written only when that text is empty.
				if (cText.getText().length() == 0) {
					cText.setText("no cardlet");
				}
				return;
			}
			cText.setText(""); //$NON-NLS-1$
			// The cardlet runs with this panel as the call's source and an empty argument list;
			// its result is shown via StringTools.safeString and any exception replaces it with a
			// stack trace.
			Object result = cardlet.perform(new FunctorCall(this, Args.create()));
			cText.setText(StringTools.safeString(result));
		} catch (Exception e) {
			String message = ExceptionTools.getStackTraceString(e);
			cText.setText(message);
		}
	}

	public void eventShow() {
		super.eventShow();
		if (getCardConnection() == null) {
			cText.setText("no connection");
		} else {
			cText.setText(""); //$NON-NLS-1$
		}
		// Running needs a connection, so the button is usable only while one exists.
		cButton.setEnabled(getCardConnection() != null);
	}

	public String getLabel() {
		return "Cardlet launcher"; //$NON-NLS-1$
	}

	/**
	 * This method initializes this
	 */
	private void init() {
		// Row 0 holds the stretching combo box and the fixed-size button in column 1; the text
		// area spans both columns and takes all extra height.
		this.setLayout(new GridBagLayout());
		cCardlets = new JComboBox();
		// The model is built from an array copy of the shared factory list at construction time.
		DefaultComboBoxModel rModel = new DefaultComboBoxModel(factories
				.toArray());
		cCardlets.setModel(rModel);

		GridBagConstraints dMController = new GridBagConstraints();
		dMController.fill = GridBagConstraints.HORIZONTAL;
		dMController.gridx = 0;
		dMController.gridy = 0;
		dMController.weightx = 1.0D;
		dMController.weighty = 0;

		add(cCardlets, dMController);

		cButton = new JButton();
		cButton.setText("Run..."); //$NON-NLS-1$
		cButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				doCardletRun();
			}
		});

		GridBagConstraints c2 = new GridBagConstraints();
		c2.fill = GridBagConstraints.NONE;
		c2.gridx = 1;
		c2.gridy = 0;
		c2.weightx = 0.0D;
		c2.weighty = 0;
		add(cButton, c2);
		cText = new JTextArea();
		JScrollPane cAttrScroll = new JScrollPane(cText);
		GridBagConstraints c3 = new GridBagConstraints();
		c3.fill = GridBagConstraints.BOTH;
		c3.gridx = 0;
		c3.gridwidth = 2;
		c3.weightx = 1.0D;
		c3.weighty = 1;
		// gridy is left at its default RELATIVE, which puts the scroll pane below the last
		// component added to column 0, the combo box.
		add(cAttrScroll, c3);
	}

}
