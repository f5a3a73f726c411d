/*
 * Sets up a PACE channel between a card terminal and the card, keeps the card's PKCS#15
 * information, and can keep a second shared "helper" connection open for the terminal. The PIN
 * reference and CHAT id of the last channel that was set up are stored as a card attribute. A
 * later request with the same pair is skipped while a probe read of EF.CardSecurity still
 * succeeds. PKCS#15 data is built on first request and kept as a card attribute. The helper
 * connection is a terminal attribute, created after each successful channel setup and torn down by
 * a finalizer registered with the terminal.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;
import de.obvara.security.smartcard.cardterminal.IPaceApplication;
import de.obvara.security.smartcard.cardterminal.PaceApplication;
import de.obvara.security.smartcard.cardterminal.PaceInputDataException;
import de.obvara.security.smartcard.cardterminal.PaceProtocolException;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationCardUnavailable;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.CharacterTools;
import de.obvara.tr3110.asn1.SecurityInfos;
import de.obvara.tr3110.common.CommonTools;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NPATools {

	/**
	 * Key for a PACE channel made of PIN reference and CHAT id; equals and hashCode use both
	 * fields, so two requests match only when both values agree.
	 */
	private static class PaceChannelAttributes {

		private final int pinId;
		private final int chatId;

		public PaceChannelAttributes(int pinId, int chatId) {
			this.pinId = pinId;
			this.chatId = chatId;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			PaceChannelAttributes other = (PaceChannelAttributes) obj;
			if (chatId != other.chatId) {
				return false;
			}
			if (pinId != other.pinId) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			// Combines the fields with multiplier 31: for chatId 1 and pinId 3 the result is
			// 31*1+1 = 32, then 31*32+3 = 995.
			final int prime = 31;
			int result = 1;
			result = prime * result + chatId;
			result = prime * result + pinId;
			return result;
		}

	}

	private static class RetrySignal extends Exception {
		public RetrySignal(PaceProtocolException e) {
			super(e);
		}
	}

	private static final Logger Log = PACKAGE.Log;

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Name of the system property read by isPaceHelperConnectionActive; the helper connection is
	 * installed only when its value is "true" in any case.
	 */
	final public static String PROP_PACEHELPERCONNECTION = "de.obvara.security.smartcard.product.npa.PaceHelperConnection"; //$NON-NLS-1$

	/**
	 * Card attribute key under which initPkcs15 stores the Pkcs15CardInfo that lookupPkcs15
	 * returns.
	 */
	private static final Attribute ATTR_PKCS15 = new Attribute("pkcs15");

	/**
	 * Terminal attribute key holding the helper ICardConnection; it is set when connectShared
	 * finishes and cleared in destroyHelperConnection.
	 */
	private static final Attribute ATTR_PACE_HELPERCONNECTION = new Attribute("pace_helperConnection");

	/**
	 * Card attribute key holding the PaceChannelAttributes of the last successfully established
	 * channel.
	 */
	private static final Attribute ATTR_PACE_CHANNELATTRIBUTES = new Attribute("pace_channelAttributes");

	/**
	 * Opens an extra shared connection to the card and keeps it on the terminal, but only when the
	 * system property is enabled.
	 */
	protected static void createHelperConnection(final ICard card) {
		if (!isPaceHelperConnectionActive()) {
			return;
		}
		Log.log(Level.INFO, "installing PACE helper connection..."); //$NON-NLS-1$
		ICardConnection helperConnection = (ICardConnection) card.getCardTerminal().getAttribute(
				ATTR_PACE_HELPERCONNECTION);
		// An existing valid helper connection is kept, so repeated channel setups do not open
		// further connections.
		if (helperConnection != null && helperConnection.isValid()) {
			return;
		}
		// The result arrives through the callback: only on success is the connection stored on the
		// terminal, and a failure just logs a warning.
		CardTools.connectShared(card, new ITaskCallback<ICardConnection>() {

			@Override
			public void failed(TaskFailed failedTask) {
				Log.log(Level.WARNING, "installing PACE helper connection failed (" + failedTask.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			@Override
			public void finished(ICardConnection connection) {
				card.getCardTerminal().setAttribute(ATTR_PACE_HELPERCONNECTION, connection);
				Log.log(Level.INFO, "installing PACE helper connection success"); //$NON-NLS-1$
			}
		});
		final ICardTerminal cardTerminal = card.getCardTerminal();
		// The teardown is registered right after the connect request, without waiting for its
		// outcome; if no helper connection was stored, destroyHelperConnection returns at its null
		// check.
		cardTerminal.addSecondaryResourceFinalizer(new Runnable() {

			@Override
			public void run() {
				destroyHelperConnection(cardTerminal);
			}
		});
	}

	/**
	 * Closes the PACE channel on the helper connection and then the connection itself; returns at
	 * once if there is no valid helper connection or no PACE application for it.
	 */
	protected static void destroyHelperConnection(ICardTerminal terminal) {
		ICardConnection helperConnection = (ICardConnection) terminal.getAttribute(ATTR_PACE_HELPERCONNECTION);
		if (helperConnection == null) {
			return;
		}
		if (!helperConnection.isValid()) {
			return;
		}
		IPaceApplication paceApplication = getPaceApplication(helperConnection);
		if (paceApplication == null) {
			return;
		}
		try {
			Log.log(Level.FINE, "close PACE helper channel"); //$NON-NLS-1$
			if (paceApplication.supportsDestroy()) {
				paceApplication.destroyPaceChannel();
			} else {
				/*
				 * Reset the channel by creating a PACE channel without a
				 * secret and trigger an IllegalStateException on success
				 */
				paceApplication.establishPaceChannel(0, null, PaceApplication.getCHAT(0), null);
				// expected to fail
				throw new IllegalStateException("Random PACE channel created");
			}
		} catch (PaceInputDataException e) {
			// expected to fail
		} catch (Exception e) {
			// Any other failure, including the IllegalStateException from an unexpected successful
			// reset, is only logged so that the connection still gets closed below.
			Log.log(Level.WARNING, "Could not close the PACE channel" + " (" + e.getMessage() + ")");
		} finally {
			// The attribute is cleared before closing, so even when close fails the terminal no
			// longer holds this connection and a later createHelperConnection opens a new one.
			terminal.setAttribute(ATTR_PACE_HELPERCONNECTION, null);
			try {
				Log.log(Level.FINE, "close PACE helper connection"); //$NON-NLS-1$
				helperConnection.close(0);
				Log.log(Level.FINE, "closed PACE helper connection"); //$NON-NLS-1$
			} catch (CardException ce) {
				// ignore exception on close of helper connection
			}
		}
	}

	/**
	 * Overload whose activity name is a localized message built from the terminal name and the PIN
	 * label.
	 */
	public static void establishPaceChannel(ICardConnection connection, IPinInfo pinInfo, char[] pin, int chatId)
			throws CardApplicationException {
		String cardTerminalName = connection.getCardTerminal().getName();
		establishPaceChannel(
				connection,
				pinInfo,
				pin,
				chatId,
				Msg.getString("NPATools.pacePinEntry", new Object[] { cardTerminalName, pinInfo.getLabel() })); //$NON-NLS-1$
	}

	/**
	 * Sets up a PACE channel for the PIN reference of pinInfo and the given CHAT id. pin may be
	 * null, in which case no secret bytes are passed to the PACE application.
	 */
	public static void establishPaceChannel(ICardConnection connection, IPinInfo pinInfo, char[] pin, int chatId,
			String activityName) throws CardApplicationException {
		ICard card = connection.getCard();
		PaceChannelAttributes requestAttrs = new PaceChannelAttributes(pinInfo.getReference(), chatId);
		PaceChannelAttributes currentAttrs = (PaceChannelAttributes) card.getAttribute(ATTR_PACE_CHANNELATTRIBUTES);
		// The probe runs first and may throw CardApplicationCardReset or
		// CardApplicationCardUnavailable; if the probe fails, a new channel is set up even when
		// the stored attributes match.
		if (isPaceEstablished(connection) && requestAttrs.equals(currentAttrs)) {
			// channel with the requested attributes is already established
			return;
		}
		IPaceApplication paceApplication = getPaceApplication(connection);
		// Null here means the terminal product could not create a PACE application for this
		// connection.
		if (paceApplication == null || !paceApplication.supportsPace()) {
			throw new CardApplicationNotSupported(IPaceApplication.class);
		}
		// The activity started here is always ended in the finally block, also on failure.
		Reporter.get().reportActivityStart(activityName, 3);
		byte[] chat = null;
		if (pin != null) {
			// chat holds the PIN converted to bytes; staticChat stays null for every call.
			chat = CharacterTools.toByteArray(pin);
		}
		byte[] staticChat = null;
		byte[] privilegedChat = PaceApplication.getCHAT(chatId);
		try {
			try {
				// An existing channel is destroyed first when the terminal supports it; a
				// PaceProtocolException from either step leads to exactly one more establish
				// attempt.
				if (paceApplication.supportsDestroy()) {
					paceApplication.destroyPaceChannel();
				}
				paceApplication.establishPaceChannel(pinInfo.getReference(), chat, privilegedChat, staticChat);
			} catch (PaceProtocolException e) {
				// retry once
				paceApplication.establishPaceChannel(pinInfo.getReference(), chat, privilegedChat, staticChat);
			}
		} catch (Exception e) {
			// Every failure, including one from the retry, is converted into a
			// CardApplicationException.
			throw CardApplicationException.create(e);
		} finally {
			Reporter.get().reportActivityEnd();
		}
		// The helper connection and the recorded attributes are set only after a successful setup,
		// so a failed attempt leaves the previous record on the card.
		createHelperConnection(connection.getCard());
		card.setAttribute(ATTR_PACE_CHANNELATTRIBUTES, requestAttrs);
	}

	/**
	 * Returns null instead of throwing when the terminal product cannot create a PACE application
	 * for this connection.
	 */
	protected static IPaceApplication getPaceApplication(ICardConnection connection) {
		ICardTerminalProduct cardTerminalProduct = CardTerminalTools.getCardTerminalProduct(connection);
		try {
			return cardTerminalProduct.createCardTerminalApplication(connection, IPaceApplication.class);
		} catch (CardApplicationException e) {
			return null;
		}
	}

	/**
	 * Builds the PKCS#15 info on the first request and returns the cached card attribute
	 * afterwards.
	 */
	public static Pkcs15CardInfo getPkcs15(ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		Pkcs15CardInfo pkcs15 = lookupPkcs15(connection);
		if (pkcs15 == null) {
			initPkcs15(cardProduct, connection);
		}
		return lookupPkcs15(connection);
	}

	/**
	 * Reads the PKCS#15 structure of the eSign application and stores it on the card, replacing
	 * any earlier info.
	 */
	public static void initPkcs15(ICardProduct cardProduct, ICardConnection connection) throws CardApplicationException {
		Pkcs15CardInfo info = new Pkcs15CardInfo();
		info.setPKCS15AID(cardProduct.lookupFileSelector("AID_CIAESIGN")); //$NON-NLS-1$
		info.setApplicationAID(cardProduct.lookupFileSelector("AID_ESIGN")); //$NON-NLS-1$
		info.initialize(cardProduct, connection);

		// adjust pin length
		Pkcs15CardHolderCertificateInfo[] hcis = info.getCardHolderCertificateInfosQes();
		// QES certificates are preferred; if there are none, the plain signature certificates are
		// used instead.
		if (hcis == null || hcis.length == 0) {
			hcis = info.getCardHolderCertificateInfosSignature();
		}
		// Only the first certificate's PIN codec gets the minimum and maximum length from the
		// product's PIN.QSIG definition, and the cast requires that codec to be a CommonPinCodec.
		if (hcis.length >= 1) {
			Pkcs15CardHolderCertificateInfo hci = hcis[0];
			IPinInfo pci = cardProduct.lookupPinInfo("PIN.QSIG"); //$NON-NLS-1$
			((CommonPinCodec) hci.getPinInfo().getPinCodec()).setMinCharacters(pci.getPinCodec().getMinCharacters());
			((CommonPinCodec) hci.getPinInfo().getPinCodec()).setMaxCharacters(pci.getPinCodec().getMaxCharacters());
		}

		connection.getCard().setAttribute(ATTR_PKCS15, info);
	}

	/**
	 * Treats a successful read of EF.CardSecurity through the file-system application as proof of
	 * a working channel.
	 */
	protected static boolean isPaceEstablished(ICardConnection connection) throws CardApplicationException {
		try {
			ICardProduct cardProduct = CardProductTools.getCardProduct(connection);
			// probe the channel by reading EF.CardSecurity
			cardProduct.createCardApplication(connection, IFileSystemApplication.class).readBinary(
					cardProduct.lookupFileSelector("EF.CardSecurity")); //$NON-NLS-1$
			return true;
		} catch (CardApplicationCardReset e) {
			throw e;
		} catch (CardApplicationCardUnavailable e) {
			throw e;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isPaceHelperConnectionActive() {
		// Defaults to false when the property is absent; Boolean.parseBoolean yields true only for
		// "true", ignoring case.
		return Boolean.parseBoolean(System.getProperty(PROP_PACEHELPERCONNECTION, Boolean.FALSE.toString()));
	}

	/**
	 * Returns null until initPkcs15 has run for this card.
	 */
	protected static Pkcs15CardInfo lookupPkcs15(ICardConnection connection) {
		return (Pkcs15CardInfo) connection.getCard().getAttribute(ATTR_PKCS15);
	}

	/**
	 * Makes <code>infos</code> available as a shared information on
	 * <code>card</code>.
	 * 
	 * @param card
	 *            The {@link ICard} for which the
	 *            {@link SecurityInfos} are stored.
	 * @param infos
	 *            The {@link SecurityInfos} to provide.
	 */
	public static void setSecurityInfos(ICard card, SecurityInfos infos) {
		card.setAttribute(CommonTools.ATTR_SECURITY_INFOS, infos);
	}

}
