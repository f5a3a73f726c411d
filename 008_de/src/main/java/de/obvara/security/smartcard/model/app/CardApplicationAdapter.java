package de.obvara.security.smartcard.model.app;

import de.obvara.security.environment.SecurityEnvironment;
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
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardOperatingSystem;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.cmd.ICmdInternalAuthenticate;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.security.smartcard.model.cmd.ICmdVerify;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.IMessageBundleSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.prompter.IPrompter;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides access to a specific instance representation of an
 * applet. Each instance holds a connection to a dedicated card.
 * <p>
 * Security and file system state is kept in a {@link CardApplicationState}
 * that is shared among all instances on the same card connection.
 * <p>
 * A convenience API for "worker APIs" is provided:
 * <ul>
 * <li><code>CardApplicationAdapter.basicBeginTransaction</code> - start a
 * card transaction</li>
 * <li><code>CardApplicationAdapter.cmd</code> - send a raw command to the
 * smart card</li>
 * </ul>
 */
public abstract class CardApplicationAdapter implements ICardApplication,
		IElementConfigurable {

	static private final MessageBundle Msg = PACKAGE.Messages;

	static private Logger Log = PACKAGE.Log;

	private final ICardConnection cardConnection;

	private String authenticationPrompt;

	private final ICardProduct cardProduct;

	private char[] pin;

	/**
	 * collaborator used for pin processing (if available)
	 */
	private IPinEntryApplication pinEntryApplication;

	/** strong reference to various persistent state information */
	private final CardApplicationState cardApplicationState;

	private IElement configuration;

	/** the value reported by {@link #getRestrictionCount()} */
	protected final int restrictionCount;

	/*
	 * This constructor implicitly assumes restriction count = 1.
	 */
	protected CardApplicationAdapter(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		// Instances built through this constructor report a restriction count of 1 from
		// getRestrictionCount.
		this(cardProduct, cardConnection, 1);
	}

	/**
	 * Create a new instance using <code>cardConnection</code>.
	 * 
	 * @param cardProduct
	 *            The associated card product
	 * @param cardConnection
	 *            The used card connection
	 * @param restrictionCount
	 *            The restriction count of this application.
	 */
	protected CardApplicationAdapter(ICardProduct cardProduct,
			ICardConnection cardConnection, int restrictionCount)
			throws CardApplicationException {
		super();
		this.cardConnection = cardConnection;
		this.cardProduct = cardProduct;
		// state needs to be shared among all instances on the same card access
		cardApplicationState = CardApplicationState.create(cardConnection);
		this.restrictionCount = restrictionCount;
		// when an existing state is shared between instances it is possible
		// to ignore the reset if state is initialized.
		synchronized (cardApplicationState) {
			// The lock on the shared state makes the check and the set one step, so only the first
			// adapter on a connection runs reset(). Later adapters reuse the state as it is. The
			// flag is set before reset(), so if reset() throws, no later instance repeats it.
			// reset() runs inside this constructor, so basicReset overrides run before subclass
			// fields are assigned.
			if (!cardApplicationState.isInitialized()) {
				// stop all others creating instances
				cardApplicationState.setInitialized(true);
				reset();
			}
		}
		if (Log.isLoggable(Level.FINEST)) {
			// Concatenating this calls toString, which reads the card connection, so the level
			// check keeps that work out of normal runs.
			Log.log(Level.FINEST, "" + this + " created"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	protected boolean acceptCardHolderCertificate(CardHolderCertificate cert) {
		return true;
	}

	/**
	 * Authenticate against the card. This covers:
	 * <ul>
	 * <li>Retrieve the PIN (Show a dialog, use stored pin)
	 * <li>Prepare card state for registering
	 * <li>Authenticate at the used authentication key (Verify pin)
	 * </ul>
	 * 
	 * @throws CardAuthenticationException
	 *             If authentication failed.
	 */
	@Override
	public void authenticate() throws CardApplicationException {
		// The transaction is opened even when there is no pin to verify. An already active
		// transaction is reused, not nested.
		basicBeginTransaction();
		// getAuthenticationPath is null whenever the pin info is null. This test therefore fails
		// if either the pin info or its directory is missing, and authenticate then does nothing
		// further.
		if (getAuthenticationPath() != null
				&& getAuthenticationPinInfo() != null) {
			basicAuthenticatePrepare();
			basicAuthenticate(getAuthenticationPath());
		}
	}

	protected void basicAuthenticate(CardFileSelector path)
			throws CardApplicationException {
		IFileSystemApplication fileSystem = (IFileSystemApplication) getFileSystem();
		// The DF is selected before the verified check, so the file system ends up in the
		// authentication directory even when verify is skipped.
		fileSystem.selectDf(path, false);
		// Verified state lives in the shared CardApplicationState, so a pin already verified
		// through another instance on the same connection is not verified again.
		if (isVerified(getAuthenticationPinInfo())) {
			return;
		}
		// Order of choice: a stored pin always wins. Next comes the pin pad, unless SPE is
		// disabled or the reader cannot verify with this codec. Then enforced SPE fails with
		// SpeRequiredException, and only after that is the GUI used. With SPE both disabled and
		// enforced and no stored pin, the result is SpeRequiredException.
		if (getAuthenticationPin() != null) {
			cmdVerify(getAuthenticationPinInfo(), getAuthenticationPin());
		} else if (!isDisableSPE()
				&& getPinEntryApplication() != null
				&& getPinEntryApplication().supportsPinVerify(
						getAuthenticationPinInfo().getPinCodec())) {
			basicAuthenticateSpe();
		} else if (isEnforceSPE()) {
			throw new SpeRequiredException();
		} else {
			basicAuthenticateGui();
		}
	}

	/**
	 * Open a dialog asking for the authentication pin and authenticate against
	 * the card using the pin.
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicAuthenticateGui() throws CardApplicationException {
		// queryPin never returns null; a cancelled dialog arrives as
		// CardAuthenticationCanceledException.
		char[] pin = queryPin(
				Msg.getString("CardApplicationAdapter.VerifyRequest.title"), //$NON-NLS-1$
				getAuthenticationPromptExpanded(false));
		cmdVerify(getAuthenticationPinInfo(), pin);
	}

	/**
	 * Prepare the context for {@link #basicAuthenticate(CardFileSelector)}.
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicAuthenticatePrepare() throws CardApplicationException {
		// optional
	}

	/**
	 * Authenticate using the pin pad. This prevents pin phishing
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicAuthenticateSpe() throws CardApplicationException {
		String prompt = getAuthenticationPromptExpanded(true);
		cmdVerifySpe(getAuthenticationPinInfo(), prompt);
	}

	/**
	 * Start a card transaction if none is active yet.
	 */
	protected void basicBeginTransaction() throws CardApplicationException {
		// Waits at most 5000 ms for the transaction. A timeout, interruption or failure of the
		// future is rethrown through CardApplicationException.create.
		if (!getCardConnection().isTransactionActive()) {
			try {
				getCardConnection().beginTransaction(null).get(5000,
						TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				throw CardApplicationException.create(e);
			}
		}
	}

	/**
	 * Reset the card application.
	 * <p>
	 * By default this resets the security state information, see
	 * {@link #basicResetSecurityState()}.
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicReset() throws CardApplicationException {
		basicResetSecurityState();
	}

	/**
	 * Reset the reported position of the file system on the card to the root
	 * (MF)
	 */
	protected void basicResetFileSystem() throws CardApplicationException {
		// Only card unavailable and card reset escape. Any other failure selecting the root is
		// dropped so that a reset still completes.
		try {
			((IFileSystemApplication) getFileSystem()).selectRoot(false);
		} catch (CardApplicationCardUnavailable e) {
			throw e;
		} catch (CardApplicationCardReset e) {
			throw e;
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Reset security state information in the applet. Clients may call this
	 * after card errors like reset or invalid to reset applet control data to
	 * defined state.
	 * <p>
	 * Note:<br>
	 * This does <strong>not</strong> reset the security state of the card. It
	 * only resets the internal information about any active security state
	 * (active pins) in the card itself.
	 * 
	 * @throws CardApplicationException
	 */
	protected final void basicResetSecurityState()
			throws CardApplicationException {
		// This method is final so that no subclass can skip a step; extend it through
		// basicResetUseCount and basicResetSecurityStateCard. The verified pin and the transmitter
		// are cleared in the shared state, so every instance on the connection sees the reset. The
		// file system reset comes last and may still throw card unavailable or card reset after
		// the other steps are done.
		setVerifiedPinInfo(null);
		setCardTransmitter(null);
		basicResetUseCount();
		basicResetSecurityStateCard();
		basicResetFileSystem();
	}

	/**
	 * Clients may override this to reset information referring to the card
	 * security state like active pins.
	 * <p>
	 * Note:<br>
	 * This does <strong>not</strong> reset the security state of the card. It
	 * only resets the internal information about any active security state
	 * (active pins) in the card itself.
	 */
	protected void basicResetSecurityStateCard() {
	}

	/**
	 * Clients may override this to reset the internal use count for the current
	 * session.
	 * 
	 * @see CardApplicationAdapter#reset()
	 */
	protected void basicResetUseCount() {
	}

	/**
	 * Execute a direct command on the card. A raw card command will be
	 * executed.
	 * <p>
	 * Attention: This should be used with great care, as the smart card state is
	 * not tracked completely by the client API
	 * 
	 * @param cla
	 *            The command class byte
	 * @param ins
	 *            The command instruction byte
	 * @param p1
	 *            The command parameter 1 byte
	 * @param p2
	 *            The command parameter 2 byte
	 * @param data
	 *            The optionally associated data
	 * @param le
	 *            The optionally required length
	 * @return The response APDU.
	 * 
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmd(int cla, int ins, int p1, int p2, byte[] data,
			int le) throws CardApplicationException {
		RequestAPDU request = new RequestAPDU(cla, ins, p1, p2, data, le);
		// No command object is passed, but the card product still checks the response, so an error
		// status throws.
		return sendRequest(null, request);
	}

	/**
	 * Execute the <code>INTERNAL AUTHENTICATE</code> command on the card.
	 * 
	 * @param data
	 *            The data that is to send to the card
	 * @param le
	 *            The expected length of the data in the response APDU
	 * @return The response APDU
	 * @exception CardApplicationException
	 */
	protected ResponseAPDU cmdInternalAuthenticate(byte[] data, int le)
			throws CardApplicationException {
		ICmdInternalAuthenticate cmd = (ICmdInternalAuthenticate) getCommand(ICmdInternalAuthenticate.class);
		RequestAPDU request = cmd.create(data, le);
		return sendRequest(cmd, request);
	}

	/**
	 * Execute the <code>MANAGE SECURITY ENVIRONMENT</code> command to restore
	 * the active security environment.
	 * 
	 * @param seId
	 *            The security environment id.
	 * 
	 * @return The response APDU
	 * @exception CardApplicationException
	 */
	protected ResponseAPDU cmdMseRestore(int seId)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = (ICmdManageSecurityEnvironment) getCommand(ICmdManageSecurityEnvironment.class);
		RequestAPDU request = cmd.createRestore(seId);
		return sendRequest(cmd, request);
	}

	/**
	 * Perform a verification ready check on the card
	 * 
	 * @param pinInfo
	 *            the pin configuration
	 * 
	 * @return the APDU resulting from the card communication
	 * 
	 * @throws CardApplicationException
	 *             If verify failed
	 */
	protected ResponseAPDU cmdVerify(IPinInfo pinInfo)
			throws CardApplicationException {
		// Uses transmit, not sendRequest. The card product does not check the response and no pin
		// is recorded as verified, so the caller has to read the status word itself.
		ICmdVerify cmdVerify = (ICmdVerify) getCommand(ICmdVerify.class);
		RequestAPDU request = cmdVerify.create(pinInfo.getReference());
		ResponseAPDU response = transmit(request);
		return response;
	}

	/**
	 * Verify the pin configured by <code>pinInfo</code> on the card.
	 * 
	 * @param pinInfo
	 *            the pin configuration
	 * 
	 * @return the APDU resulting from the card communication
	 * 
	 * @throws CardApplicationException
	 *             If verify failed
	 */
	protected ResponseAPDU cmdVerify(IPinInfo pinInfo, char[] pin)
			throws CardApplicationException {
		IPinCodec pinCodec = pinInfo.getPinCodec();
		byte[] data = pinCodec.encode(pin);
		ICmdVerify cmdVerify = (ICmdVerify) getCommand(ICmdVerify.class);
		RequestAPDU request = cmdVerify.create(pinInfo.getReference(), data);
		ResponseAPDU response = sendRequest(cmdVerify, request);
		// Reached only if checkResponse did not throw, so only a successful verify is recorded.
		setVerifiedPinInfo(pinInfo);
		return response;
	}

	/**
	 * Verify the pin configured by <code>pinInfo</code> on the card using the
	 * pin pad.
	 * 
	 * @param pinInfo
	 *            The pin reader configuration
	 * @param prompt
	 *            A prompt to display on pin pad.
	 * 
	 * @return The APDU resulting from the card communication.
	 * 
	 * @throws CardApplicationException
	 *             If verify failed
	 */
	protected ResponseAPDU cmdVerifySpe(IPinInfo pinInfo, String prompt)
			throws CardApplicationException {
		IPinCodec pinCodec = pinInfo.getPinCodec();
		ICmdVerify cmdVerify = (ICmdVerify) getCommand(ICmdVerify.class);
		// The request carries the codec template in place of encoded digits; the pin entry
		// application supplies the pin from the reader.
		RequestAPDU request = cmdVerify.create(pinInfo.getReference(),
				pinCodec.getTemplate());
		ResponseAPDU response = sendVerifyRequest(request, pinInfo, prompt);
		// sendVerifyRequest does not go through sendRequest, so the response is checked here
		// before the pin is recorded as verified.
		getCardProduct().checkResponse(request, response);
		setVerifiedPinInfo(pinInfo);
		return response;
	}

	/**
	 * @return The number of authentication restrictions.
	 */
	@Override
	public int getRestrictionCount() {
		return restrictionCount;
	}

	/**
	 * Check if the authentication context is valid.
	 * 
	 * @return <code>true</code> if the card connection is still valid.
	 */
	@Override
	public boolean isValid() {
		return getCardConnection().isValid();
	}

	@Override
	public void configure(IElement configElement)
			throws ConfigurationException {
		this.configuration = configElement;
	}

	protected List<ICardHolderCertificate> createCardHolderCertificates(
			ICardHolderCertificateInfo[] certInfos) {
		// The result can be shorter than certInfos. Entries for which no certificate is created,
		// or which acceptCardHolderCertificate rejects, are left out. An empty array gives an
		// empty list.
		List<ICardHolderCertificate> result = new ArrayList<>(
				certInfos.length);
		for (ICardHolderCertificateInfo cardCertInfo : certInfos) {
			CardHolderCertificate cert = CardHolderCertificate.create(
					getCardProduct(), getCardConnection(), cardCertInfo);
			if (cert != null) {
				// some sanity checking
				if (acceptCardHolderCertificate(cert)) {
					result.add(cert);
				}
			}
		}
		return result;
	}

	/**
	 * @return The reference to the file containing the authentication objects
	 */
	protected CardFileSelector getAuthenticationPath() {
		if (getAuthenticationPinInfo() == null) {
			return null;
		}
		return getAuthenticationPinInfo().getDirectory();
	}

	/**
	 * Either the pin to use for authentication or <code>null</code>. If set
	 * this will always be used. If not set authentication is done via pin pad
	 * or a gui.
	 * 
	 * @return The pin to use for authentication
	 */
	protected char[] getAuthenticationPin() {
		return pin;
	}

	/**
	 * Get the authentication prompt
	 */
	@Override
	public String getAuthenticationPrompt() {
		return authenticationPrompt;
	}

	/**
	 * Get the authentication expanded prompt for GUI and SPE authentication.
	 * 
	 * @param spe
	 *            If <code>true</code> optimize prompt text for pin entry on a
	 *            pinpad. If <code>false</code> optimize prompt text for pin
	 *            entry in a graphical dialog window.
	 * 
	 * @return The fully assembled pin input query
	 */
	protected String getAuthenticationPromptExpanded(boolean spe) {
		return CardApplicationTools.getAuthenticationPrompt(
				getAuthenticationPrompt(), getCard(),
				getAuthenticationPinInfo(), null, spe);
	}

	/**
	 * The prompt for PIN entry in a graphical dialog.
	 */
	public String getAuthenticationPromptExpanded() {
		return getAuthenticationPromptExpanded(false);
	}

	/**
	 * True if the pin pad verifies the authentication PIN, as {@link #authenticate()} uses it.
	 */
	public boolean isSupportedSPE() {
		return !isDisableSPE() && getAuthenticationPinInfo() != null
				&& getPinEntryApplication() != null
				&& getPinEntryApplication().supportsPinVerify(getAuthenticationPinInfo().getPinCodec());
	}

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
	 * @return The card terminal product associated to this applets card
	 *         connection.
	 */
	protected ICardTerminalProduct getCardTerminalProduct() {
		return CardTerminalTools.getCardTerminalProduct(getCardConnection());
	}

	/**
	 * Get the currently active card transmitter that is being used for card
	 * communication.
	 * 
	 * @return The currently active CardTransmitter.
	 */
	protected ICardTransmitter getCardTransmitter() {
		return cardApplicationState.getCardTransmitter();
	}

	protected <T extends ICommand> T getCommand(Class<T> clazz) {
		ICardOperatingSystem cardOS = getCardOperatingSystem();
		T command = cardOS.getCommand(clazz);
		return command;
	}

	public IElement getConfiguration() {
		return configuration;
	}

	/**
	 * the remembered path of the current path in the file system of the
	 * underlying card
	 * 
	 * @return The path of the current active df in the underlying file system.
	 */
	protected CardFileSelector getCurrentDf() {
		return cardApplicationState.getCurrentDf();
	}

	/**
	 * Get the file info object for the currently active DF.
	 * 
	 * @return The infoobject for the currently active df in the file system.
	 */
	protected CardFileInfo getCurrentDfFileInfo() {
		return cardApplicationState.getCurrentDfFileInfo();
	}

	/**
	 * Get the currently active EF.
	 * 
	 * @return The path of the current active file in the underlying file system.
	 */
	protected CardFileSelector getCurrentEf() {
		return cardApplicationState.getCurrentEf();
	}

	/**
	 * Get the file info object for the currently active EF.
	 * 
	 * @return The info object for the currently active file in the file system.
	 */
	protected CardFileInfo getCurrentEfFileInfo() {
		return cardApplicationState.getCurrentEfFileInfo();
	}

	protected IFileSystemApplication getFileSystem()
			throws CardApplicationException {
		// Fetched from the card product on every call rather than held in a field.
		return getCardProduct().createCardApplication(getCardConnection(),
				IFileSystemApplication.class);
	}

	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	public IPasswordProvider getPasswordProvider() {
		return cardApplicationState.getPasswordProvider();
	}

	protected IPinEntryApplication getPinEntryApplication() {
		// Resolved lazily. When creation fails the field stays null, so the next call tries again;
		// callers must handle a null result.
		if (pinEntryApplication == null) {
			ICardTerminalProduct cardTerminalProduct = CardTerminalTools
					.getCardTerminalProduct(getCardConnection());
			try {
				pinEntryApplication = cardTerminalProduct
						.createCardTerminalApplication(getCardConnection(),
								IPinEntryApplication.class);
			} catch (CardApplicationException e) {
				pinEntryApplication = null;
			}
		}
		return pinEntryApplication;
	}

	protected String getString(String key, Object... params) {
		ICardProduct cardProduct = getCardProduct();
		// A pattern from the card product's own bundle takes precedence. The package bundle is
		// used when the product has no bundle or lacks the key.
		if (cardProduct instanceof IMessageBundleSupport) {
			IMessageBundle bundle = ((IMessageBundleSupport) cardProduct)
					.getMessageBundle();
			if (bundle.getPattern(key) != null) {
				return bundle.getString(key, params);
			}
		}
		return getMessageBundle().getString(key, params);
	}

	/**
	 * Return the last authenticated pin info object.
	 * 
	 * @return The last authenticated pin info object.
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
	 * Is <code>pinInfo</code> the object that is currently authenticated at the
	 * card?
	 * 
	 * @param pinInfo
	 *            The pin object to check or <code>null</code>.
	 * @return <code>true</code> if <code>pinInfo</code> is the currently active
	 *         pin. <code>false</code> of no pin is active or another pin is
	 *         active.
	 */
	protected boolean isVerified(IPinInfo pinInfo) {
		if (pinInfo == null) {
			return false;
		}
		// Compares with the shared verified pin info using equals; a null argument is never
		// reported as verified.
		return pinInfo.equals(getVerifiedPinInfo());
	}

	protected char[] queryPin(String title, String prompt)
			throws CardAuthenticationException {
		IPasswordProvider passwordProvider = getPasswordProvider();
		if (passwordProvider == null) {
			// Falls back to the environment-wide provider when none is set on the shared state.
			passwordProvider = SecurityEnvironment.get().getPasswordProvider();
		}
		if (passwordProvider == null) {
			String errorMessage = Msg
					.getString("CardApplicationAdapter.Error.AuthenticationNoDialog"); //$NON-NLS-1$
			throw new CardAuthenticationFailedException(errorMessage);
		}
		// Title and message are set only on prompter providers. The message is cleared afterwards
		// so a reused provider does not show this prompt next time.
		if (passwordProvider instanceof IPrompter) {
			((IPrompter) passwordProvider).setTitle(title);
			((IPrompter) passwordProvider).setMessage(prompt);
		}
		de.obvara.tools.crypto.Secret secret = passwordProvider.getPassword();
		char[] pin = secret == null ? null : secret.getChars();
		if (passwordProvider instanceof IPrompter) {
			((IPrompter) passwordProvider).setMessage(null);
		}
		// A null password is treated as cancellation, not as an empty pin.
		if (pin == null) {
			throw new CardAuthenticationCanceledException();
		}
		return pin;
	}

	/**
	 * Reset the card application, see {@link #basicReset()}.
	 * 
	 * @throws CardApplicationException
	 */
	@Override
	public final void reset() throws CardApplicationException {
		if (Log.isLoggable(Level.FINEST)) {
			Log.log(Level.FINEST, "" + this + " reset card"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// reset itself is final; subclasses change its behaviour through basicReset.
		basicReset();
	}

	/**
	 * Send a request to the card and check the response.
	 * 
	 * @param command
	 *            The command that should be executed.
	 * @param request
	 *            The created card apdu that implements the base command.
	 * @return The result of the request
	 * 
	 * @throws CardApplicationException
	 *             If command execution failed
	 */
	protected ResponseAPDU sendRequest(ICommand command, RequestAPDU request)
			throws CardApplicationException {
		ResponseAPDU response = transmit(request);
		// A response is returned only if the card product's checkResponse returns normally for it.
		getCardProduct().checkResponse(request, response);
		return response;
	}

	/**
	 * Send a VERIFY request to the card using the pin entry application.
	 * 
	 * @param requestAPDU
	 *            The verify request.
	 * @param pinInfo
	 *            The pin info that corresponds to the pin entity.
	 * @param prompt
	 *            The prompt for SPE
	 * 
	 * @return The response APDU for the verify request.
	 * 
	 * @throws CardApplicationException
	 *             if anything goes wrong
	 */
	protected ResponseAPDU sendVerifyRequest(RequestAPDU requestAPDU,
			IPinInfo pinInfo, String prompt) throws CardApplicationException {
		try {
			// Unlike transmit, this path does not use the shared card transmitter. Only
			// CardException is converted here.
			return getPinEntryApplication().sendVerifyRequest(requestAPDU,
					pinInfo.getPinCodec(), prompt);
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	public void setAuthenticationPin(char[] secret) {
		// The caller's array itself is kept and used for every later authenticate until it is
		// replaced.
		this.pin = secret;
	}

	@Override
	public void setAuthenticationPrompt(String prompt) {
		this.authenticationPrompt = prompt;
	}

	public void setCardTransmitter(ICardTransmitter value) {
		cardApplicationState.setCardTransmitter(value);
	}

	public void setConfiguration(IElement configuration) {
		this.configuration = configuration;
	}

	/**
	 * Remember the object info in the file system of the card.
	 * 
	 * @param path
	 *            The current path
	 * @param fileInfo
	 *            The file info
	 */
	protected void setCurrentDf(CardFileSelector path, CardFileInfo fileInfo) {
		cardApplicationState.setCurrentDf(path, fileInfo);
	}

	/**
	 * Remember the object info in the file system of the card.
	 * 
	 * @param path
	 *            The current path
	 * @param fileInfo
	 *            The file info
	 */
	protected void setCurrentEf(CardFileSelector path, CardFileInfo fileInfo) {
		cardApplicationState.setCurrentEf(path, fileInfo);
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
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		cardApplicationState.setPasswordProvider(passwordProvider);
	}

	/**
	 * Remember a pin info object.
	 * 
	 * @param verifiedPinInfo
	 *            The pin info object that has been authentication with success
	 *            at the card.
	 */
	protected void setVerifiedPinInfo(IPinInfo verifiedPinInfo) {
		cardApplicationState.setVerifiedPinInfo(verifiedPinInfo);
	}

	@Override
	public String toString() {
		return getClass().getName() + " @ " + StringTools.safeString(getCardConnection()); //$NON-NLS-1$
	}

	/**
	 * Transmit the request APDU and return the response APDU.
	 * 
	 * @param requestAPDU
	 *            The APDU to transmit to the card
	 * @return The APDU received from the card
	 * @exception CardApplicationException
	 */
	protected ResponseAPDU transmit(RequestAPDU requestAPDU)
			throws CardApplicationException {
		try {
			// The transmitter comes from the shared state. Every failure passes through
			// CardApplicationException.create so that reset and unavailability keep their own
			// types.
			return getCardTransmitter().transmit(requestAPDU);
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
	}
}
