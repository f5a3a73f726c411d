/*
 * A card product described by card-info data. accept decides whether a connected card matches by
 * testing the card's ATR against the ATR patterns in the CiCard identification. Each pattern
 * compares TS, T0, the interface bytes and the historical bytes under masks, and skips any part
 * that the pattern leaves unset. Almost every other query is forwarded to the
 * CardInfoCardProductFactory returned by getFactory, which holds the card info, certificate, PIN
 * and key descriptions, the operating system and the application factories.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ATR;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.cardinfo.CiAtr;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.cardinfo.CiIdentification;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.security.smartcard.model.app.ICardApplicationFactory;
import de.obvara.tools.message.IMessageBundle;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CardInfoCardProduct extends CommonCardProduct {

	private static final Logger Log = PACKAGE.Log;

	public boolean accept(CiCard ciCard, ICardConnection connection) {
		// The result depends only on the identification part of ciCard.
		if (!acceptCiIdentification(ciCard.getIdentification(), connection)) {
			Log.log(Level.FINEST, getLogPrefix() + " accept identification failed");
			return false;
		}
		return true;
	}

	/**
	 * A TS or T0 value of -1 means the byte is not checked. Otherwise both sides are masked before
	 * comparing: with mask 0xF0 and value 0x3B, an ATR TS of 0x3F gives 0x30 on both sides and
	 * matches.
	 */
	protected boolean acceptCiAtr(CiAtr ciAtr, ATR atr) {
		if (ciAtr.getTsValue() != -1) {
			if ((atr.getTs() & ciAtr.getTsMask()) != (ciAtr.getTsValue() & ciAtr.getTsMask())) {
				Log.log(Level.FINEST, getLogPrefix() + " accept atr ts failed");
				return false;
			}
		}
		if (ciAtr.getT0Value() != -1) {
			if ((atr.getT0() & ciAtr.getT0Mask()) != (ciAtr.getT0Value() & ciAtr.getT0Mask())) {
				Log.log(Level.FINEST, getLogPrefix() + " accept atr t0 failed");
				return false;
			}
		}
		// The lengths must be equal exactly. When no mask is given, the card's own bytes serve as
		// the mask, so each bit set in the card byte must also be set in the pattern: card 0x11
		// against pattern 0x13 matches (0x13&0x11 = 0x11), but against 0x01 it fails.
		if (ciAtr.getInterfaceValue() != null) {
			byte[] cic = ciAtr.getInterfaceValue();
			byte[] c = atr.getInterfaceBytes();
			byte[] mc = ciAtr.getInterfaceMask();
			mc = mc == null ? c : mc;
			if (c.length != cic.length || c.length != mc.length) {
				Log.log(Level.FINEST, getLogPrefix() + " accept atr interface failed");
				return false;
			}
			for (int i = 0; i < c.length; i++) {
				if ((cic[i] & mc[i]) != (c[i] & mc[i])) {
					Log.log(Level.FINEST, getLogPrefix() + " accept atr interface failed");
					return false;
				}
			}
		}
		// Same rule as for the interface bytes: a null value skips the check, the lengths must be
		// equal, and the card's bytes are the default mask.
		if (ciAtr.getHistoricalValue() != null) {
			byte[] cic = ciAtr.getHistoricalValue();
			byte[] c = atr.getHistoricalBytes();
			byte[] mc = ciAtr.getHistoricalMask();
			mc = mc == null ? c : mc;
			if (c.length != cic.length || c.length != mc.length) {
				Log.log(Level.FINEST, getLogPrefix() + " accept atr historical failed");
				return false;
			}
			for (int i = 0; i < c.length; i++) {
				if ((cic[i] & mc[i]) != (c[i] & mc[i])) {
					Log.log(Level.FINEST, getLogPrefix() + " accept atr historical failed");
					return false;
				}
			}
		}
		return true;
	}

	protected boolean acceptCiIdentification(CiIdentification ciIdentification,
			ICardConnection connection) {
		// Without an identification, every card is accepted.
		if (ciIdentification == null) {
			return true;
		}
		List<CiAtr> atrs = ciIdentification.getAtr();
		// One matching ATR pattern is enough; an empty pattern list rejects the card.
		for (Iterator<CiAtr> i = atrs.iterator(); i.hasNext();) {
			CiAtr ciAtr = i.next();
			if (acceptCiAtr(ciAtr, connection.getCard().getAtr())) {
				Log.log(Level.FINEST, getLogPrefix() + " accept atr " + connection.getCard().getAtr() + " success");
				return true;
			}
		}
		return false;
	}

	/**
	 * This does nothing here; since the method is public and not final, a subclass can override
	 * it.
	 */
	public void accepted(CiCard ciCard, ICardConnection connection) {
		// do nothing
	}

	@Override
	public void checkResponse(RequestAPDU command, ResponseAPDU response)
			throws CardApplicationException {
		// Status word checking is left entirely to the operating system description from the
		// factory.
		getCardOperatingSystem().checkResponse(command, response);
	}

	@Override
	public <T extends ICardApplication> T createCardApplication(
			ICardConnection connection, Class<T> applicationClass)
			throws CardApplicationException {
		// The factory receives this product, so the application it creates is tied to this product
		// and connection.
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
		// Every forwarding method depends on this cast, so the factory held by CommonCardProduct
		// must be a CardInfoCardProductFactory.
		return (CardInfoCardProductFactory) super.getFactory();
	}

	@Override
	public String getId() {
		return getFactory().getId();
	}

	@Override
	public String getIssuer() {
		return getFactory().getIssuer();
	}

	@Override
	public IMessageBundle getMessageBundle() {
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
	public ICardCertificateInfo lookupCardCertificateInfo(String id) {
		return getFactory().lookupCardCertificateInfo(id);
	}

	@Override
	public CardFileSelector lookupFileSelector(String id) {
		return getFactory().lookupFileSelector(id);
	}

	@Override
	public IPinInfo lookupPinInfo(String id) {
		return getFactory().lookupPinInfo(id);
	}

	@Override
	public IPrivateKeyInfo lookupPrivateKeyInfo(String id) {
		return getFactory().lookupPrivateKeyInfo(id);
	}

	@Override
	public String lookupProperty(String key) {
		return getFactory().lookupProperty(key);
	}

	@Override
	public <T extends ICardApplication> boolean supportsCardHolderCertificate(
			Class<T> application, ICardHolderCertificate cardHolderCertificate) {
		// The result is true only when the factory found for the application class is a
		// CardApplicationFactoryAdapter and that adapter confirms the certificate. A null factory
		// or any other factory type gives false.
		ICardApplicationFactory factory = getFactory()
				.lookupCardApplicationFactory(application);
		if (factory instanceof CardApplicationFactoryAdapter) {
			if (((CardApplicationFactoryAdapter) factory)
					.supportsCardHolderCertificate(this, cardHolderCertificate)) {
				return true;
			}
		}
		return false;
	}

}
