/*
 * Base class for card holder applications that keeps the application path, the certificate infos,
 * a lazily built certificate list, the selected certificate and a use counter. Its cmd helpers
 * each build a MANAGE SECURITY ENVIRONMENT or PERFORM SECURITY OPERATION command and send it
 * through sendRequest. A signing subclass such as AbstractAuthenticateApp calls incUseCount before
 * its card operation and basicOperationCleanup afterwards. basicOperationCleanup resets the
 * security state once the counter reaches a restriction count other than -1. The reset on the card
 * restores security environment 1 and only logs a failure.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationTools;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.security.smartcard.model.cmd.ICmdPerformSecurityOperation;
import de.obvara.tools.message.MessageBundle;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a default implementation of an <code>ICardHolderApplication</code>
 * interface, providing some basic abilities that are common to several card
 * implementations.
 * 
 */
public abstract class AbstractCardHolderApplication extends
		CardApplicationAdapter implements ICardHolderApplication {

	/**
	 * Uses counted since the last basicResetUseCount; only incUseCount raises it, and
	 * basicOperationCleanup compares it with the restriction count.
	 */
	private int useCount = 0;

	private static final MessageBundle Msg = PACKAGE.Messages;
	private static final Logger Log = PACKAGE.Log;

	/**
	 * The path to the application that handles the certificate
	 */
	private final CardFileSelector applicationPath;

	/**
	 * Always an array: the single-info constructor wraps its argument, while the array constructor
	 * keeps the caller's array itself without copying it.
	 */
	private final ICardHolderCertificateInfo cardHolderCertificateInfos[];
	/**
	 * Stays null until the first getSupportedCardHolderCertificates call builds it from
	 * cardHolderCertificateInfos.
	 */
	private List<ICardHolderCertificate> cardHolderCertificates;

	/**
	 * Certificate chosen through setCardHolderCertificate; the authentication PIN info and the
	 * prompt are both derived from it, and it is null until set.
	 */
	private ICardHolderCertificate cardHolderCertificate;

	/**
	 * These name lists come from Arrays.asList, so they are fixed-size and shared by every
	 * instance; calling add or remove on them throws UnsupportedOperationException.
	 */
	public static final Collection<String> DIGEST_ALGORITHMS_ALL = Arrays
			.asList(new String[] { "SHA1",
					"SHA256", "SHA384",
					"SHA512",
					"RIPEMD160",
					"RIPEMD256" });

	public static final Collection<String> DIGEST_ALGORITHMS_SHA1 = Arrays
			.asList(new String[] { "SHA1" });

	public static final Collection<String> DIGEST_ALGORITHMS_SHA1_SHA256_RIPEMD160 = Arrays
			.asList(new String[] { "SHA1",
					"SHA256", "RIPEMD160" });

	public static final Collection<String> DIGEST_ALGORITHMS_SHA1_SHA256_RIPEMD160_RIPEMD256 = Arrays
			.asList(new String[] { "SHA1",
					"SHA256", "RIPEMD160",
					"RIPEMD256" });

	/**
	 * AbstractAuthenticateApp reports ENCRYPTION_ALGORITHMS_RSA as its supported set, which
	 * matches its "RSA" default.
	 */
	public static final Collection<String> ENCRYPTION_ALGORITHMS_ALL = Arrays
			.asList(new String[] { "RSA",
					"ECDSA", "EC" });

	public static final Collection<String> ENCRYPTION_ALGORITHMS_RSA = Arrays
			.asList(new String[] { "RSA" });

	public static final Collection<String> ENCRYPTION_ALGORITHMS_ECDSA = Arrays
			.asList(new String[] { "ECDSA" });

	public static final Collection<String> ENCRYPTION_ALGORITHMS_EC = Arrays
			.asList(new String[] { "EC" });

	/**
	 * "PKCS1Type1" in these lists is the same string that AbstractAuthenticateApp returns as its
	 * default encoding scheme.
	 */
	public static final Collection<String> ENCODING_SCHEMES_ALL = Arrays
			.asList(new String[] { "PKCS1Type1",
					"X509", "ISO9796-2-S1" });

	public static final Collection<String> ENCODING_SCHEMES_PKCS1Type1 = Arrays
			.asList(new String[] { "PKCS1Type1" });

	public static final Collection<String> ENCODING_SCHEMES_X509 = Arrays
			.asList(new String[] { "X509" });

	public static final Collection<String> ENCODING_SCHEMES_ISO9796_2_S1 = Arrays
			.asList(new String[] { "ISO9796-2-S1" });

	protected AbstractCardHolderApplication(ICardProduct cardProduct,
			ICardConnection connection, CardFileSelector applicationPath,
			ICardHolderCertificateInfo cardHolderCertificateInfo,
			int restrictionCount) throws CardApplicationException {
		super(cardProduct, connection, restrictionCount);
		this.applicationPath = applicationPath;
		// Wrapping the single info keeps both constructors in the same shape; a null info yields a
		// one-element array holding null rather than an empty array.
		cardHolderCertificateInfos = new ICardHolderCertificateInfo[] { cardHolderCertificateInfo };
	}

	protected AbstractCardHolderApplication(ICardProduct cardProduct,
			ICardConnection connection, CardFileSelector applicationPath,
			ICardHolderCertificateInfo cardHolderCertificateInfos[],
			int restrictionCount) throws CardApplicationException {
		super(cardProduct, connection, restrictionCount);
		this.applicationPath = applicationPath;
		this.cardHolderCertificateInfos = cardHolderCertificateInfos;
	}

	/*
	 * Reset the security state once the use count has reached a restricted
	 * (not -1, i.e. not unlimited) restriction count.
	 */
	protected void basicOperationCleanup() throws CardApplicationException {
		// A restriction count of -1 means unlimited, so no reset happens. With a count of 1, the
		// first sign raises useCount to 1, and since 1 >= 1 the state is reset. With a count of 3,
		// the reset comes after the third use.
		if ((getRestrictionCount() != -1)
				&& (getUseCount() >= getRestrictionCount())) {
			basicResetSecurityState();
		}
	}

	@Override
	protected void basicResetSecurityStateCard() {
		try {
			// The exception is caught and only logged, so a failed restore of environment 1 never
			// reaches the caller of the reset.
			cmdMseRestore(1);
		} catch (CardApplicationException e) {
			Log.log(Level.WARNING, "failed to reset security state ("
					+ e.getMessage() + ")");
		}
	}

	/**
	 * Explicit reset of useCount.
	 */
	@Override
	protected void basicResetUseCount() {
		// This only zeroes the counter and sends nothing to the card.
		useCount = 0;
	}

	protected ResponseAPDU cmdMseSetAlgoRefAT(int algoRef)
			throws CardApplicationException {
		// Each cmd helper follows the same steps: fetch the command builder for the interface, let
		// it create the APDU for the given references or data, send it, and return the card's
		// response unchanged.
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createSetAlgoRefAT(algoRef));
	}

	protected ResponseAPDU cmdMseSetAlgoRefCT(int algoRef)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createSetAlgoRefCT(algoRef));
	}

	protected ResponseAPDU cmdMseSetAlgoRefDS(int algoRef)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createSetAlgoRefDS(algoRef));
	}

	protected ResponseAPDU cmdMseSetAlgoRefHT(int algoRef)
			throws CardApplicationException {
		// -1 marks a digest without an algorithm reference; it is rejected before any command is
		// built, so no APDU goes to the card.
		if (algoRef == -1) {
			throw new CardApplicationException("Unsupported digest algorithm");
		}
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createSetAlgoRefHT(algoRef));
	}

	protected ResponseAPDU cmdMseSetKeyRefAndAlgoAT(int keyRef, byte[] algoData)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createSetKeyRefAndAlgoAT(keyRef, algoData));
	}

	protected ResponseAPDU cmdMseSetKeyRefAndAlgoDS(int keyRef, byte[] algoData)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createSetKeyRefAndAlgoDS(keyRef, algoData));
	}

	protected ResponseAPDU cmdMseSetKeyRefAndAlgoRefAT(int keyRef, int algoRef)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createSetKeyRefAndAlgoRefAT(keyRef, algoRef));
	}

	protected ResponseAPDU cmdMseSetKeyRefAndAlgoRefCT(int keyRef, int algoRef)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createSetKeyRefAndAlgoRefCT(keyRef, algoRef));
	}

	protected ResponseAPDU cmdMseSetKeyRefAndAlgoRefDS(int keyRef, int algoRef)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createSetKeyRefAndAlgoRefDS(keyRef, algoRef));
	}

	protected ResponseAPDU cmdMseSetKeyRefAT(int keyRef)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createSetKeyRefAT(keyRef));
	}

	protected ResponseAPDU cmdMseSetKeyRefCT(int keyRef)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createSetKeyRefCT(keyRef));
	}

	protected ResponseAPDU cmdMseSetKeyRefDS(int keyRef)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createSetKeyRefDS(keyRef));
	}

	protected ResponseAPDU cmdPsoComputeDigitalSignature(byte[] data)
			throws CardApplicationException {
		// The PERFORM SECURITY OPERATION helpers follow the same pattern; the overloads with le
		// pass the expected response length on to the command builder.
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		return sendRequest(cmd, cmd.createComputeDigitalSignature(data));
	}

	protected ResponseAPDU cmdPsoComputeDigitalSignature(byte[] data, int le)
			throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		return sendRequest(cmd, cmd.createComputeDigitalSignature(data, le));
	}

	protected ResponseAPDU cmdPsoDecipher(byte[] data)
			throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		return sendRequest(cmd, cmd.createDecipher(data));
	}

	protected ResponseAPDU cmdPsoDecipher(byte[] data, int le)
			throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		return sendRequest(cmd, cmd.createDecipher(data, le));
	}

	protected ResponseAPDU cmdPsoDecipher(byte[] data, int offset, int length)
			throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		return sendRequest(cmd, cmd.createDecipher(data, offset, length));
	}

	protected ResponseAPDU cmdPsoHashUpload(byte[] digest)
			throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		return sendRequest(cmd, cmd.createHashUpload(digest));
	}

	public CardFileSelector getApplicationPath() {
		return applicationPath;
	}

	/**
	 * The path that must be selected to authenticate
	 */
	@Override
	protected CardFileSelector getAuthenticationPath() {
		// Authentication selects the same path as the application itself.
		return getApplicationPath();
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		// With no certificate selected there is no PIN info, so null is returned.
		if (getCardHolderCertificate() != null) {
			return getCardHolderCertificate().getPinInfo();
		}
		return null;
	}

	@Override
	protected String getAuthenticationPromptExpanded(boolean retryCount) {
		// The prompt combines the base prompt, the card, the PIN info and the selected
		// certificate, and the retryCount flag is passed through as given.
		return CardApplicationTools.getAuthenticationPrompt(
				getAuthenticationPrompt(), getCard(), getAuthenticationPinInfo(),
				getCardHolderCertificate(), retryCount);
	}

	@Override
	public ICardHolderCertificate getCardHolderCertificate() {
		return cardHolderCertificate;
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	public List<ICardHolderCertificate> getSupportedCardHolderCertificates() {
		// The list is built once and then cached, so later calls return the same list object.
		if (cardHolderCertificates == null) {
			cardHolderCertificates = createCardHolderCertificates(cardHolderCertificateInfos);
		}
		return cardHolderCertificates;
	}

	/**
	 * Return a counter that counts the uses of authentication for this
	 * application.
	 */
	public int getUseCount() {
		return useCount;
	}

	protected void incUseCount() {
		// AbstractAuthenticateApp.sign calls this after authenticate and before basicSign, so a
		// signature that fails on the card has still been counted.
		useCount++;
	}

	@Override
	public void setCardHolderCertificate(
			ICardHolderCertificate cardHolderCertificate) {
		// Replacing the selection changes the PIN info and the prompt used for the next
		// authentication; passing null makes getAuthenticationPinInfo return null.
		this.cardHolderCertificate = cardHolderCertificate;
	}

}
