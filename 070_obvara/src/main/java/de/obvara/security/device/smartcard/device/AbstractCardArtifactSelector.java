/*
 * Connects to the card of a SmartcardDevice and reads a list of artifacts from it as a future
 * task. compute starts tryConnect, which posts notices on the device and opens a transacted
 * connection. The connection callback then runs onConnected or onConnectionFailed, and these, not
 * compute, deliver the outcome through setResult or setException. onConnected checks the optional
 * card serial number, passes the open connection to the subclass hook selectCardArtificats, and
 * then closes the connection.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.IConnectionCallback;
import de.obvara.security.smartcard.model.CardNotSupported;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.tools.concurrent.AbstractFutureTask;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgsConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract public class AbstractCardArtifactSelector<A> extends
		AbstractFutureTask<List<A>> {
	protected static final Logger Log = PACKAGE.Log;

	protected static final MessageBundle Msg = PACKAGE.Messages;

	private static final String ARG_CARD_APPLICATION_TYPE = "cardApplicationType";

	private static final String ARG_CARD_SERIAL_NUMBER = "cardSerialNumber";

	private final SmartcardDevice device;

	/**
	 * Application type that subclasses pass to createCardApplication; it stays null unless
	 * configured or set, and subclasses may override the getter to fix it.
	 */
	private Class<? extends ICardApplication> cardApplicationType;

	/**
	 * Expected serial number; when it is null or empty, checkCardSerialNumber skips the check.
	 */
	private String cardSerialNumber;

	public AbstractCardArtifactSelector(SmartcardDevice device) {
		super();
		this.device = device;
	}

	@Override
	protected List<A> compute() throws Exception {
		tryConnect();
		return null;
	}

	protected boolean checkCardSerialNumber(ICardConnection connection)
			throws CardApplicationException {
		// if no cardSerialNumber is defined, we assume it is correct
		if (StringTools.isEmpty(getCardSerialNumber())) {
			return true;
		}
		// The product and state application are read only when a serial number is set; a
		// CardException here becomes CardApplicationNotSupported, which onConnected turns into a
		// notice and an empty result.
		ICardProduct cardProduct;
		try {
			cardProduct = CardProductTools.getCardProduct(connection);
		} catch (CardException e) {
			throw new CardApplicationNotSupported(ICardStateApplication.class);
		}
		ICardStateApplication cardStateApplication = (ICardStateApplication) cardProduct
				.createCardApplication(connection, ICardStateApplication.class);
		boolean matches = cardStateApplication
				.matchSerialNumber(cardSerialNumber);
		if (!matches) {
			Log.log(Level.FINE, "expected card serial number '"
					+ cardSerialNumber + "', but found number '"
					+ cardStateApplication.getSerialNumber() + "'");
		}
		return matches;
	}

	/**
	 * The application class is loaded by name only when the argument is non-empty, so a missing
	 * argument keeps the current type; a load failure is logged and rethrown. The serial number
	 * defaults to the current value and, unlike setCardSerialNumber, is stored without trimming.
	 */
	public void configure(IArgs args) throws ArgsConfigurationException {
		String cardApplicationTypeName = ArgTools.getString(args,
				ARG_CARD_APPLICATION_TYPE, null);
		if (!StringTools.isEmpty(cardApplicationTypeName)) {
			try {
				cardApplicationType = (Class<? extends ICardApplication>) ClassTools
						.createClass(cardApplicationTypeName,
								ICardApplication.class, null);
			} catch (ObjectCreationException e) {
				Log.log(Level.SEVERE, "can't load ICardApplication "
						+ cardApplicationTypeName);
				throw new ArgsConfigurationException(
						e.getLocalizedMessage(), e);
			}
		}
		cardSerialNumber = ArgTools.getString(args, ARG_CARD_SERIAL_NUMBER,
				cardSerialNumber);
	}

	public Class<? extends ICardApplication> getCardApplicationType() {
		return cardApplicationType;
	}

	public String getCardSerialNumber() {
		return cardSerialNumber;
	}

	protected SmartcardDevice getDevice() {
		return device;
	}

	/**
	 * Notices are cleared before the cancellation check. The early return still passes through
	 * finally, so the connection is closed with 0 on every path. A serial mismatch or an
	 * unsupported application ends in an empty list plus a level 10 notice; any other failure adds
	 * a level 30 notice, is logged and becomes the task's exception.
	 */
	protected void onConnected(ICardConnection connection) {
		if (Log.isLoggable(Level.FINEST)) {
			Log.finest("" + this + " connected");
		}
		try {
			// update state
			getDevice().getNotices().clear();
			// update since callback is asynch
			if (isCancelled()) {
				return;
			}
			// check for card serial number
			if (!checkCardSerialNumber(connection)) {
				String baseMessage = Msg
						.getString("CommonPrincipalSelector.CardSerialNumberMismatch");
				getDevice().getNotices().add(
						new Notice(10, baseMessage, null));
				setResult(Collections.<A> emptyList());
			} else {
				setResult(selectCardArtificats(connection));
			}
		} catch (CardApplicationNotSupported e) {
			getDevice().getNotices().add(
					new Notice(10, Msg
							.getString("CommonPrincipalSelector.CardApplicationNotSupported"), e));
			setResult(Collections.<A> emptyList());
		} catch (Exception e) {
			String baseMessage = Msg
					.getString("CommonPrincipalSelector.ErrorReadingPrincipals");
			getDevice().getNotices()
					.add(
							new Notice(30, baseMessage,
									e));
			Log.log(Level.WARNING, "error reading artifacts", e);
			setException(e);
		} finally {
			connection.close(0);
		}
	}

	protected abstract List<A> selectCardArtificats(ICardConnection connection)
			throws CardApplicationException;

	/**
	 * On cancellation the device notices are left unchanged. A CardNotSupported exception supplies
	 * its own message as the notice text; other failures use the bundle's generic read error.
	 */
	protected void onConnectionFailed(CardException e) {
		// update since callback is asynch
		if (isCancelled()) {
			return;
		}
		String baseMessage;
		if (e instanceof CardNotSupported) {
			baseMessage = e.getMessage();
		} else {
			baseMessage = Msg
					.getString("CommonPrincipalSelector.ErrorReadingPrincipals");
		}
		// update state
		getDevice().getNotices().clear();
		getDevice().getNotices().add(
				new Notice(30, baseMessage, e));
		if (Log.isLoggable(Level.FINE)) {
			Log.log(Level.FINE, "" + this + " connection to " + getDevice()
					+ " failed", e);
		}
		setException(e);
	}

	public void setCardApplicationType(
			Class<? extends ICardApplication> cardApplicationType) {
		this.cardApplicationType = cardApplicationType;
	}

	/**
	 * Empty input is stored as null and other input is trimmed, so " 1234 " becomes "1234".
	 */
	public void setCardSerialNumber(String cardSerialNumber) {
		if (StringTools.isEmpty(cardSerialNumber)) {
			this.cardSerialNumber = null;
		} else {
			this.cardSerialNumber = cardSerialNumber.trim();
		}
	}

	/**
	 * Returns null without connecting when the device has no card or the card state is invalid. It
	 * also returns null when setup throws, after wrapping the exception in a CardException for
	 * onConnectionFailed.
	 */
	protected Future<ICardConnection> tryConnect() {
		try {
			final ICard card = getDevice().getCard();
			if (card == null) {
				// no card to connect
				return null;
			} else if (card.getState().isInvalid()) {
				// card state is invalid, do not connect
				return null;
			}
			if (Log.isLoggable(Level.FINE)) {
				Log.fine("" + this + " " + getDevice() + " connect");
			}
			getDevice().getNotices().clear();
			getDevice().getNotices().add(
					new Notice(10, Msg
							.getString("CommonPrincipalSelector.StateConnect"), null));
			return CardTools.connectTransacted(card,
					new IConnectionCallback() {
						public void connected(ICardConnection connection) {
							if (Log.isLoggable(Level.FINE)) {
								Log.fine("" + this + " " + card + " connected");
							}
							try {
								onConnected(connection);
							} catch (RuntimeException e) {
								Log.log(Level.WARNING, "" + this
										+ " connect callback unexpected exception", e);
								connection
										.close(1);
								throw e;
							}
						}

						public void connectionFailed(
								CardException currentCardException) {
							if (Log.isLoggable(Level.FINE)) {
								Log.fine("" + this + " " + card
										+ " connect failed");
							}
							onConnectionFailed(currentCardException);
						}
					});
		} catch (Exception e) {
			onConnectionFailed(new CardException("unexpected exception", e));
			return null;
		}
	}
}
