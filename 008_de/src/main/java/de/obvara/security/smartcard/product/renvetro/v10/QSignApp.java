/*
 * Provides a signature application that runs PIN verification and signing over a secure messaging
 * channel built on the card connection. basicAuthenticatePrepare creates the channel once and
 * installs it as the card transmitter. The verify overrides start encrypted messaging, and
 * basicSign uses the channel with data encryption switched off only for the signature command.
 * basicResetSecurityStateCard stops and discards the channel so that the next prepare builds a new
 * one. basicSign and both verify methods dereference the channel, so a prepare must come first.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.tcos.Tcos3SecureMessaging;
import de.obvara.security.smartcard.product.renvetro.common.RenvetroEnvironment;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

public class QSignApp extends AbstractSignApp implements IQSignApplication {

	/**
	 * a secure messaging view on the card connection
	 */
	private Tcos3SecureMessaging smTransmitter;

	public QSignApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector selector, ICardHolderCertificateInfo certificateInfo,
			int securityCondition) throws CardApplicationException {
		super(product, cardConnection, selector, certificateInfo, securityCondition);
	}

	public QSignApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector selector, ICardHolderCertificateInfo[] authenticationInfos,
			int securityCondition) throws CardApplicationException {
		super(product, cardConnection, selector, authenticationInfos, securityCondition);
	}

	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate certificate) {
		if (super.acceptCardHolderCertificate(certificate)) {
			return RenvetroEnvironment.get().isShowCertificate(certificate);
		}
		return false;
	}

	@Override
	protected void basicAuthenticatePrepare() throws CardApplicationException {
		super.basicAuthenticatePrepare();
		// An existing channel is reused across prepares. Only a newly created channel takes the
		// current isDisableSPE value, so a later change takes effect after a reset.
		if (smTransmitter == null) {
			try {
				smTransmitter = Tcos3SecureMessaging.create(getCardConnection());
			} catch (CardException e) {
				throw new CardApplicationException(e);
			}
			smTransmitter.setDisableSPE(isDisableSPE());
		}
		// This runs on every prepare, including when the channel already existed.
		setCardTransmitter(smTransmitter);
	}

	@Override
	protected void basicResetSecurityStateCard() {
		if (smTransmitter != null) {
			try {
				// A failure to stop is ignored, so the reference is still cleared and the reset
				// does not throw.
				smTransmitter.stopSecureMessaging();
			} catch (CardApplicationException ex) {
				// ignore
			}
			smTransmitter = null;
		}
	}

	@Override
	protected byte[] basicSign(byte[] digest) throws CardApplicationException {
		// The digest bytes are parsed into a digest object, and its encoded form, not the raw
		// input, is what the card signs.
		IDigest reader = parseDigest(digest);
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo().getReference());
		cmdMseSetAlgoRefDS(2);
		// Encryption is disabled only around the compute-signature command. The finally block
		// switches it back on even if encoding or the card command fails, so later commands are
		// encrypted again.
		smTransmitter.setEncryptMessageData(false);
		byte[] signature;
		try {
			// The expected signature length is in whole bytes, e.g. 2048 bits gives 256.
			int keyLengthBytes = getCardHolderCertificate().getKeyBitSize() / 8;
			byte[] encoded;
			try {
				encoded = reader.getEncoded();
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
			signature = cmdPsoComputeDigitalSignature(encoded, keyLengthBytes)
					.getData();
		} finally {
			smTransmitter.setEncryptMessageData(true);
		}
		return signature;
	}

	/*
	 * The verify is sent under encrypted secure messaging.
	 */
	@Override
	protected ResponseAPDU cmdVerify(IPinInfo pinInfo, char[] pin)
			throws CardApplicationException {
		// The channel must already exist. Encryption is forced on whatever its previous setting
		// was.
		smTransmitter.startSecureMessaging();
		smTransmitter.setEncryptMessageData(true);
		return super.cmdVerify(pinInfo, pin);
	}

	@Override
	protected ResponseAPDU cmdVerifySpe(IPinInfo pinInfo, String pinValue)
			throws CardApplicationException {
		// secure messaging is suspended while the terminal handles the PIN entry
		smTransmitter.stopSecureMessaging();
		// If the base verify throws, messaging is not restarted in this method.
		ResponseAPDU result = super.cmdVerifySpe(pinInfo, pinValue);
		// restart encrypted secure messaging for the following commands
		smTransmitter.startSecureMessaging();
		smTransmitter.setEncryptMessageData(true);
		return result;
	}
}
