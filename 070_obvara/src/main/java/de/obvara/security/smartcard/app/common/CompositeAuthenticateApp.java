package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

/**
 * A card holder application implementation for authenticate signature
 * applications.
 * 
 */
public class CompositeAuthenticateApp extends
		AbstractCompositeCardHolderApplication implements IAuthenticateApplication {

	/**
	 * Create an instance of
	 * {@link de.obvara.security.smartcard.app.common.CompositeAuthenticateApp}
	 * associated to <code>card</code>.
	 * 
	 * @param product
	 *            The card product this application depends on
	 * @param channel
	 *            The channel to the card.
	 */
	public CompositeAuthenticateApp(ICardProduct product, ICardConnection channel) {
		super(product, channel);
	}

	/**
	 * With an application selected, its own count is passed through unchanged, whatever value it
	 * reports.
	 */
	@Override
	public int getRestrictionCount() {
		// report the number of possible signatures we have left. Return -1 if
		// there is no counter available
		if (getSelectedApplication() != null) {
			return ((IAuthenticateApplication) getSelectedApplication())
					.getRestrictionCount();
		}
		// Otherwise report the smallest positive count among the contained applications. For
		// example, counts 5, -1 and 3 give 3. If none is positive the result stays -1. Every
		// contained application must implement IAuthenticateApplication or the cast fails.
		int min = -1;
		for (ICardHolderApplication app : getCardHolderApplications()) {
			if (((IAuthenticateApplication) app).getRestrictionCount() > 0) {
				if ((min == -1)
						|| (min > ((IAuthenticateApplication) app).getRestrictionCount()))
					min = ((IAuthenticateApplication) app).getRestrictionCount();
			}
		}
		return min;
	}

	/**
	 * Signing only delegates. With no application selected it throws IllegalStateException instead
	 * of choosing one.
	 */
	@Override
	public byte[] sign(byte[] paddedData) throws CardApplicationException {
		if (getSelectedApplication() != null) {
			return ((IAuthenticateApplication) getSelectedApplication())
					.sign(paddedData);
		}
		throw new IllegalStateException("no application selected");
	}

}
