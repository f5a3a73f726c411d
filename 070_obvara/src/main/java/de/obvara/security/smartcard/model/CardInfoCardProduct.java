/*
 * Decides whether a connected card matches a card description by checking the card's ATR against
 * the description's identification patterns, and answers every other product query by delegating
 * to its factory. The check runs from accept to acceptCiIdentification and then to acceptCiAtr for
 * each candidate pattern, and the first matching pattern accepts the card. Each pattern compares
 * masked bits of TS and T0, then the interface bytes, then the historical bytes, and the first
 * mismatch rejects. The descriptive getters and lookups all go through getFactory, so the product
 * must have been built by a CardInfoCardProductFactory.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ATR;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardinfo.CiAtr;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.cardinfo.CiIdentification;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardApplicationFactory;
import de.obvara.tools.message.MessageBundle;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A CardProduct based on a {@link CiCard}
 * 
 */
public class CardInfoCardProduct extends CommonCardProduct {

	private final static Logger Log = PACKAGE.Log;

	/**
	 * Check, whether the card atr matches the identification of cardInfo.
	 * 
	 * @param cardInfo
	 * @param connection
	 * @return
	 */
	public boolean accept(CiCard cardInfo, ICardConnection connection) {
		// Only the identification is checked; a description without an identification accepts any
		// card.
		if (!acceptCiIdentification(cardInfo.getIdentification(), connection)) {
			Log.log(Level.FINEST, getLogPrefix()
					+ " accept identification failed");
			return false;
		}
		return true;
	}

	/**
	 * Check, whether the card atr matches ciAtr.
	 * 
	 * @param ciAtr
	 * @param atr
	 * @return
	 */
	protected boolean acceptCiAtr(CiAtr ciAtr, ATR atr) {
		//
		// ts
		if ((ciAtr.getTsValue() != -1)
				&& ((atr.getTs() & ciAtr.getTsMask()) != (ciAtr.getTsValue() & ciAtr
						.getTsMask()))) {
			// A pattern value of -1 skips this check; otherwise only the bits set in the mask are
			// compared, e.g. mask 0xF0 with value 0x30 accepts TS 0x3B because 0x3B & 0xF0 = 0x30.
			Log.log(Level.FINEST, getLogPrefix() + " accept atr ts failed");
			return false;
		}
		//
		// t0
		if ((ciAtr.getT0Value() != -1)
				&& ((atr.getT0() & ciAtr.getT0Mask()) != (ciAtr.getT0Value() & ciAtr
						.getT0Mask()))) {
			Log.log(Level.FINEST, getLogPrefix() + " accept atr t0 failed");
			return false;
		}
		//
		// interface
		if (ciAtr.getInterfaceValue() != null) {
			// The interface bytes are checked only when the pattern gives a value. Without a mask
			// the ATR bytes act as their own mask, so each ATR bit that is set must also be set in
			// the value: ATR byte 0x11 matches value 0x13 (0x13 & 0x11 = 0x11) but not value 0x10.
			byte[] ifValue = ciAtr.getInterfaceValue();
			byte[] ifAtr = atr.getInterfaceBytes();
			byte[] ifMask = ciAtr.getInterfaceMask();
			if (ifMask == null) {
				// no mask given, use the atr bytes as mask
				ifMask = ifAtr;
			}
			// The value, mask and ATR arrays must all have the same length; a mismatch rejects
			// before the loop could index past a shorter array.
			if ((ifAtr.length != ifValue.length)
					|| (ifAtr.length != ifMask.length)) {
				Log.log(Level.FINEST, getLogPrefix()
						+ " accept atr interface failed");
				return false;
			}
			for (int i = 0; i < ifAtr.length; i++) {
				if ((ifValue[i] & ifMask[i]) != (ifAtr[i] & ifMask[i])) {
					Log.log(Level.FINEST, getLogPrefix()
							+ " accept atr interface failed");
					return false;
				}
			}
		}
		//
		// historical
		if (ciAtr.getHistoricalValue() != null) {
			// Historical bytes follow the same rules as the interface bytes, including the
			// fallback to the ATR bytes as the mask.
			byte[] ifValue = ciAtr.getHistoricalValue();
			byte[] ifAtr = atr.getHistoricalBytes();
			byte[] ifMask = ciAtr.getHistoricalMask();
			if (ifMask == null) {
				// no mask given, use the atr bytes as mask
				ifMask = ifAtr;
			}
			if ((ifAtr.length != ifValue.length)
					|| (ifAtr.length != ifMask.length)) {
				Log.log(Level.FINEST, getLogPrefix()
						+ " accept atr historical failed");
				return false;
			}
			for (int i = 0; i < ifAtr.length; i++) {
				if ((ifValue[i] & ifMask[i]) != (ifAtr[i] & ifMask[i])) {
					Log.log(Level.FINEST, getLogPrefix()
							+ " accept atr historical failed");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Check, whether the card atr matches one of the atr's in ciId.
	 * 
	 * @param ciId
	 * @param connection
	 * @return
	 */
	protected boolean acceptCiIdentification(CiIdentification ciId,
			ICardConnection connection) {
		// With no identification there is nothing to match, so the card is accepted.
		if (ciId == null) {
			return true;
		}
		// The first pattern that matches accepts the card; an empty pattern list rejects it.
		for (CiAtr ciAtr : ciId.getAtr()) {
			if (acceptCiAtr(ciAtr, connection.getCard().getAtr())) {
				Log.log(Level.FINEST, getLogPrefix() + " accept atr "
						+ connection.getCard().getAtr() + " success");
				return true;
			}
		}
		return false;
	}

	public void accepted(CiCard card, ICardConnection connection) {
		// do nothing
	}

	@Override
	public <T extends ICardApplication> T createCardApplication(
			ICardConnection connection, Class<T> applicationClass)
			throws CardApplicationException {
		// The factory receives this product together with the connection and the requested class.
		return getFactory().createCardApplication(this, connection,
				applicationClass);
	}

	public ICardApplicationFactory[] getCardApplicationFactories() {
		return getFactory().getCardApplicationFactories();
	}

	@Override
	public ICardCertificateInfo[] getCardCertificateInfos() {
		return getFactory().getCardCertificateInfos();
	}

	@Override
	public ICardHolderCertificateInfo[] getCardHolderCertificateInfos() {
		return getFactory().getCardHolderCertificateInfos();
	}

	public CiCard getCardInfo() {
		return getFactory().getCardInfo();
	}

	@Override
	public ICardOperatingSystem getCardOperatingSystem() {
		return getFactory().getCardOperatingSystem();
	}

	@Override
	public CardInfoCardProductFactory getFactory() {
		// Narrows the inherited factory; a factory of any other type makes this cast throw
		// ClassCastException, and every delegating method below depends on it.
		return (CardInfoCardProductFactory) super.getFactory();
	}

	@Override
	public String getIssuer() {
		return getFactory().getIssuer();
	}

	@Override
	public MessageBundle getMessageBundle() {
		return getFactory().getMessageBundle();
	}

	@Override
	public String getName() {
		return getFactory().getName();
	}

	@Override
	public IPinInfo[] getPinInfos() {
		return getFactory().getPinInfos();
	}

	@Override
	public IPrivateKeyInfo[] getPrivateKeyInfos() {
		return getFactory().getPrivateKeyInfos();
	}

	@Override
	public Set<String> getPropertyNames() {
		return getFactory().getPropertyNames();
	}

	public ICardApplicationFactory lookupCardApplicationFactory(
			Class<? extends ICardApplication> applicationClass) {
		return getFactory().lookupCardApplicationFactory(applicationClass);
	}

	@Override
	public ICardCertificateInfo lookupCardCertificateInfo(String name) {
		return getFactory().lookupCardCertificateInfo(name);
	}

	@Override
	public CardFileSelector lookupFileSelector(String name) {
		return getFactory().lookupFileSelector(name);
	}

	@Override
	public IPinInfo lookupPinInfo(String name) {
		return getFactory().lookupPinInfo(name);
	}

	@Override
	public IPrivateKeyInfo lookupPrivateKeyInfo(String name) {
		return getFactory().lookupPrivateKeyInfo(name);
	}

	@Override
	public String lookupProperty(String name) {
		return getFactory().lookupProperty(name);
	}

}
