package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.tcos.Tcos3SecureMessaging;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

/**
 * Implementation of the {@link IQSignApplication} for the RenveTro NetKey3.x
 * product.
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication {

	/**
	 * Created once in basicAuthenticatePrepare and installed as the card transmitter.
	 * basicAuthenticateGui, basicSign and cmdVerifySpe need it to be non-null, so preparation must
	 * run first.
	 */
	private Tcos3SecureMessaging smTransmitter;

	/**
	 * @param product
	 * @param cardConnection
	 * @param applicationDirectory
	 * @param cardHolderCertificateInfo
	 * @param qSigRestriction
	 *            A flag holding the type of QSignCredential.
	 *            {@link RenvetroTools#QSIG_RESTRICTED_UNKNOWN} - not a qsig
	 *            credential {@link RenvetroTools#QSIG_RESTRICTED_YES} - qsig
	 *            credential with restricted key reference yet.
	 *            {@link RenvetroTools#QSIG_RESTRICTED_NO} - qsig credential with
	 *            unrestricted key reference
	 */
	public QSignApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector applicationDirectory,
			ICardHolderCertificateInfo cardHolderCertificateInfo,
			int qSigRestriction) throws CardApplicationException {
		super(product, cardConnection, applicationDirectory,
				cardHolderCertificateInfo, qSigRestriction);
	}

	/**
	 * @param product
	 * @param cardConnection
	 * @param applicationDirectory
	 * @param cardHolderCertificateInfos
	 * @param qSigRestriction
	 *            A flag holding the type of QSignCredential.
	 *            {@link RenvetroTools#QSIG_RESTRICTED_UNKNOWN} - not a qsig
	 *            credential {@link RenvetroTools#QSIG_RESTRICTED_YES} - qsig
	 *            credential with restricted key reference yet.
	 *            {@link RenvetroTools#QSIG_RESTRICTED_NO} - qsig credential with
	 *            unrestricted key reference
	 */
	public QSignApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector applicationDirectory,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos,
			int qSigRestriction) throws CardApplicationException {
		super(product, cardConnection, applicationDirectory,
				cardHolderCertificateInfos, qSigRestriction);
	}

	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate cert) {
		if (super.acceptCardHolderCertificate(cert)) {
			return (!RenvetroTools.isPlaceholderCertificate(cert));
		}
		return (false);
	}

	/**
	 * Start secure messaging, then authenticate to the gui.
	 */
	@Override
	protected void basicAuthenticateGui() throws CardApplicationException {
		//
		// switch on secure messaging with encrypted data
		smTransmitter.startSecureMessaging();
		// Encryption is enabled only after secure messaging has started. The inherited GUI
		// authentication then runs over the encrypted channel.
		smTransmitter.setEncryptMessageData(true);
		//
		// actual authentication
		super.basicAuthenticateGui();
	}

	/**
	 * 
	 * catch the lifecycle methods to switch on Tcos Secure Messaging.
	 * 
	 */
	@Override
	protected void basicAuthenticatePrepare() throws CardApplicationException {
		// Base preparation runs before the transmitter is stacked. Later calls reuse the existing
		// transmitter rather than creating another one.
		super.basicAuthenticatePrepare();
		//
		// stack secure messaging
		if (smTransmitter == null) {
			try {
				smTransmitter = Tcos3SecureMessaging.create(getCardConnection());
				//
				smTransmitter.setDisableSPE(isDisableSPE());
			} catch (CardException e) {
				throw new CardApplicationException(e);
			}
			// The transmitter is installed only after creation succeeded and the SPE setting was
			// applied. On CardException, no transmitter is set.
			setCardTransmitter(smTransmitter);
		}
	}

	@Override
	protected byte[] basicSign(byte[] input) throws CardApplicationException {
		// when QSign'ing we give the card a parsed digest
		IDigest digest = parseDigest(input);
		//
		// set the key reference
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		// set the algorithm reference - hard coded to 2
		cmdMseSetAlgoRefDS(2);
		// do not encrypt the message data when sending the digest to TCOS
		smTransmitter.setEncryptMessageData(false);
		ResponseAPDU r;
		try {
			int keySize = getCardHolderCertificate().getKeyBitSize() / 8;
			byte[] encoded;
			try {
				// The parsed digest is encoded again through the digest environment, and that
				// encoded form is what the card receives.
				encoded = DigestEnvironment.get().encode(digest);
			} catch (IOException e) {
				throw new CardApplicationException("can't encode digest", e);
			}
			// Sent while encryption is off, as set above. keySize is in bytes, for example 256 for
			// a 2048 bit key.
			r = cmdPsoComputeDigitalSignature(encoded, keySize);
		} finally {
			// switch back to encrypted data, also when the signature fails
			smTransmitter.setEncryptMessageData(true);
		}
		return r.getData();
	}

	@Override
	protected ResponseAPDU cmdVerifySpe(IPinInfo pinInfo, String pin)
			throws CardApplicationException {
		//
		// turn off secure messaging for the VERIFY command
		smTransmitter.stopSecureMessaging();
		// The SPE VERIFY goes out with secure messaging stopped. Afterwards secure messaging
		// restarts with encryption on, the same state basicAuthenticateGui sets.
		ResponseAPDU r = super.cmdVerifySpe(pinInfo, pin);
		//
		// turn on SM again
		smTransmitter.startSecureMessaging();
		smTransmitter.setEncryptMessageData(true);
		return r;
	}

	/**
	 * Only the verified PIN info held by the application is cleared. No command is sent to the
	 * card.
	 */
	@Override
	protected void basicResetSecurityStateCard() {
		//
		// this is only the 'card side' security state clear
		setVerifiedPinInfo(null);
	}

}
