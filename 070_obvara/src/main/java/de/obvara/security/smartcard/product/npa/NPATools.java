/*
 * Opens a PACE secure channel on an NPA card connection and keeps the state needed to reuse it and
 * tear it down. openPaceChannel compares the requested PIN reference and chatId with the pair
 * stored on the card. It returns early when a channel already answers with that same pair;
 * otherwise basicOpenPaceChannel checks terminal support and then establishes the channel,
 * retrying once on a plain card error. After success, an optional helper connection is stored on
 * the terminal, and a terminal finalizer later abolishes the channel through it. Parsed PKCS#15
 * data is cached as a card attribute by getPkcs15 and initPkcs15.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.card.IConnectionCallback;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;
import de.obvara.security.smartcard.cardterminal.IPaceApplication;
import de.obvara.security.smartcard.cardterminal.PaceCancelException;
import de.obvara.security.smartcard.cardterminal.PaceNoCardException;
import de.obvara.security.smartcard.cardterminal.PaceNotAvailableException;
import de.obvara.security.smartcard.cardterminal.PaceTimeoutException;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reporter.Reporter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Some common helper methods to handle NPA cards.
 */
public class NPATools {

	/*
	 * System property to enable the PACE helper connection.
	 */
	public static final String PROP_PACEHELPERCONNECTION = "de.obvara.security.smartcard.product.npa.PaceHelperConnection"; //$NON-NLS-1$

	/**
	 * Package-wide logger and message bundle, shared with the other classes of this package
	 * through PACKAGE.
	 */
	private static final Logger Log = PACKAGE.Log;

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Identifies an established channel by the PIN reference and chatId it was opened with.
	 * Equality compares both ints, which is how openPaceChannel decides whether an existing
	 * channel can be reused.
	 */
	private static class PaceChannelAttributes {

		private final int pinId;
		private final int chatId;

		public PaceChannelAttributes(int pinId, int chatId) {
			super();
			this.pinId = pinId;
			this.chatId = chatId;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			PaceChannelAttributes other = (PaceChannelAttributes) obj;
			if (chatId != other.chatId)
				return false;
			if (pinId != other.pinId)
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			// Example: chatId 1 and pinId 3 give 31*1+1 = 32, then 31*32+3 = 995.
			final int prime = 31;
			int result = 1;
			result = prime * result + chatId;
			result = prime * result + pinId;
			return result;
		}

	}

	/**
	 * Internal checked signal carrying the CardException of a failed attempt; basicOpenPaceChannel
	 * casts the cause back to CardException, so only CardException causes may be passed in.
	 */
	private static class RetrySignal extends Exception {

		public RetrySignal(CardException cause) {
			super(cause);
		}

	}

	/**
	 * Attribute keys: ATTR_PKCS15 and ATTR_PACE_CHANNELATTRIBUTES are stored on the card,
	 * ATTR_PACE_HELPERCONNECTION on the card terminal.
	 */
	private static final Attribute ATTR_PKCS15 = new Attribute("pkcs15"); //$NON-NLS-1$

	private static final Attribute ATTR_PACE_HELPERCONNECTION = new Attribute("pace_helperConnection"); //$NON-NLS-1$

	private static final Attribute ATTR_PACE_CHANNELATTRIBUTES = new Attribute(
			"pace_channelAttributes"); //$NON-NLS-1$

	/**
	 * Open/Reuse a PACE secure channel over a chained or contactless connection.
	 * 
	 * @param connection
	 *            A chained or contactless connection to be used.
	 * @param pinInfo
	 *            An {@link IPinInfo} describing the pin to access (CAN, PIN, PUK)
	 * @param chatId
	 *            The chatId controlling access rights during the pace session.
	 * @throws CardException
	 */
	public static void openPaceChannel(ICardConnection connection,
			IPinInfo pinInfo, int chatId) throws CardException,
			CardApplicationException {
		ICard card = connection.getCard();
		PaceChannelAttributes requestedPaceChannelAttributes = new PaceChannelAttributes(
				pinInfo.getReference(), chatId);

		/*
		 * We reuse the secure PACE channel if
		 * 
		 * 1: it is established 2: chatId and reference to pin is the same
		 */
		PaceChannelAttributes currentPaceChannelAttributes = (NPATools.PaceChannelAttributes) card
				.getAttribute(ATTR_PACE_CHANNELATTRIBUTES);
		// The stored attributes are null before the first channel is opened, and equals then
		// returns false, so a new channel is established.
		if (isPaceEstablished(connection)
				&& requestedPaceChannelAttributes
						.equals(currentPaceChannelAttributes)) {
			return;
		}

		// The pair is recorded only after the open returns normally, so a failed attempt leaves
		// the previously stored pair in place.
		basicOpenPaceChannel(connection, pinInfo, chatId);
		card.setAttribute(ATTR_PACE_CHANNELATTRIBUTES,
				requestedPaceChannelAttributes);
	}

	private static void basicOpenPaceChannel(ICardConnection connection,
			IPinInfo pinInfo, int chatId) throws CardException,
			CardApplicationException {

		// Null means the terminal product could not create a PACE application; it is treated the
		// same as a terminal without PACE support.
		IPaceApplication paceApplication = getPaceApplication(connection);
		if (paceApplication == null || !paceApplication.supportsPace()) {
			throw new PaceNotAvailableException();
		}

		if (!paceApplication.supportsEid()) {
			throw new PaceNotAvailableException();
		}

		String name = connection.getCardTerminal().getName();
		// The activity is ended in the finally block whether the first attempt, the retry or
		// neither succeeds.
		Reporter.get().reportActivityStart(
				Msg.getString("NPATools.pacePinEntry", name, pinInfo.getLabel()), 3);//$NON-NLS-1$
		try {
			establishPaceChannel(connection, paceApplication, pinInfo, chatId);
			return;
		} catch (RetrySignal e) {
			try {
				// retry once after a card error
				establishPaceChannel(connection, paceApplication, pinInfo,
						chatId);
				return;
			} catch (RetrySignal e1) {
				throw (CardException) e1.getCause();
			}
		} finally {
			Reporter.get().reportActivityEnd();
		}
	}

	/**
	 * Translates failures into four groups: cancel, timeout and no-card become KnownReason;
	 * CardApplicationException passes unchanged; any other CardException becomes RetrySignal;
	 * anything else is wrapped in a new CardException.
	 */
	private static void establishPaceChannel(ICardConnection connection,
			IPaceApplication application, final IPinInfo pinInfo, int chatId)
			throws CardApplicationException, RetrySignal, CardException {
		try {
			application.establishPaceChannel(pinInfo.getReference(), chatId);
			if (isPaceHelperConnectionActive()) {
				installHelperConnection(connection.getCard());
			}
			// abolish the PACE channel when the terminal releases its
			// secondary resources
			final ICardTerminal cardTerminal = connection.getCardTerminal();
			// A new finalizer is added on every successful establishment, tied to the terminal's
			// release of its secondary resources.
			cardTerminal.addSecondaryResourceFinalizer(new Runnable() {
				@Override
				public void run() {
					abolishPaceChannel(cardTerminal);
				}
			});
		} catch (PaceCancelException e) {
			throw new KnownReason(e.getLocalizedMessage(), e);
		} catch (PaceTimeoutException e) {
			throw new KnownReason(e.getLocalizedMessage(), e);
		} catch (PaceNoCardException e) {
			throw new KnownReason(e.getLocalizedMessage(), e);
		} catch (CardApplicationException e) {
			throw e;
		} catch (CardException e) {
			throw new RetrySignal(e);
		} catch (Exception e) {
			throw new CardException(e.getMessage(), e);
		}
	}

	/**
	 * Works only through the helper connection stored on the terminal; without one, or with one
	 * that is no longer valid, nothing is sent. The finally block clears the attribute and closes
	 * the helper even when abolishing fails, and that failure is only logged.
	 */
	protected static void abolishPaceChannel(final ICardTerminal cardTerminal) {
		ICardConnection helperConnection = (ICardConnection) cardTerminal
				.getAttribute(ATTR_PACE_HELPERCONNECTION);
		if (helperConnection == null) {
			return;
		}
		if (!helperConnection.isValid()) {
			// card was disconnected, removed or something else happened earlier
			return;
		}
		IPaceApplication pace = getPaceApplication(helperConnection);
		try {
			pace.abolishPaceChannel();
		} catch (Exception e) {
			Log.log(Level.WARNING, "Could not close the PACE channel.", e); //$NON-NLS-1$
		} finally {
			cardTerminal.setAttribute(ATTR_PACE_HELPERCONNECTION, null);
			helperConnection.close(0);
		}
	}

	protected static IPaceApplication getPaceApplication(
			ICardConnection connection) {
		ICardTerminalProduct product = CardTerminalTools
				.getCardTerminalProduct(connection);
		try {
			return product.createCardTerminalApplication(
					connection, IPaceApplication.class);
		} catch (CardException e) {
			return null;
		}
	}

	/**
	 * Builds and caches the PKCS#15 info on first use; the second lookup returns whatever
	 * initPkcs15 stored on the card.
	 */
	public static Pkcs15CardInfo getPkcs15(ICardProduct cardProduct,
			ICardConnection connection) throws CardApplicationException {
		Pkcs15CardInfo pkcs15CardInfo = lookupPkcs15(connection);
		if (pkcs15CardInfo == null) {
			initPkcs15(cardProduct, connection);
		}
		return lookupPkcs15(connection);
	}

	/**
	 * Always creates a fresh instance and overwrites any cached one; it is stored only after
	 * initialize completes without an exception.
	 */
	public static void initPkcs15(ICardProduct cardProduct,
			ICardConnection connection) throws CardApplicationException {
		Pkcs15CardInfo pkcs15CardInfo = new Pkcs15CardInfo();
		pkcs15CardInfo
				.setPKCS15AID(cardProduct.lookupFileSelector("AID_CIAESIGN")); //$NON-NLS-1$
		pkcs15CardInfo
				.setApplicationAID(cardProduct.lookupFileSelector("AID_ESIGN")); //$NON-NLS-1$
		pkcs15CardInfo.initialize(cardProduct, connection);
		connection.getCard().setAttribute(ATTR_PKCS15, pkcs15CardInfo);
	}

	/**
	 * Replaces the terminal's helper connection. A still-valid previous helper is closed on a
	 * separate thread, because closing may block. A shared connection is then opened. The
	 * attribute is set only in the success callback, and a failure is only logged.
	 */
	protected static void installHelperConnection(final ICard card) {
		Log.log(Level.INFO, "installing PACE helper connection..."); //$NON-NLS-1$
		final ICardConnection helperConnection = (ICardConnection) card
				.getCardTerminal().getAttribute(ATTR_PACE_HELPERCONNECTION);
		if (helperConnection != null && helperConnection.isValid()) {
			// close in a different thread as this might block - we do not care
			// if it is still open (disconnected)
			new Thread(new Runnable() {
				@Override
				public void run() {
					helperConnection.close(0);
				}
			}, "NPATools close helper connection").start(); //$NON-NLS-1$
		}
		CardTools.connectShared(card, new IConnectionCallback() {
			@Override
			public void connected(ICardConnection connection) {
				card.getCardTerminal().setAttribute(ATTR_PACE_HELPERCONNECTION,
						connection);
				Log.log(Level.INFO, "installing PACE helper connection success"); //$NON-NLS-1$
			}

			@Override
			public void connectionFailed(CardException e) {
				Log.log(Level.WARNING,
						"installing PACE helper connection failed (" //$NON-NLS-1$
								+ e.getMessage() + ")"); //$NON-NLS-1$
			}
		});
	}

	/**
	 * Treats a successful read of EF_CardSecurity as the sign of an open channel; any exception,
	 * including a missing card product or application, yields false.
	 */
	private static boolean isPaceEstablished(ICardConnection cardConnection) {
		try {
			ICardProduct cardProduct = CardProductTools
					.getCardProduct(cardConnection);
			IFileSystemApplication fs = cardProduct
					.createCardApplication(cardConnection,
							IFileSystemApplication.class);
			fs.readBinary(cardProduct
					.lookupFileSelector("EF_CardSecurity")); //$NON-NLS-1$
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Off unless the property parses as true (case-insensitive); missing or other values give
	 * false.
	 */
	public static boolean isPaceHelperConnectionActive() {
		return Boolean.parseBoolean(System.getProperty(
				PROP_PACEHELPERCONNECTION, Boolean.FALSE.toString()));
	}

	/**
	 * Returns null until initPkcs15 has stored an instance on this connection's card.
	 */
	protected static Pkcs15CardInfo lookupPkcs15(ICardConnection connection) {
		ICard card = connection.getCard();
		return (Pkcs15CardInfo) card.getAttribute(ATTR_PKCS15);
	}
}
