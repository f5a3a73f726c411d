/*
 * Runs the card description loaded by RenvetroTools.loadCardInfo against a StandInSmartcard in
 * StandInCardTerminals, first with raw ISO commands and then through the card product that
 * CardInfoCardProductFactory builds. Before each test a new card is inserted and CardSystem is
 * pointed at those terminals. The ATR historical bytes are then checked against the description
 * and a transacted connection is opened. After each test the connection is closed and CardSystem
 * is cleared.
 */
package de.obvara.security.smartcard.product.renvetro.g2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.cardinfo.CiCertificate;
import de.obvara.security.smartcard.cardinfo.CiPin;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.iso.cmd.ISOCmdManageSecurityEnvironment;
import de.obvara.security.smartcard.iso.cmd.ISOCmdPerformSecurityOperation;
import de.obvara.security.smartcard.iso.cmd.ISOCmdReadBinary;
import de.obvara.security.smartcard.iso.cmd.ISOCmdResetRetryCounter;
import de.obvara.security.smartcard.iso.cmd.ISOCmdSelect;
import de.obvara.security.smartcard.iso.cmd.ISOCmdVerify;
import de.obvara.security.smartcard.model.CardInfoCardProductFactory;
import de.obvara.security.smartcard.model.CardProductOutlet;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.smartcard.StandInCardTerminals;
import stubs.smartcard.StandInSmartcard;

/**
 * The RenveTro g2 card description (the resource RenvetroTools.loadCardInfo reads) drives
 * the work with the stand-in card: recognise it by ATR, read the holder certificate, verify
 * the PIN (with its retry counter) and sign.
 */
class RenvetroCardStandInTest {

	/**
	 * Resource path given to the CardInfoCardProductFactory in the card product test.
	 */
	static final String CARD_XML = "/de/obvara/security/smartcard/product/renvetro/card.xml";

	/**
	 * Loaded again before each test.
	 */
	CiCard cardInfo;

	/**
	 * Opened in connect and closed in close; every command of a test goes through it.
	 */
	ICardConnection connection;

	@BeforeEach
	void connect() throws Exception {
		cardInfo = RenvetroTools.loadCardInfo();
		StandInCardTerminals.getTerminal().insert(new StandInSmartcard());
		CardSystem.set(new CardSystem(new StandInCardTerminals()));
		ICard card = CardSystem.get().getCardTerminals()[0].getCard();
		// Only the first ATR of the description is compared, and only its historical bytes.
		assertArrayEquals(cardInfo.getIdentification().getAtr().get(0).getHistoricalValue(),
				card.getAtr().getHistoricalBytes());
		connection = CardTools.connectTransacted(card, 5000);
	}

	@AfterEach
	void close() throws Exception {
		connection.close(1);
		CardSystem.set(null);
	}

	ResponseAPDU send(de.obvara.security.smartcard.card.RequestAPDU request) throws Exception {
		return connection.transmit(request);
	}

	/**
	 * Picks the certificate entry of the description by id; orElseThrow fails with
	 * NoSuchElementException if there is none.
	 */
	CiCertificate certificate(String id) {
		return cardInfo.getCertificates().stream().filter(c -> c.getId().equals(id)).findFirst()
				.orElseThrow();
	}

	/**
	 * Select the file of the description from the MF, id by id, and read it.
	 */
	byte[] read(CardFilePath path) throws Exception {
		ISOCmdSelect select = new ISOCmdSelect();
		assertTrue(send(select.createSelectMf()).isOk());
		// Path entry 0 (the MF) and the last entry (the EF) are skipped here; each DF in between
		// is selected as a child of the one before.
		for (CardFileId id : path.getFileIds().subList(1, path.size() - 1)) {
			assertTrue(send(select.createSelectChildDf(id)).isOk());
		}
		assertTrue(send(select.createSelectChildEf(path.getFileId())).isOk());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ResponseAPDU r;
		do {
			// Reads chunks of 0xE0 = 224 bytes at the offset of the bytes read so far, and keeps
			// the data of the last response too. A 500-byte file, for example, is read as 224, 224
			// and 52 bytes, the last with 6282.
			r = send(new ISOCmdReadBinary().create(out.size(), 0xE0));
			out.writeBytes(r.getData());
		} while (r.isOk());
		// The loop may only end on 6282 (end of file reached before the requested length).
		assertEquals(0x6282, r.getSw());
		return out.toByteArray();
	}

	@Test
	void readCertificateVerifyPinAndSign() throws Exception {
		assertEquals("renvetro.g2", cardInfo.getId());
		// C.CH.AUT is looked up by id; its file path, key reference and PIN all come from the
		// description.
		CiCertificate info = certificate("C.CH.AUT");
		X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(read(info.getFile().asSelector()
						.getFilePath())));
		assertTrue(certificate.getSubjectX500Principal().getName().contains("Stand-in Card Holder"));

		// signing is refused until the PIN of the certificate is verified
		int keyRef = info.getPrivateKey().getRef();
		// MANAGE SECURITY ENVIRONMENT selects the signing key. Without a verified PIN the
		// signature command below is answered 6982 (security status not satisfied).
		assertTrue(send(new ISOCmdManageSecurityEnvironment().createSetKeyRefDS(keyRef)).isOk());
		// DER DigestInfo of a SHA-256 hash with NULL parameters, the block that SHA256withRSA
		// verification expects inside the signature.
		byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256,
				DERNull.INSTANCE), MessageDigest.getInstance("SHA-256").digest("to be signed".getBytes()))
				.getEncoded();
		assertEquals(0x6982, send(new ISOCmdPerformSecurityOperation()
				.createComputeDigitalSignature(digestInfo, 256)).getSw());

		CiPin pin = info.getPin();
		// The codec of the description turns the PIN characters into the block that VERIFY sends.
		IPinCodec codec = pin.getCodec().asCodec();
		assertTrue(send(new ISOCmdVerify().create(pin.getRef(),
				codec.encode(StandInSmartcard.PIN_GLOBAL.toCharArray()))).isOk());
		ResponseAPDU signature = send(new ISOCmdPerformSecurityOperation()
				.createComputeDigitalSignature(digestInfo, 256));
		assertTrue(signature.isOk());
		// Verifying on the host with the certificate's public key shows that the card signed with
		// the key belonging to that certificate.
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(certificate.getPublicKey());
		verifier.update("to be signed".getBytes());
		assertTrue(verifier.verify(signature.getData()));
	}

	@Test
	void pinRetryCounterLocksAndResetCodeUnlocks() throws Exception {
		CiPin pin = certificate("C.CH.QES").getPin();
		IPinCodec codec = pin.getCodec().asCodec();
		ISOCmdSelect select = new ISOCmdSelect();
		send(select.createSelectMf());
		// The PIN lives in DF 1FFF, so that DF is selected first; the result of the MF select is
		// not checked.
		assertTrue(send(select.createSelectChildDf(new CardFileId("1FFF"))).isOk());
		ISOCmdVerify verify = new ISOCmdVerify();
		// VERIFY without data only asks for the status: 63Cx means x retries left, here 3.
		assertEquals(0x63C3, send(verify.create(pin.getRef())).getSw());
		byte[] wrong = codec.encode("000000".toCharArray());
		assertEquals(0x63C2, send(verify.create(pin.getRef(), wrong)).getSw());
		assertEquals(0x63C1, send(verify.create(pin.getRef(), wrong)).getSw());
		// The third wrong PIN uses up the counter: 6983, authentication method blocked.
		assertEquals(0x6983, send(verify.create(pin.getRef(), wrong)).getSw());
		// locked: even the right PIN is refused
		byte[] right = codec.encode(StandInSmartcard.PIN_QES.toCharArray());
		assertEquals(0x6983, send(verify.create(pin.getRef(), right)).getSw());

		// the reset code of the description (PIN2.QES) resets the counter
		CiPin puk = cardInfo.getPins().stream().filter(p -> p.getResettedPin() == pin).findFirst().orElseThrow();
		byte[] pukBlock = puk.getCodec().asCodec().encode(StandInSmartcard.PUK_QES.toCharArray());
		// The reset uses the resetting code only, so the PIN keeps its value: PIN_QES verifies
		// afterwards.
		assertTrue(send(new ISOCmdResetRetryCounter().createWithResettingCode(pin.getRef(),
				pukBlock)).isOk());
		assertEquals(0x63C3, send(verify.create(pin.getRef())).getSw());
		assertTrue(send(verify.create(pin.getRef(), right)).isOk());
		// After a successful VERIFY, the status query answers 9000 instead of 63Cx.
		assertEquals(0x9000, send(verify.create(pin.getRef())).getSw());
	}

	/**
	 * Same DER DigestInfo of a SHA-256 hash as in the first test, built from the given text.
	 */
	byte[] digestInfo(String text) throws Exception {
		return new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256,
				DERNull.INSTANCE), MessageDigest.getInstance("SHA-256").digest(text.getBytes()))
				.getEncoded();
	}

	/**
	 * The card product of the description (registered as DebugCardTools registers its card):
	 * PIN states, a wrong PIN that lowers the retry counter, the card's certificates and an
	 * advanced signature that the certificate verifies.
	 */
	@Test
	void cardProductWorksWithTheCard() throws Exception {
		new SmartcardEnvironment();
		CardInfoCardProductFactory factory = new CardInfoCardProductFactory();
		factory.setCardInfoFile(CARD_XML);
		// getCardProduct only finds products of registered factories, so registration must come
		// before the lookup.
		CardProductOutlet.get().registerCardProductFactory(factory);
		ICardProduct product = CardProductTools.getCardProduct(connection);
		// the outlet is the process's: the next card test registers its own
		CardProductOutlet.get().unregisterCardProductFactory(factory);
		assertEquals("renvetro.g2", product.getId());

		IPinStateApplication pinState = product.createCardApplication(connection,
				IPinStateApplication.class);
		// The description declares four PINs; PIN1.Global starts with three retries on the card
		// inserted for this test.
		assertEquals(4, pinState.getSupportedPinInfos().length);
		PinState state = pinState.getPinState(product.lookupPinInfo("PIN1.Global"));
		assertEquals(3, state.getRetries());

		IExtractCertificateApplication extract = product.createCardApplication(connection,
				IExtractCertificateApplication.class);
		assertEquals(2, extract.getCertificates().size());

		IAdvSignApplication sign = product.createCardApplication(connection,
				IAdvSignApplication.class);
		// The first supported holder certificate is used for signing.
		sign.setCardHolderCertificate(sign.getSupportedCardHolderCertificates().get(0));
		sign.setAuthenticationPin("00000000".toCharArray());
		// The wrong PIN makes sign fail with CardAuthenticationFailedException and costs one
		// retry, 3 to 2.
		assertThrows(CardAuthenticationFailedException.class, () -> sign.sign(digestInfo("to be signed")));
		assertEquals(2, pinState.getPinState(product.lookupPinInfo("PIN1.Global")).getRetries());

		// The right PIN after one failure still signs, since only one of three tries was used.
		sign.setAuthenticationPin(StandInSmartcard.PIN_GLOBAL.toCharArray());
		byte[] signature = sign.sign(digestInfo("to be signed"));
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(sign.getCardHolderCertificate().getPublicKey());
		verifier.update("to be signed".getBytes());
		assertTrue(verifier.verify(signature));
	}

}
