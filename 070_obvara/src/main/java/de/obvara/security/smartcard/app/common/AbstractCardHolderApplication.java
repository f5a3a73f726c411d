/*
 * Shared base for card applications bound to card-holder certificates: it keeps the application's
 * file-system path, the certificate descriptions it supports, the currently chosen certificate,
 * and a use counter checked against a restriction limit. Subclasses build card requests through
 * thin helpers that fetch a MANAGE SECURITY ENVIRONMENT or PERFORM SECURITY OPERATION command
 * object and send what it builds over the inherited connection. Operations call incUseCount before
 * using the card and basicOperationCleanup afterwards; once the counter reaches the limit,
 * resetSecurityState clears the verified PIN, zeroes the counter and resets the card so the next
 * operation must authenticate again.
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

public abstract class AbstractCardHolderApplication
		extends
			CardApplicationAdapter implements ICardHolderApplication {
	/**
	 * Number of operations allowed per authentication; -1 disables the limit. With a limit of 3,
	 * the third counted operation makes basicOperationCleanup reset the security state, since 3 >=
	 * 3.
	 */
	private final int restrictionCount;
	/**
	 * Operations counted since the last reset; only incUseCount raises it, and resetUseCount, also
	 * reached through resetSecurityState, sets it back to 0.
	 */
	private int useCount;

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * The path to the applications base directory in the file system
	 */
	private final CardFileSelector applicationPath;

	private final ICardHolderCertificateInfo[] cardHolderCertificateInfos;

	/**
	 * Built on first request from cardHolderCertificateInfos and reused afterwards; null means it
	 * has not been built yet.
	 */
	private List<ICardHolderCertificate> cardHolderCertificates;

	/**
	 * Certificate currently selected by callers; its PIN info drives authentication, and it stays
	 * null until setCardHolderCertificate is called.
	 */
	private ICardHolderCertificate cardHolderCertificate;

	/**
	 * Fixed name lists that subclasses return from their supported-algorithm and encoding-scheme
	 * queries; Arrays.asList gives fixed-size lists, so adding or removing elements throws
	 * UnsupportedOperationException.
	 */
	public final static Collection<String> DIGEST_ALGORITHMS_ALL = Arrays
			.asList("SHA1", "SHA256",
					"RIPEMD160");

	public final static Collection<String> DIGEST_ALGORITHMS_SHA1 = Arrays
			.asList("SHA1");

	public final static Collection<String> DIGEST_ALGORITHMS_SHA1_RIPEMD160 = Arrays
			.asList("SHA1",
					"RIPEMD160");

	public final static Collection<String> DIGEST_ALGORITHMS_SHA1_SHA256 = Arrays
			.asList("SHA1", "SHA256");

	public final static Collection<String> ENCRYPTION_ALGORITHMS_ALL = Arrays
			.asList("RSA",
					"ECDSA", "EC");

	public final static Collection<String> ENCRYPTION_ALGORITHMS_RSA = Arrays
			.asList("RSA");

	public final static Collection<String> ENCRYPTION_ALGORITHMS_ECDSA = Arrays
			.asList("ECDSA");

	public final static Collection<String> ENCRYPTION_ALGORITHMS_EC = Arrays
			.asList("EC");

	public final static Collection<String> ENCODING_SCHEMES_ALL = Arrays
			.asList("PKCS1Type1",
					"X509",
					"ISO9796-2-S1");

	public final static Collection<String> ENCODING_SCHEMES_PKCS1Type1 = Arrays
			.asList("PKCS1Type1");
	public final static Collection<String> ENCODING_SCHEMES_X509 = Arrays
			.asList("X509");
	public final static Collection<String> ENCODING_SCHEMES_ISO9796_2_S1 = Arrays
			.asList("ISO9796-2-S1");

	protected AbstractCardHolderApplication(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector path,
			ICardHolderCertificateInfo supportedCH, int restrictionCount) {
		super(cardProduct, cardConnection);
		this.applicationPath = path;
		// Wraps the single description in a one-element array so both constructors leave the field
		// in the same shape; a null argument yields an array holding null rather than a null
		// array.
		this.cardHolderCertificateInfos = new ICardHolderCertificateInfo[]{supportedCH};
		this.restrictionCount = restrictionCount;

		this.useCount = 0;
	}

	protected AbstractCardHolderApplication(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector path,
			ICardHolderCertificateInfo[] supportedCH, int restrictionCount) {
		super(cardProduct, cardConnection);
		this.applicationPath = path;
		// The caller's array is stored as given, not copied, so changes made to it before the
		// certificates are first built show up in that list.
		this.cardHolderCertificateInfos = supportedCH;
		this.restrictionCount = restrictionCount;

		this.useCount = 0;
	}

	protected void basicOperationCleanup() throws CardApplicationException {
		// The -1 check comes first so an unlimited application never resets here; otherwise a
		// limit of 0 resets after every operation, because any count is at least 0.
		if ((getRestrictionCount() != -1)
				&& (getUseCount() >= getRestrictionCount())) {

			// the use count reached the restriction count. We reset the
			// security status. Next time we have to authenticate again

			resetSecurityState();
		}
	}

	protected ResponseAPDU cmdMseRestore(int seId)
			throws CardApplicationException {
		// Each command helper follows this pattern: look up the command object for the card
		// product, let it build the request, send it, and return the raw response to the caller.
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createRestore(seId));
	}

	protected ResponseAPDU cmdMseSetAlgoRefAT(int algoRef)
			throws CardApplicationException {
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
		// -1 is rejected before any request is built, so a caller that passes -1 for the digest
		// algorithm gets an exception and nothing reaches the card.
		if (algoRef == -1) {
			throw new CardApplicationException(
					"Unsupported digest algorithm");
		}

		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createSetAlgoRefHT(algoRef));
	}

	protected ResponseAPDU cmdMseSetKeyRefAndAlgoDS(int keyRef,
			byte[] algoData) throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createSetKeyRefAndAlgoDS(keyRef,
				algoData));
	}

	protected ResponseAPDU cmdMseSetKeyRefAndAlgoRefAT(int keyRef,
			int algoRef) throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd
				.createSetKeyRefAndAlgoRefAT(keyRef, algoRef));
	}

	protected ResponseAPDU cmdMseSetKeyRefAndAlgoRefCT(int keyRef,
			int algoRef) throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd
				.createSetKeyRefAndAlgoRefCT(keyRef, algoRef));
	}

	protected ResponseAPDU cmdMseSetKeyRefAndAlgoRefDS(int keyRef,
			int algoRef) throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd
				.createSetKeyRefAndAlgoRefDS(keyRef, algoRef));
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

	/**
	 * The overloads taking le pass an expected response length through to the command builder; the
	 * ones without it leave that choice to the builder.
	 */
	protected ResponseAPDU cmdPsoComputeDigitalSignature(byte[] data)
			throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		return sendRequest(cmd, cmd.createComputeDigitalSignature(data));
	}

	protected ResponseAPDU cmdPsoComputeDigitalSignature(byte[] data,
			int le) throws CardApplicationException {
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

	protected ResponseAPDU cmdPsoDecipher(byte[] data, int le,
			int buffer_Length) throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		return sendRequest(cmd, cmd
				.createDecipher(data, le, buffer_Length));
	}

	protected ResponseAPDU cmdPsoHashUpload(byte[] data)
			throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		return sendRequest(cmd, cmd.createHashUpload(data));
	}

	public CardFileSelector getApplicationPath() {
		return this.applicationPath;
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		return getApplicationPath();
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		// Returns null until a certificate is chosen, so there is no PIN info to authenticate with
		// before setCardHolderCertificate is called.
		if (getCardHolderCertificate() != null) {
			return getCardHolderCertificate().getPinInfo();
		}
		return null;
	}

	@Override
	protected String getAuthenticationPromptExpanded(boolean short_Length) {
		// Combines the base prompt with the card, the current PIN info and the current
		// certificate; the last two are both null before a certificate is chosen.
		return CardApplicationTools.getAuthenticationPrompt(
				getAuthenticationPrompt(), getCard(),
				getAuthenticationPinInfo(), getCardHolderCertificate(),
				short_Length);
	}

	@Override
	public ICardHolderCertificate getCardHolderCertificate() {
		return this.cardHolderCertificate;
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	public int getRestrictionCount() {
		return this.restrictionCount;
	}

	@Override
	public List<ICardHolderCertificate> getSupportedCardHolderCertificates() {
		// Built once on first call; later calls return the same list instance, so callers share
		// it.
		if (this.cardHolderCertificates == null) {
			this.cardHolderCertificates = createCardHolderCertificates(this.cardHolderCertificateInfos);
		}
		return this.cardHolderCertificates;
	}

	public int getUseCount() {
		return this.useCount;
	}

	protected void incUseCount() {
		// No upper bound is checked here; enforcing the limit is left to basicOperationCleanup.
		this.useCount++;
	}

	protected final void resetSecurityState()
			throws CardApplicationException {
		// we have to authenticate again
		setVerifiedPinInfo(null);
		// The verified PIN and the counter are cleared in memory before the card command, so even
		// if the card reset throws, the application already treats itself as unauthenticated.
		resetUseCount();
		resetSecurityStateCard();
	}

	/**
	 * reset any security state (security environments, session keys, authenticated
	 * pins, ...) in the card
	 * 
	 * @throws CardApplicationException
	 */
	protected void resetSecurityStateCard() throws CardApplicationException {
		// default reset using MSE RESTORE
		cmdMseRestore(0x01);
	}

	protected void resetUseCount() {
		this.useCount = 0;
	}

	@Override
	public void setCardHolderCertificate(
			ICardHolderCertificate currentSigningCertificate) {
		// Only swaps the reference and does not call resetSecurityState, so a PIN verified earlier
		// stays recorded after switching certificates.
		this.cardHolderCertificate = currentSigningCertificate;
	}

}
