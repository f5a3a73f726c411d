/*
 * Static helpers that resolve and cache per-terminal data as attributes on the ICardTerminal: the
 * matching ICardTerminalProduct and the parsed FeatureList. Both lookups check the attribute first
 * and do the costly work (a registry search or a control call) only when it is absent, so every
 * connection to the same terminal shares the cached result.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardReset;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.attribute.Attribute;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CardTerminalTools {
	private static final Logger Log = PACKAGE.Log;

	private static final Attribute ATTR_CARDTERMINALPRODUCT = new Attribute(
			"cardTerminalProduct");
	static final Attribute ATTR_FEATURELIST = new Attribute("featureList");

	static public ICardTerminalProduct getCardTerminalProduct(
			ICardConnection connection) {
		ICardTerminal cardTerminal = connection.getCardTerminal();
		ICardTerminalProduct cardTerminalProduct = (ICardTerminalProduct) cardTerminal
				.getAttribute(ATTR_CARDTERMINALPRODUCT);
		if (cardTerminalProduct == null) {
			Log.log(Level.FINEST, "search card terminal product");
			// There is no break, so every registered candidate is asked and the last one whose
			// accept returns true wins; if products A and B both accept, B is stored.
			for (ICardTerminalProduct candidate : CardTerminalProductRegistry
					.get().getCardTerminalProducts()) {
				if (candidate.accept(connection)) {
					if (Log.isLoggable(Level.FINE)) {
						logProductDetails(candidate, connection);
					}
					cardTerminalProduct = candidate;
				}
			}
			// A StandardCardTerminalProduct is used when nothing accepts, so this method never
			// returns null and the default is cached like a found product.
			if (cardTerminalProduct == null) {
				Log.log(Level.FINEST, "no card terminal product found, use default");
				cardTerminalProduct = new StandardCardTerminalProduct();
			}
			cardTerminal.setAttribute(ATTR_CARDTERMINALPRODUCT,
					cardTerminalProduct);
		}
		return cardTerminalProduct;
	}

	/**
	 * The card terminal product associated with this terminal, accessible via a
	 * {@link #getCardTerminalProduct(ICardConnection)}
	 * 
	 * @param cardTerminal
	 *            The card terminal to query
	 * 
	 * @return The product associated with this terminal or null
	 */
	static public ICardTerminalProduct getCardTerminalProduct(
			ICardTerminal cardTerminal) {
		return (ICardTerminalProduct) cardTerminal
				.getAttribute(ATTR_CARDTERMINALPRODUCT);
	}

	static public FeatureList getFeatureList(ICardConnection connection) {
		ICardTerminal cardTerminal = connection.getCardTerminal();
		FeatureList featureList = getFeatureList(cardTerminal);
		if (featureList == null) {
			int code = 3400;
			try {
				// The raw reply of the control call is parsed into the list, which is then cached
				// on the terminal.
				byte[] rawList = connection.controlMapped(code, null, 0, 0, 256);
				featureList = new FeatureList(rawList);
				Log.log(Level.FINE, "card terminal '" + cardTerminal
						+ "' feature list '" + featureList + "'");
				setFeatureList(cardTerminal, featureList);
			} catch (CardReset e) {
				featureList = new FeatureList(new byte[0]);
			} catch (CardUnavailable e) {
				featureList = new FeatureList(new byte[0]);
			} catch (CardException e) {
				Log.log(Level.INFO, "can not read feature list (" + e.getMessage() + ")");
				// Any other card error is treated as lasting: the empty list is cached and the
				// terminal is not queried again.
				featureList = new FeatureList(new byte[0]);
				setFeatureList(cardTerminal, featureList);
			}
		}
		return featureList;
	}

	static public FeatureList getFeatureList(ICardTerminal cardTerminal) {
		return (FeatureList) cardTerminal.getAttribute(ATTR_FEATURELIST);
	}

	protected static void logProductDetails(ICardTerminalProduct candidate,
			ICardConnection connection) {
		Log.log(Level.FINE, "found card terminal product ");
		Log.log(Level.FINE, "+ id: " + candidate.getId());
		Log.log(Level.FINE, "+ name: " + candidate.getName());
		Log.log(Level.FINE, "+ vendor: " + candidate.getVendor());
		try {
			// Building a state application reads the terminal's attributes over the connection; an
			// exception here is logged in one line and does not abort the product search.
			ICardTerminalStateApplication stateApplication = candidate
					.createCardTerminalApplication(connection,
							ICardTerminalStateApplication.class);
			Log.log(Level.FINE, "+ vendor: " + stateApplication.getVendor());
			Log.log(Level.FINE, "+ name: " + stateApplication.getName());
			Log.log(Level.FINE, "+ type: " + stateApplication.getType());
			Log.log(Level.FINE, "+ friendly name: "
					+ stateApplication.getDeviceFriendlyName());
			Log.log(Level.FINE, "+ hardware: "
					+ stateApplication.getHardwareVersion());
			Log.log(Level.FINE, "+ firmware: "
					+ stateApplication.getFirmwareVersion());
			Log.log(Level.FINE, "+ features: "
					+ stateApplication.getFeatureList());
		} catch (Exception e) {
			Log.log(Level.FINE, "+ error logging details");
		}
	}

	static protected void setFeatureList(ICardTerminal cardTerminal,
			FeatureList featureList) {
		cardTerminal.setAttribute(ATTR_FEATURELIST, featureList);
	}

}
