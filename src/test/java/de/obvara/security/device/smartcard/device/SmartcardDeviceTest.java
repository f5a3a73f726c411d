/*
 * Tests a SmartcardDevice built directly by SmartcardDeviceProvider for the first terminal of
 * CardSystem, with a StandInSmartcard inserted. Setup and teardown follow the same order as the
 * dispatching test: install BouncyCastle, name StandInCardTerminals, reset CardSystem and register
 * a card product factory, then unregister it and clear the state afterwards. The one test lists
 * principals, then creates two signers from the same arguments and sets each one's PIN through
 * SmartcardSigner. A wrong PIN must fail with AuthenticationFailed somewhere in the cause chain.
 * The global PIN must yield a signature that verifies with the signer's own certificate.
 */
package de.obvara.security.device.smartcard.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.smartcard.app.signing.SmartcardSigner;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.CardInfoCardProductFactory;
import de.obvara.security.smartcard.model.CardProductOutlet;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.smartcard.StandInCardTerminals;
import stubs.smartcard.StandInSmartcard;

/**
 * The smartcard device of the stand-in card, as its provider creates it, lists the card's
 * certificates and signs a hash once the PIN is given; a wrong PIN is refused.
 */
class SmartcardDeviceTest {

	/**
	 * Held so that reset unregisters the same factory it registered.
	 */
	CardInfoCardProductFactory factory;

	@BeforeEach
	void insertCard() {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		System.setProperty(CardSystem.PROPERTY_TERMINALS, StandInCardTerminals.class.getName());
		// The card is not kept, because this test reads nothing from the card object itself.
		StandInCardTerminals.getTerminal().insert(new StandInSmartcard());
		CardSystem.set(null);
		new SmartcardEnvironment();
		factory = new CardInfoCardProductFactory();
		factory.setCardInfoFile("/de/obvara/security/smartcard/product/renvetro/card.xml");
		CardProductOutlet.get().registerCardProductFactory(factory);
	}

	@AfterEach
	void reset() {
		// the outlet is the process's: the next card test registers its own
		CardProductOutlet.get().unregisterCardProductFactory(factory);
		CardSystem.set(null);
		System.clearProperty(CardSystem.PROPERTY_TERMINALS);
	}

	@Test
	void listsCertificatesAndSignsAfterThePin() throws Exception {
		// Takes the device for terminal 0 of the rebuilt card system, created by the provider
		// rather than looked up as a default.
		SmartcardDevice device = new SmartcardDeviceProvider()
				.getDevice(CardSystem.get().getCardTerminals()[0]);
		List<IX509PublicKeyCertificate> certificates = new ArrayList<>();
		for (Iterator<IPrincipal> it = device.listPrincipals(null); it.hasNext();) {
			certificates.add(((SmartcardPrincipal) it.next()).getX509PublicKeyCertificate());
		}
		assertEquals(2, certificates.size());

		IArgs args = Args.create();
		// Names the card application to sign with, by the class name of IAdvSignApplication.
		args.put(SmartcardDevice.ARG_CARD_APPLICATION_TYPE, IAdvSignApplication.class.getName());
		// AllCertificateFilter.UNIQUE is passed as signerIdentifier, so the certificate is chosen
		// by filter instead of being given directly.
		args.put("signerIdentifier", AllCertificateFilter.UNIQUE);
		byte[] content = "smartcard content".getBytes(StandardCharsets.UTF_8);
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(content);

		// The PIN is set on the SmartcardSigner itself, not passed as signerPassword as in the
		// dispatching test.
		ISigner signer = (ISigner) device.createApplication(ISigner.class.getName(), args);
		((SmartcardSigner) signer).setAuthenticationPin(new Secret("000000".toCharArray()));
		// sign returns a future, so the wrong PIN comes out of get as an ExecutionException.
		ExecutionException refused = assertThrows(ExecutionException.class, () -> signer
				.sign(ToBeSignedData.create(DigestTools.createDigest("SHA-256", hash)))
				.get(30, TimeUnit.SECONDS));
		Throwable cause = refused;
		// cause ends as null if no AuthenticationFailed is wrapped anywhere in the chain, and the
		// assertion below then reports the whole exception.
		while (cause != null && !(cause instanceof AuthenticationFailed)) {
			cause = cause.getCause();
		}
		assertFalse(cause == null, "refused for another reason: " + refused);

		// A second signer is built from the same args for the correct PIN instead of retrying the
		// refused one.
		ISigner signer2 = (ISigner) device.createApplication(ISigner.class.getName(), args);
		((SmartcardSigner) signer2).setAuthenticationPin(
				new Secret(StandInSmartcard.PIN_GLOBAL.toCharArray()));
		ISignatureData signature = signer2
				.sign(ToBeSignedData.create(DigestTools.createDigest("SHA-256", hash)))
				.get(30, TimeUnit.SECONDS);
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(signer2.getCertificatePath()[0].getPublicKey());
		verifier.update(content);
		assertTrue(verifier.verify(signature.getEncodedSignature()));
		// The signer's certificate must carry the public key of one of the two listed
		// certificates, which ties the signer's choice to the device's own listing.
		assertTrue(certificates.stream().anyMatch(c -> c.getPublicKey().equals(signer2.getCertificatePath()[0].getPublicKey())));
	}

}
