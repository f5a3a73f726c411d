package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.card.RequestChainingCardTransmitter;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.authenticate.IPasswordProvider;

import java.util.logging.Logger;

/**
 * Holds per-connection application state: the transmitter, the selected DF and EF, the verified
 * PIN, the SPE flags and the password provider. Obtain instances through create() so that each
 * connection has exactly one.
 */
public class CardApplicationState {

	/**
	 * The log channel to be used for all messages of this package.
	 */
	private static Logger Log = PACKAGE.Log;

	private final ICardConnection cardConnection;

	/**
	 * This stays null until setCardTransmitter is called.
	 */
	private ICardTransmitter cardTransmitter;

	private IPasswordProvider passwordProvider;

	private IPinInfo verifiedPinInfo;

	private boolean disableSPE;

	private boolean enforceSPE;

	private CardFileSelector currentEf;

	private CardFileInfo currentEfFileInfo;

	/**
	 * Starts at the root DF. The matching file info stays null until setCurrentDf supplies one.
	 */
	private CardFileSelector currentDf = CardFilePath.ROOT;

	private CardFileInfo currentDfFileInfo;

	/**
	 * Only setInitialized changes this flag. Neither create() nor the constructor sets it.
	 */
	private boolean initialized = false;

	/**
	 * This is the general attribute to store a CardApplicationState with the
	 * card connection. This is no public attribute, because all interaction
	 * must be handled via the provided {@link CardApplicationState} interface.
	 */
	private static final Attribute ATTR_STATE = new Attribute("state");

	/**
	 * The class-wide lock stops two threads from attaching two different states to the same
	 * connection. Later calls return the state that is already attached.
	 */
	protected static synchronized CardApplicationState create(ICardConnection connection) {
		CardApplicationState state = (CardApplicationState) connection.getAttribute(ATTR_STATE);
		if (state == null) {
			state = new CardApplicationState(connection);
			connection.setAttribute(ATTR_STATE, state);
		}
		return state;
	}

	protected CardApplicationState(ICardConnection cardConnection) {
		this.cardConnection = cardConnection;
		// Both SPE flags are copied from the environment once. Later changes to the environment do
		// not affect an existing state.
		this.enforceSPE = SmartcardEnvironment.get().isEnforceSPE();
		this.disableSPE = SmartcardEnvironment.get().isDisableSPE();
	}

	/**
	 * Get the cardConnection
	 * 
	 * @return Returns the cardConnection.
	 */
	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	/**
	 * Get the cardTransmitter
	 * 
	 * @return Returns the cardTransmitter.
	 */
	public ICardTransmitter getCardTransmitter() {
		return cardTransmitter;
	}

	/**
	 * @return Returns the currentDf.
	 */
	public CardFileSelector getCurrentDf() {
		return currentDf;
	}

	/**
	 * Get the currentDfFileInfo
	 * 
	 * @return Returns the currentDfFileInfo.
	 */
	public CardFileInfo getCurrentDfFileInfo() {
		return currentDfFileInfo;
	}

	/**
	 * Get the currentEf
	 * 
	 * @return Returns the currentEf.
	 */
	public CardFileSelector getCurrentEf() {
		return currentEf;
	}

	/**
	 * Get the currentEfFileInfo
	 * 
	 * @return Returns the currentEfFileInfo.
	 */
	public CardFileInfo getCurrentEfFileInfo() {
		return currentEfFileInfo;
	}

	/**
	 * @return Returns the passwordProvider.
	 */
	public IPasswordProvider getPasswordProvider() {
		return passwordProvider;
	}

	/**
	 * Get the verifiedPinInfo
	 * 
	 * @return Returns the verifiedPinInfo.
	 */
	public IPinInfo getVerifiedPinInfo() {
		return verifiedPinInfo;
	}

	/**
	 * Get the disableSPE
	 * 
	 * @return Returns the disableSPE.
	 */
	public boolean isDisableSPE() {
		return disableSPE;
	}

	/**
	 * Get the enforceSPE
	 * 
	 * @return Returns the enforceSPE.
	 */
	public boolean isEnforceSPE() {
		return enforceSPE;
	}

	protected boolean isInitialized() {
		return initialized;
	}

	/**
	 * Set the cardTransmitter
	 * 
	 * @param cardTransmitter
	 *            The cardTransmitter to set.
	 */
	public void setCardTransmitter(ICardTransmitter cardTransmitter) {
		// Passing null installs a RequestChainingCardTransmitter on this connection. After this
		// call the transmitter is never null.
		this.cardTransmitter = cardTransmitter;
		// fall back to a default transmitter
		if (cardTransmitter == null) {
			this.cardTransmitter = new RequestChainingCardTransmitter(getCardConnection());
		}
	}

	/**
	 * Set the currentDf and potentially the corresponding
	 * {@link CardFileInfo}.
	 * 
	 * @param currentDf
	 *            The currentDf to set.
	 * @param fileInfo
	 *            The corresponding fileInfo or null.
	 */
	public void setCurrentDf(CardFileSelector currentDf, CardFileInfo fileInfo) {
		// Any DF change, even to the same DF, forgets the verified PIN. The current EF is left as
		// it was.
		setVerifiedPinInfo(null);
		this.currentDf = currentDf;
		this.currentDfFileInfo = fileInfo;
	}

	/**
	 * Set the currentEf and potentially the corresponding
	 * {@link CardFileInfo}.
	 * 
	 * @param currentEf
	 *            The currentEf to set.
	 * @param fileInfo
	 *            The corresponding fileInfo or null.
	 */
	public void setCurrentEf(CardFileSelector currentEf, CardFileInfo fileInfo) {
		// Changing the EF keeps the verified PIN.
		this.currentEf = currentEf;
		this.currentEfFileInfo = fileInfo;
	}

	/**
	 * Set the disableSPE
	 * 
	 * @param disableSPE
	 *            The disableSPE to set.
	 */
	public void setDisableSPE(boolean disableSPE) {
		this.disableSPE = disableSPE;
	}

	/**
	 * Set the enforceSPE
	 * 
	 * @param enforceSPE
	 *            The enforceSPE to set.
	 */
	public void setEnforceSPE(boolean enforceSPE) {
		this.enforceSPE = enforceSPE;
	}

	protected void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	/**
	 * Set the passwordProvider
	 * 
	 * @param passwordProvider
	 *            The passwordProvider to set.
	 */
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

	/**
	 * Set the verifiedPinInfo
	 * 
	 * @param verifiedPinInfo
	 *            The verifiedPinInfo to set.
	 */
	public void setVerifiedPinInfo(IPinInfo verifiedPinInfo) {
		this.verifiedPinInfo = verifiedPinInfo;
	}

}
