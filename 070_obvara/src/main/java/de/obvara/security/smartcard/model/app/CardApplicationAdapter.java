package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;
import de.obvara.security.smartcard.cardterminal.IPinEntryApplication;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardOperatingSystem;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.cmd.ICmdInternalAuthenticate;
import de.obvara.security.smartcard.model.cmd.ICmdVerify;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.dom.ElementConfigurationException;
import de.obvara.tools.dom.IElementConfigurable;
import de.obvara.tools.message.IMessageBundleSupport;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.prompter.IPrompter;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * The base class for any {@link ICardApplication} implementation.
 * <p>
 * Interfaces in the {@link ICardApplication} hierarchy usually encapsulate
 * "real" Java batch operations that are implemented by this class and its
 * subclasses. These Java operations may access several APDU commands of the
 * card application to perform their task, so using these Java operations is
 * usually more efficient than directly using the APDU command sets of the card
 * OS.
 */
public abstract class CardApplicationAdapter implements ICardApplication,
		IElementConfigurable {
	/** The connection this application works on. */
	private final ICardConnection cardConnection;

	/** The product associated with this application. */
	private final ICardProduct cardProduct;

	/**
	 * Holds the transmitter, current files, verified pin and SPE settings, and is shared by all
	 * adapters on the same connection.
	 */
	private final CardApplicationState cardApplicationState;

	private String authenticationPrompt;

	private IPinEntryApplication pinEntryApplication;

	private Element configuration;

	private char[] pin;

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static Logger Log = PACKAGE.Log;

	protected CardApplicationAdapter(ICardProduct cardProduct,
			ICardConnection cardConnection) {
		this.cardConnection = cardConnection;
		this.cardProduct = cardProduct;
		this.cardApplicationState = CardApplicationState
				.create(cardConnection);
		// first, it's shared between instances so sync. the creation operation
		synchronized (cardApplicationState) {
			// second, reset the state of the cardApplication if the state isn't
			// already initialized.
			if (!cardApplicationState.isInitialized()) {
				// first, *before* the reset activity set the state to
				// initialized
				cardApplicationState.setInitialized(true);
				// then reset
				reset();
			}
		}
	}

	/**
	 * Default filter: only certificates reporting valid are kept. Subclasses may widen or narrow
	 * this.
	 */
	protected boolean acceptCardHolderCertificate(CardHolderCertificate cardHolderCertificate) {
		return cardHolderCertificate.isValid();
	}

	/**
	 * The transaction is begun before the check, so it is active even when no authentication is
	 * needed. This method does not end it.
	 */
	@Override
	public void authenticate() throws CardApplicationException {
		basicBeginTransaction();
		if (getAuthenticationPath() == null || getAuthenticationPinInfo() == null) {
			// no authentication required for this application
			return;
		}
		basicAuthenticatePrepare();
		basicAuthenticate(getAuthenticationPath());
	}
	
	/**
	 * Order: a pin already verified on this connection skips everything. Then an explicitly set
	 * pin is used, then the pin pad unless SPE is disabled. If SPE is enforced but the pad cannot
	 * verify, SpeRequiredException is raised. Otherwise the user is prompted. The DF is selected
	 * first so the VERIFY targets it.
	 */
	protected void basicAuthenticate(CardFileSelector authenticationPath) throws CardApplicationException {
		getFileSystem().selectDf(authenticationPath, false);
		if (isVerified(getAuthenticationPinInfo())) {
			return;
		}
		if (getPin() != null) {
			cmdVerify(getAuthenticationPinInfo(), getPin());
		} else {
			if (!isDisableSPE()) {
				if (getPinEntryApplication() != null
						&& getPinEntryApplication().supportsPinVerify(getAuthenticationPinInfo().getPinCodec())) {
					basicAuthenticateSpe();
					return;
				}
			}
			if (isEnforceSPE()) {
				throw new SpeRequiredException();
			}
			basicAuthenticateGui();
		}
	}

	protected void basicAuthenticateGui() throws CardApplicationException {
		// this case prompts for pin
		char[] userPin = queryPin(Msg
				.getString("CardApplicationAdapter.VerifyRequest.title"),
				getAuthenticationPromptExpanded(false));
		cmdVerify(getAuthenticationPinInfo(), userPin);
	}

	/**
	 * Do whatever is necessary to preapre an authentication.
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicAuthenticatePrepare() throws CardApplicationException {
		// do nothing
	}
	
	protected void basicAuthenticateSpe() throws CardApplicationException {
		String authenticationPrompt = getAuthenticationPromptExpanded(true);
		// this case involves communication to the pin pad
		cmdVerifySpe(getAuthenticationPinInfo(), authenticationPrompt);
	}
	
	/**
	 * An already active transaction is reused, so nested authenticate calls do not begin a second
	 * one. Any failure is wrapped as CardApplicationException.
	 */
	protected void basicBeginTransaction() throws CardApplicationException {
		if (!getCardConnection().isTransactionActive()) {
			try {
				// begin a transaction. Do _NOT_ do this in card implementation
				// as code in this framework may spawn more than one thread on a
				// single card connection
				getCardConnection().beginTransaction(5000);
			} catch (Exception e) {
				throw new CardApplicationException("begin transaction failed", e);
			}
		}
	}

	/**
	 * Send an INTERNAL AUTHENTICATE command.
	 * <p>
	 * The current dedicated file needs to be conform with the card command to
	 * work as expected. Usually this is handled implicitly by the subclass
	 * application.
	 * 
	 * @param challenge
	 *            The arbitrary challenge
	 * @param keyRef
	 *            The reference to the key used for internal authentication
	 * @return The {@link ResponseAPDU} to the INTERNAL AUTHENICATE command
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdInternalAuthenticate(byte[] challenge, int keyRef)
			throws CardApplicationException {
		ICmdInternalAuthenticate cmd = getCommand(ICmdInternalAuthenticate.class);
		return sendRequest(cmd, cmd.create(challenge, keyRef));
	}

	/**
	 * Send a VERIFY command without pin data.
	 * 
	 * @param pinInfo
	 *            The pin to verify
	 * @return The response
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdVerify(IPinInfo pinInfo)
			throws CardApplicationException {
		// The response is neither checked nor cached as verified. The caller reads the status
		// itself, for example to query the verification state.
		return transmit(getCommand(ICmdVerify.class).create(pinInfo.getReference()));
	}

	/**
	 * Verify a pin.
	 * 
	 * @param pinInfo
	 *            The pin to verify
	 * @param pin
	 *            The pin to verify
	 * @return The response
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdVerify(IPinInfo pinInfo, char[] pin)
			throws CardApplicationException {
		byte[] encoded = pinInfo.getPinCodec().encode(pin);
		ICmdVerify cmd = getCommand(ICmdVerify.class);
		// The pin info is recorded only after sendRequest returns. If checkResponse throws on a
		// rejected pin, the cached verification is left unchanged.
		ResponseAPDU responseAPDU = sendRequest(cmd, cmd.create(
				pinInfo.getReference(), encoded));
		setVerifiedPinInfo(pinInfo);
		return responseAPDU;
	}

	/**
	 * Verify a pin with pinpad in SPE mode.
	 * 
	 * @param pinInfo
	 *            The pin to verify
	 * @param prompt
	 *            The prompt that is displayed by the pinpad
	 * @return The response
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdVerifySpe(IPinInfo pinInfo, String prompt)
			throws CardApplicationException {
		IPinCodec pinCodec = pinInfo.getPinCodec();
		ICmdVerify cmd = getCommand(ICmdVerify.class);
		// The codec's template is sent in place of pin data. The pin pad fills in the digits the
		// user types.
		RequestAPDU apdu = cmd.create(pinInfo.getReference(),
				pinCodec.getTemplate());
		ResponseAPDU responseAPDU = sendVerifyRequest(apdu, pinInfo, prompt);
		// let the command check the response status
		cmd.checkResponse(responseAPDU);
		setVerifiedPinInfo(pinInfo);
		return responseAPDU;
	}

	@Override
	public void configure(Element element) throws ElementConfigurationException {
		configuration = element;
	}

	/**
	 * Each certificate is loaded and then filtered through acceptCardHolderCertificate, so the
	 * result may be shorter than infos. An empty array gives an empty list.
	 */
	protected List<ICardHolderCertificate> createCardHolderCertificates(ICardHolderCertificateInfo[] infos) {
		List results = new ArrayList(infos.length);
		for (int i = 0; i < infos.length; i++) {
			CardHolderCertificate certificate = CardHolderCertificate.create(
					getCardProduct(), getCardConnection(), infos[i]);
			certificate.load();
			if (acceptCardHolderCertificate(certificate)) {
				results.add(certificate);
			}
		}
		return results;
	}

	protected CardFileSelector getAuthenticationPath() {
		return null;
	}

	@Override
	public String getAuthenticationPrompt() {
		return authenticationPrompt;
	}

	/**
	 * The spe flag lets the prompt differ when it is shown on the pin pad display rather than in a
	 * dialog.
	 */
	protected String getAuthenticationPromptExpanded(boolean spe) {
		return CardApplicationTools.getAuthenticationPrompt(
				getAuthenticationPrompt(), getCard(),
				getAuthenticationPinInfo(), null, spe);
	}

	/**
	 * @return The card of the underlying connection
	 */
	@Override
	public ICard getCard() {
		return getCardConnection().getCard();
	}

	protected CardApplicationState getCardApplicationState() {
		return cardApplicationState;
	}

	@Override
	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	protected ICardOperatingSystem getCardOperatingSystem() {
		return getCardProduct().getCardOperatingSystem();
	}

	@Override
	public ICardProduct getCardProduct() {
		return cardProduct;
	}

	/**
	 * @return The active card terminal product
	 */
	protected ICardTerminalProduct getCardTerminalProduct() {
		return CardTerminalTools.getCardTerminalProduct(getCardConnection());
	}

	/**
	 * @return The transmitter for sending apdus to the card.
	 */
	protected ICardTransmitter getCardTransmitter() {
		return cardApplicationState.getCardTransmitter();
	}

	protected <T extends ICommand> T getCommand(Class<T> cmdInterface) {
		return getCardOperatingSystem().getCommand(cmdInterface);
	}

	public Element getConfiguration() {
		return configuration;
	}

	protected CardFileSelector getCurrentDf() {
		return cardApplicationState.getCurrentDf();
	}

	protected CardFileInfo getCurrentDfFileInfo() {
		return cardApplicationState.getCurrentDfFileInfo();
	}

	protected CardFileSelector getCurrentEf() {
		return cardApplicationState.getCurrentEf();
	}

	protected CardFileInfo getCurrentEfFileInfo() {
		return cardApplicationState.getCurrentEfFileInfo();
	}

	/**
	 * @return The file system application that could be used to select files.
	 * @throws CardApplicationException
	 *             in case of error
	 */
	protected IFileSystemApplication getFileSystem()
			throws CardApplicationException {
		return getCardProduct().createCardApplication(
				getCardConnection(), IFileSystemApplication.class);
	}

	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	public IPasswordProvider getPasswordProvider() {
		return cardApplicationState.getPasswordProvider();
	}

	/**
	 * @return The pin (if encoded in the application)
	 */
	protected char[] getPin() {
		return pin;
	}

	/**
	 * @return An application implementing the logic for
	 *         {@link IPinEntryApplication} on the active card terminal. May be
	 *         null if not and implementation is available on the card terminal.
	 */
	protected IPinEntryApplication getPinEntryApplication() {
		// The result is cached once created. On CardException the field stays null, so the next
		// call tries again.
		if (pinEntryApplication == null) {
			ICardTerminalProduct cardTerminalProduct = CardTerminalTools
					.getCardTerminalProduct(getCardConnection());
			try {
				pinEntryApplication = cardTerminalProduct
						.createCardTerminalApplication(getCardConnection(),
								IPinEntryApplication.class);
			} catch (CardException e) {
				pinEntryApplication = null;
			}
		}
		return pinEntryApplication;
	}

	protected String getString(String key, Object... args) {
		// A key found in the card product's bundle takes precedence. Otherwise this package's
		// bundle formats the key with the same args.
		if (getCardProduct() instanceof IMessageBundleSupport) {
			String message = ((IMessageBundleSupport) getCardProduct())
					.getMessageBundle().basicGetString(key);
			if (message != null) {
				return ((IMessageBundleSupport) getCardProduct())
						.getMessageBundle().basicFormat(message, args);
			}
		}
		return getMessageBundle().getString(key, args);
	}

	/**
	 * @return The pin verified in the current state or null if no pin is known
	 *         verified.
	 */
	protected IPinInfo getVerifiedPinInfo() {
		return cardApplicationState.getVerifiedPinInfo();
	}

	@Override
	public boolean isDisableSPE() {
		return cardApplicationState.isDisableSPE();
	}

	@Override
	public boolean isEnforceSPE() {
		return cardApplicationState.isEnforceSPE();
	}

	/**
	 * Checks the card connection state by delegation to the cardConnection
	 */
	@Override
	public boolean isValid() {
		return getCardConnection().isValid();
	}

	/**
	 * A null pin info never counts as verified. The comparison uses equals against the shared
	 * cache, so a verification done by another adapter on this connection counts too.
	 */
	protected boolean isVerified(IPinInfo pinInfo) {
		if (pinInfo == null) {
			return false;
		}
		IPinInfo cached = getVerifiedPinInfo();
		return pinInfo.equals(cached);
	}

	protected char[] queryPin(String title, String message)
			throws CardAuthenticationException,
			CardAuthenticationCanceledException {
		// Without a password provider no prompt is possible and authentication fails at once.
		if (getPasswordProvider() == null) {
			String msg = Msg
					.getString("CardApplicationAdapter.Error.AuthenticationNoDialog");
			throw new CardAuthenticationException(99, 0, msg);
		}
		if (getPasswordProvider() instanceof IPrompter) {
			((IPrompter) getPasswordProvider()).setTitle(title);
			((IPrompter) getPasswordProvider()).setMessage(message);
		}
		char[] pin = getPasswordProvider().getPassword();
		// The message is cleared after the prompt so a later prompt does not show stale text. The
		// title is left as set.
		if (getPasswordProvider() instanceof IPrompter) {
			((IPrompter) getPasswordProvider()).setMessage(null);
		}
		// A null password means the user cancelled, which is reported separately from a failed
		// authentication.
		if (pin == null) {
			throw new CardAuthenticationCanceledException();
		}
		return pin;
	}

	/**
	 * Clears the verified pin and transmitter in the shared state, which affects every adapter on
	 * this connection. A failing root selection is ignored, so reset does not throw for that.
	 */
	@Override
	public final void reset() {
		if (Log.isLoggable(Level.FINEST)) {
			Log.log(Level.FINEST, "" + this + " reset card");
		}
		setVerifiedPinInfo(null);
		setCardTransmitter(null);
		try {
			// by selecting the root aid we try to enable commands on card that may need to know the
			// "current dedicated file" according to the standard
			getFileSystem().selectRoot(false);
		} catch (Exception e) {
		}
	}

	/**
	 * Send a request
	 * <p>
	 * Let the associated commande check the {@link ResponseAPDU}.
	 * 
	 * @param cmd
	 * @param requestAPDU
	 * @return The {@link ResponseAPDU} from the transmission
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU sendRequest(ICommand cmd, RequestAPDU requestAPDU)
			throws CardApplicationException {
		ResponseAPDU responseAPDU = transmit(requestAPDU);
		cmd.checkResponse(responseAPDU);
		return responseAPDU;
	}

	/**
	 * @param requestAPDU
	 * @param pinInfo
	 * @param prompt
	 * @return The response from the transaction.
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU sendVerifyRequest(RequestAPDU requestAPDU,
			IPinInfo pinInfo, String prompt) throws CardApplicationException {
		try {
			SmartcardEnvironment.get().getSpeTimeout();
			SmartcardEnvironment.get().getSpeTimeoutAfterFirstKeyPress();
			return getPinEntryApplication().sendVerifyRequest(requestAPDU,
					pinInfo.getPinCodec(), prompt);
		} catch (CardException e) {
			throw new CardApplicationException(e);
		}
	}

	@Override
	public void setAuthenticationPin(char[] pin) {
		this.pin = pin;
	}

	@Override
	public void setAuthenticationPrompt(String authenticationPrompt) {
		this.authenticationPrompt = authenticationPrompt;
	}

	public void setCardTransmitter(ICardTransmitter transmitter) {
		cardApplicationState.setCardTransmitter(transmitter);
	}

	public void setConfiguration(Element configuration) {
		this.configuration = configuration;
	}

	protected void setCurrentDf(CardFileSelector cardFileSelector,
			CardFileInfo cardFileInfo) {
		cardApplicationState.setCurrentDf(cardFileSelector, cardFileInfo);
	}

	protected void setCurrentEf(CardFileSelector cardFileSelector,
			CardFileInfo cardFileInfo) {
		cardApplicationState.setCurrentEf(cardFileSelector, cardFileInfo);
	}

	@Override
	public void setDisableSPE(boolean disableSPE) {
		cardApplicationState.setDisableSPE(disableSPE);
	}

	@Override
	public void setEnforceSPE(boolean enforceSPE) {
		cardApplicationState.setEnforceSPE(enforceSPE);
	}

	@Override
	public void setPasswordProvider(IPasswordProvider provider) {
		cardApplicationState.setPasswordProvider(provider);
	}

	protected void setVerifiedPinInfo(IPinInfo pinInfo) {
		cardApplicationState.setVerifiedPinInfo(pinInfo);
	}

	@Override
	public String toString() {
		return getClass().getName() + " @ " + StringTools.safeString(getCardConnection());
	}

	/**
	 * Transmit a {@link RequestAPDU} as part of this cards state.
	 * 
	 * @param apdu
	 * @return The {@link ResponseAPDU} from the transmission
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU transmit(RequestAPDU apdu)
			throws CardApplicationException {
		try {
			// Every transmission failure, checked or unchecked, is wrapped with its message kept.
			return getCardTransmitter().transmit(apdu);
		} catch (Exception e) {
			throw new CardApplicationException(e.getMessage(), e);
		}
	}

}
