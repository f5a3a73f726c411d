/*
 * Runs an asynchronous task that connects to the card in a SmartcardDevice, identifies its card
 * product, checks the card's serial number against an optional expected one, and lets a subclass
 * read artifacts of type A from the card. compute only starts tryConnect; the task's outcome
 * arrives later through setResult or setException, called from the connection callbacks. Progress
 * is shown on the device as notices that are added and then removed. A card reset, whether
 * reported by the connect attempt or by the card application, starts a new connection. Every
 * connection that is obtained is closed after use.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardReset;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardApplicationCardNotSupported;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationCardUnavailable;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.AbstractFutureTask;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskExecutionException;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An abstract artifact selector task working on a smartcard device.
 * 
 */

public abstract class AbstractCardArtifactSelector<A> extends
		AbstractFutureTask<A> implements IElementConfigurable {

	static protected final MessageBundle Msg = PACKAGE.Messages;
	static protected final Logger Log = PACKAGE.Log;

	/**
	 * The name of card context attribute to hold the locked cards serial
	 * number.
	 */
	static public final String ATR_CARDSERIALNUMBER = "cardSerialNumber";

	/**
	 * Key in the task's own configuration element that names the ICardApplication class.
	 */
	private static final String CFG_CARD_APPLICATION_TYPE = "cardApplicationType";

	/**
	 * Path inside the device configuration, not the task's element, that is read for the expected
	 * serial number.
	 */
	private static final String CFG_CARD_SERIAL_NUMBER = "cardFilterProperties.serialNumber";

	private final SmartcardDevice device;

	private Class<? extends ICardApplication> cardApplicationType;

	/**
	 * Expected card serial number; when it is null or empty, checkCardSerialNumber accepts any
	 * card.
	 */
	private String cardSerialNumber;

	/**
	 * The progress notices are shared static instances, so removeNotice removes the same object
	 * that addNotice put on the device.
	 */
	private static final Notice NOTICE_CONNECT = new Notice(
			10, Msg.getString("AbstractCardArtifactSelector.StateConnect"), null, false); //$NON-NLS-1$

	private static final Notice NOTICE_READ = new Notice(
			10, Msg.getString("AbstractCardArtifactSelector.StateRead"), null, false); //$NON-NLS-1$

	private static final Notice NOTICE_CARD_IDENTIFIED = new Notice(
			10, Msg.getString("AbstractCardArtifactSelector.StateCardIdentified"), null, false); //$NON-NLS-1$

	public AbstractCardArtifactSelector(SmartcardDevice device) {
		super();
		this.device = device;
	}

	/**
	 * Creates an ICardStateApplication from the card product to read the serial number. The number
	 * is stored on the device under ATR_CARDSERIALNUMBER before any comparison, so it is recorded
	 * even on a mismatch. Returns true when no serial number is expected; otherwise the comparison
	 * is left to matchSerialNumber.
	 */
	protected boolean checkCardSerialNumber(ICardProduct cardProduct,
			ICardConnection connection) throws Exception {
		ICardStateApplication stateApplication = (ICardStateApplication) cardProduct
				.createCardApplication(connection,
						ICardStateApplication.class);
		String serialNumber = stateApplication.getSerialNumber();
		getDevice().setValue(ATR_CARDSERIALNUMBER, serialNumber);
		if (StringTools.isEmpty(getCardSerialNumber())) {
			return true;
		}
		boolean matchSerialNumber = stateApplication
				.matchSerialNumber(getCardSerialNumber());
		if (!matchSerialNumber) {
			Log.log(Level.FINE, this + " expected card serial number '" //$NON-NLS-1$
					+ cardSerialNumber + "', but found number '" //$NON-NLS-1$
					+ stateApplication.getSerialNumber() + "'"); //$NON-NLS-1$
		}
		return matchSerialNumber;
	}

	@Override
	protected A compute() throws Exception {
		// Returns null at once; the real value is set later by onConnected or onConnectionFailed,
		// or never if the card is unavailable or the task is cancelled.
		tryConnect();
		// do not wait if result not ready
		return null;
	}

	/**
	 * Load configuration parameters from <code>element</code>.
	 * <p>
	 * The configuration parameters are
	 * <ul>
	 * <li><code>cardApplicationType</code> A concrete {@link ICardApplication}
	 * to lock.</li>
	 * </ul>
	 * <p>
	 * 
	 * {@inheritDoc}
	 */
	public void configure(IElement element) throws ConfigurationException {
		// The application type is replaced only when the element has a non-empty value. The serial
		// number falls back to its current value when the path is missing. This field is assigned
		// directly, so unlike setCardSerialNumber the value is not trimmed.
		String applicationType = ElementTools.getString(element,
				CFG_CARD_APPLICATION_TYPE, null);
		if (!StringTools.isEmpty(applicationType)) {
			try {
				cardApplicationType = (Class<? extends ICardApplication>) ClassTools
						.createClass(applicationType, ICardApplication.class,
								null);
			} catch (ObjectCreationException e) {
				Log.log(Level.SEVERE, this
						+ " can't load ICardApplication "
						+ applicationType);
				throw new ConfigurationException(e
						.getLocalizedMessage(), e);
			}
		}
		cardSerialNumber = ElementTools.getPathString(
				getDevice().getConfiguration(), CFG_CARD_SERIAL_NUMBER,
				cardSerialNumber);
	}

	/**
	 * Create and return the "default" card artifacts object as fallback when
	 * the process of retrieving the real card artifacts for the card is
	 * cancelled or fails.
	 * 
	 * @return The default card artifacts object.
	 */
	protected abstract A createCardArtifactDefault();

	/**
	 * @return Returns the cardApplicationType.
	 */
	public Class<? extends ICardApplication> getCardApplicationType() {
		return cardApplicationType;
	}

	/**
	 * @return Returns the cardSerialNumber.
	 */
	public String getCardSerialNumber() {
		return cardSerialNumber;
	}

	protected SmartcardDevice getDevice() {
		return device;
	}

	protected void onConnected(ICardConnection connection) {
		Exception exception = null;
		// Starting from the default means a serial mismatch, an unsupported application, an
		// unavailable card or an application exception still ends in setResult with default
		// artifacts, not in an exception.
		A artifacts = createCardArtifactDefault();
		try {
			try {
				ICardProduct cardProduct = CardProductTools
						.getCardProduct(connection);
				getDevice().addNotice(NOTICE_CARD_IDENTIFIED);
				if (!checkCardSerialNumber(cardProduct, connection)) {
					String message = Msg.getString("AbstractCardArtifactSelector.CardSerialNumberMismatch");
					getDevice().addNotice(new Notice(
							10, message, null, true));
				} else {
					artifacts = selectCardArtifacts(cardProduct, connection);
				}
			} catch (CardApplicationNotSupported e) {
				getDevice().addNotice(new Notice(
						10,
						Msg
								.getString("AbstractCardArtifactSelector.CardApplicationNotSupported"), e, true)); //$NON-NLS-1$
			} catch (CardApplicationCardReset e) {
				// A reset starts a new connection attempt and returns without setting a result;
				// the finally block still closes this connection first.
				tryConnect();
				return;
			} catch (CardApplicationCardUnavailable e) {
				// fall back to the default artifacts
			} catch (CardApplicationException ex) {
				// Application exceptions without a localized message add no notice and quietly
				// yield the default artifacts.
				if (ex.getLocalizedMessage() != null) {
					getDevice().addNotice(new Notice(
							30, ex.getLocalizedMessage(), ex, true));
				}
			} catch (Exception e) {
				String message = Msg.getString("AbstractCardArtifactSelector.ErrorReadingPrincipals");
				getDevice().addNotice(new Notice(
						30, message, e,
						true));
				Log.log(Level.WARNING, this + " error reading artifacts", e); //$NON-NLS-1$
				// Only exceptions outside the card application hierarchy are kept; they become the
				// task's exception instead of a result.
				exception = e;
			}
		} finally {
			// Runs on every path, including the reset retry, so the identified notice is always
			// removed and the connection is always closed; close failures are ignored.
			getDevice().removeNotice(NOTICE_CARD_IDENTIFIED);
			try {
				connection.close(0);
			} catch (CardException ex) {
			}
		}

		if (exception != null) {
			setException(exception);
		} else {
			setResult(artifacts);
		}
	}

	@SuppressWarnings("unchecked")
	protected void onConnectionFailed(TaskFailed failure) {
		// Order matters: an unavailable card sets neither result nor exception, a reset retries
		// the connection, and any other failure adds an error notice and fails the task.
		Throwable cause = failure.getCause();
		if (cause instanceof CardUnavailable) {
			return;
		} else if (cause instanceof CardReset) {
			tryConnect();
			return;
		}
		String message;
		// A cancellation gets its own message; an unsupported card reuses the failure's own
		// message; all other failures get the generic reading error.
		if (failure.isCancellation()) {
			message = Msg.getString("AbstractCardArtifactSelector.ErrorCancel");
		} else if (failure.getCause() instanceof CardApplicationCardNotSupported) {
			message = failure.getMessage();
		} else {
			message = Msg.getString("AbstractCardArtifactSelector.ErrorReadingPrincipals");
		}
		getDevice().addNotice(new Notice(30, message,
				failure, true));
		setException(failure);
	}

	/**
	 * Select card artifacts matching the given card product
	 * 
	 * @param cardProduct
	 *            A card product to select artifacts for
	 * @param connection
	 *            The card connection to use
	 * @return the matching card artifacts
	 * 
	 * @throws CardApplicationException
	 *             If any error occurs
	 */
	protected abstract A selectCardArtifacts(ICardProduct cardProduct,
			ICardConnection connection) throws CardApplicationException;

	/**
	 * @param cardApplicationType
	 *            The cardApplicationType to set.
	 */
	public void setCardApplicationType(
			Class<? extends ICardApplication> cardApplicationType) {
		this.cardApplicationType = cardApplicationType;
	}

	/**
	 * @param cardSerialNumber
	 *            The cardSerialNumber to set.
	 */
	public void setCardSerialNumber(String cardSerialNumber) {
		// A null or empty value clears the expected number; otherwise the value is trimmed, so "
		// 1234 " is stored as "1234".
		if (StringTools.isEmpty(cardSerialNumber)) {
			this.cardSerialNumber = null;
		} else {
			this.cardSerialNumber = cardSerialNumber.trim();
		}
	}

	/**
	 * Returns null without adding a notice or setting any outcome when the device has no card or
	 * the card's state is invalid. Otherwise it returns the Future from connectTransacted, whose
	 * callbacks finish the task.
	 */
	protected Future<ICardConnection> tryConnect() {
		try {
			final ICard card = getDevice().getCard();
			if (card == null || card.getState().isInvalid()) {
				return null;
			} else {
				if (Log.isLoggable(Level.FINE)) {
					Log.log(Level.FINE, this + " " + card + " connect"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			// NOTICE_CONNECT is removed in both callbacks, whether the connection succeeds or
			// fails.
			getDevice().addNotice(NOTICE_CONNECT);
			return CardTools.connectTransacted(card,
					new ITaskCallback<ICardConnection>() {
						public void failed(TaskFailed failure) {
							if (Log.isLoggable(Level.FINE)) {
								Log
										.log(
												Level.FINE,
												AbstractCardArtifactSelector.this + " " + card + " connect failed"); //$NON-NLS-1$ //$NON-NLS-2$
							}
							getDevice().removeNotice(NOTICE_CONNECT);
							// Once the task is cancelled, a connect failure is ignored and the
							// task's outcome is left unchanged.
							if (isCancelled()) {
								return;
							}
							onConnectionFailed(failure);
						}

						public void finished(ICardConnection connection) {
							if (Log.isLoggable(Level.FINE)) {
								Log
										.log(
												Level.FINE,
												AbstractCardArtifactSelector.this + " " + card + " connected"); //$NON-NLS-1$ //$NON-NLS-2$
							}
							try {
								getDevice().removeNotice(NOTICE_CONNECT);
								getDevice().addNotice(NOTICE_READ);
								// If the task was cancelled while connecting, the new connection
								// is closed and onConnected is skipped; NOTICE_READ is still
								// removed in the finally block.
								if (isCancelled()) {
									try {
										connection.close(0);
									} catch (CardException ex) {
									}
									return;
								}
								onConnected(connection);
							} catch (RuntimeException e) {
								Log
										.log(
												Level.WARNING,
												AbstractCardArtifactSelector.this
														+ " connect callback unexpected exception", e); //$NON-NLS-1$
								try {
									connection
											.close(1);
								} catch (CardException ex) {
								}
								throw e;
							} finally {
								getDevice().removeNotice(NOTICE_READ);
							}
						}
					});
		} catch (Exception e) {
			// An exception thrown while getting the card or starting the connection is wrapped and
			// handled in the same way as an asynchronous connect failure.
			onConnectionFailed(new TaskExecutionException(e));
			return null;
		}
	}
}
