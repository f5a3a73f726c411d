/*
 * Qualified signing for this card generation, where PIN entry and signing run over TCOS 3 secure
 * messaging. basicAuthenticatePrepare creates the secure messaging transmitter once and installs
 * it as the card transmitter. basicAuthenticateGui and cmdVerifySpe switch messaging on or off
 * around PIN verification, and basicSign turns message data encryption off for the signature
 * command only. Certificates must pass both the inherited check and the RenvetroEnvironment
 * filter.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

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
import de.obvara.security.smartcard.product.renvetro.common.RenvetroEnvironment;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

public class QSignApp extends AbstractSignApp implements IQSignApplication {

	/**
	 * Created lazily in basicAuthenticatePrepare and shared by every later card command; the
	 * methods that use it rely on that prepare step having run first.
	 */
	private Tcos3SecureMessaging smTransmitter;

	public QSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector directory, ICardHolderCertificateInfo[] certInfos,
			int qSigRestricted) {
		super(cardProduct, connection, directory, certInfos, qSigRestricted);
	}

	public QSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector directory, ICardHolderCertificateInfo certInfo,
			int qSigRestricted) {
		super(cardProduct, connection, directory, certInfo, qSigRestricted);
	}

	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate certificate) {
		boolean result = super.acceptCardHolderCertificate(certificate);
		if (result) {
			result = RenvetroEnvironment.get().isShowCertificate(certificate);
		}
		return result;
	}

	/**
	 * Secure messaging with encrypted data is started before the inherited GUI PIN entry, so the
	 * PIN goes to the card protected.
	 */
	@Override
	protected void basicAuthenticateGui() throws CardApplicationException {
		smTransmitter.startSecureMessaging();
		smTransmitter.setEncryptMessageData(true);
		super.basicAuthenticateGui();
	}

	@Override
	protected void basicAuthenticatePrepare() throws CardApplicationException {
		super.basicAuthenticatePrepare();

		// The null check keeps a single transmitter per instance, so repeated authentications
		// reuse it instead of creating another.
		if (this.smTransmitter == null) {
			try {
				smTransmitter = Tcos3SecureMessaging.create(getCardConnection());
				smTransmitter.setDisableSPE(isDisableSPE());
			} catch (CardException e) {
				throw new CardApplicationException(e);
			}
			// The transmitter is installed only after creation succeeds; a CardException is
			// rewrapped and no transmitter is set.
			setCardTransmitter(smTransmitter);
		}
	}

	@Override
	protected byte[] basicSign(byte[] digestInfo) throws CardApplicationException {
		IDigest digest = parseDigest(digestInfo);
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		cmdMseSetAlgoRefDS(2);
		// the signature command is sent without encrypted message data
		smTransmitter.setEncryptMessageData(false);
		byte[] resultArray;
		try {
			// The expected signature length in bytes follows from the key size, for example a
			// 2048-bit key gives 256.
			int modulusLength = getCardHolderCertificate().getKeyBitSize() / 8;
			byte[] sigInput = null;
			try {
				// The parsed digest is re-encoded by DigestEnvironment before sending, instead of
				// passing the caller's digestInfo bytes on unchanged.
				sigInput = DigestEnvironment.get().encode(digest);
			} catch (IOException e) {
				throw new CardApplicationException("can't encode digest", e);
			}
			ResponseAPDU signResult = cmdPsoComputeDigitalSignature(sigInput,
					modulusLength);
			resultArray = signResult.getData();
		} finally {
			// Encryption is switched back on also when the signature fails.
			smTransmitter.setEncryptMessageData(true);
		}
		return resultArray;
	}

	@Override
	protected ResponseAPDU cmdVerifySpe(IPinInfo pinInfo, String pinValue)
			throws CardApplicationException {
		// Secure messaging is stopped for the reader-side verification and restarted with
		// encryption right after, so later commands are protected again.
		smTransmitter.stopSecureMessaging();
		ResponseAPDU result = super.cmdVerifySpe(pinInfo, pinValue);
		smTransmitter.startSecureMessaging();
		smTransmitter.setEncryptMessageData(true);
		return result;
	}

	/**
	 * Left empty, so no card-side security reset is sent for this application.
	 */
	@Override
	protected void resetSecurityStateCard() throws CardApplicationException {
	}
}
