/*
 * Tests the dispatching smartcard device, taken as the default device of
 * DispatchSmartcardDeviceProvider, against a StandInSmartcard inserted into the
 * StandInCardTerminals terminal. Before each test, insertCard installs BouncyCastle if it is
 * absent, points CardSystem at the terminals class through a system property, resets CardSystem
 * and registers a card product factory. After each test, reset undoes these steps. The sign helper
 * builds a new signer for every attempt from certificate and PIN arguments and disposes it
 * afterwards. The tests compare the device's answers with the card field itself, its certificates
 * and its PIN retry counter.
 */
package de.obvara.security.device.smartcard.device;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.CardInfoCardProductFactory;
import de.obvara.security.smartcard.model.CardProductOutlet;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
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
 * The dispatching smartcard device ("smartcard"), as the ProNEXT mTLS authenticator gets it
 * (the default device of its provider), lists the certificates of the stand-in card, and its
 * signer, which chooses the card and runs through 059's smartcard signer, signs a hash once the
 * PIN is given; a wrong PIN is refused and lowers the card's retry counter. Its authenticator
 * runs on the card application it chose.
 */
class DispatchSmartcardDeviceTest {

	/**
	 * JUnit creates a new test instance per method, so each test gets its own card. The field lets
	 * the tests compare against card.getCertificate and read card.getRetries.
	 */
	private final StandInSmartcard card = new StandInSmartcard();

	/**
	 * Kept so that reset unregisters exactly the factory this test registered.
	 */
	CardInfoCardProductFactory factory;

	@BeforeEach
	void insertCard() {
		// The provider is added only once per JVM, whichever card test runs first.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		// Set before the card system is reset and rebuilt below, so the terminals class is already
		// named when that happens. reset clears it again.
		System.setProperty(CardSystem.PROPERTY_TERMINALS, StandInCardTerminals.class.getName());
		StandInCardTerminals.getTerminal().insert(card);
		// Resets the process-wide card system. reset does the same after each test.
		CardSystem.set(null);
		new SmartcardEnvironment();
		factory = new CardInfoCardProductFactory();
		// A classpath resource path, with a leading slash, to the card info file the factory
		// reads.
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

	/**
	 * Creates a signer through the device's createApplication, with the certificate as
	 * signerIdentifier and the PIN as signerPassword. It asserts the signer is a SmartcardSigner,
	 * then signs a SHA-256 digest that wraps the precomputed hash, waiting up to 30 seconds on the
	 * future. A refused PIN surfaces from get as an ExecutionException. dispose runs in finally,
	 * so the signer is released on failure too.
	 */
	private ISignatureData sign(IDevice<?> device, IX509PublicKeyCertificate certificate, String pin,
			byte[] hash) throws Exception {
		IArgs args = Args.create();
		args.put("signerIdentifier", certificate);
		args.put("signerPassword", pin);
		ISigner signer = device.createApplication(ISigner.class.getName(), args);
		try {
			assertInstanceOf(de.obvara.security.device.smartcard.app.signature.SmartcardSigner.class, signer);
			return signer.sign(ToBeSignedData.create(DigestTools.createDigest("SHA-256", hash)))
					.get(30, TimeUnit.SECONDS);
		} finally {
			signer.dispose();
		}
	}

	@Test
	void listsTheCardsCertificatesAndSignsAfterThePin() throws Exception {
		// Asks for the provider's default device instead of one built for a given terminal.
		IDevice<?> device = DeviceTools.getDefaultDevice(DispatchSmartcardDeviceProvider.class);
		List<IX509PublicKeyCertificate> certificates = new ArrayList<>();
		IX509PublicKeyCertificate certificate = null;
		// listPrincipals(null) applies no filter. Each principal is cast to IX509Principal, and
		// the one whose encoding equals the card's 0x02 certificate is kept for signing.
		for (Iterator<IPrincipal> it = device.listPrincipals(null); it.hasNext();) {
			certificates.add(((IX509Principal) it.next()).getX509PublicKeyCertificate());
			if (Arrays.equals(card.getCertificate(0x02).getEncoded(), certificates.get(certificates.size() - 1).getEncoded())) {
				certificate = certificates.get(certificates.size() - 1);
			}
		}
		// The card yields exactly two certificates, and the 0x02 one must be among them.
		assertEquals(2, certificates.size());
		assertNotNull(certificate);
		// An effectively final copy is needed because certificate is assigned inside the loop, so
		// the lambda below cannot capture it.
		IX509PublicKeyCertificate authentication = certificate;

		byte[] content = "dispatched smartcard content".getBytes(StandardCharsets.UTF_8);
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(content);
		// The wrong PIN fails inside the future, so the real cause is wrapped. The loop walks the
		// cause chain until it finds AuthenticationFailed or runs out.
		ExecutionException refused = assertThrows(ExecutionException.class,
				() -> sign(device, authentication, "000000", hash));
		Throwable cause = refused;
		while (cause != null && !(cause instanceof AuthenticationFailed)) {
			cause = cause.getCause();
		}
		assertInstanceOf(AuthenticationFailed.class, cause, "refused for another reason: " + refused);
		// One wrong attempt leaves the counter of 0x00 at 2. After the correct PIN below it is
		// back at 3.
		assertEquals(2, card.getRetries(0x00));

		// Same certificate and hash, now with the card's global PIN.
		ISignatureData signature = sign(device, certificate, StandInSmartcard.PIN_GLOBAL, hash);
		Signature verifier = Signature.getInstance("SHA256withRSA");
		// Verification runs over content, not over the hash. SHA256withRSA hashes the content
		// itself, so the check passes only if the card signed exactly the SHA-256 of content.
		verifier.initVerify(certificate.getPublicKey());
		verifier.update(content);
		assertTrue(verifier.verify(signature.getEncodedSignature()));
		assertEquals(3, card.getRetries(0x00));
	}

	@Test
	void authenticatorRunsOnTheChosenCardsApplication() throws Exception {
		IDevice<?> device = DeviceTools.getDefaultDevice(DispatchSmartcardDeviceProvider.class);
		// no certificate named: the card's one authentication certificate
		IAuthenticator authenticator = device.createApplication(IAuthenticator.class.getName(), Args.create());
		// The cast to ISecurityApplication reaches dispose; it throws ClassCastException if the
		// authenticator does not implement that type.
		try {
			// The leaf of the authenticator's certificate path must encode identically to the
			// card's 0x02 certificate.
			assertArrayEquals(card.getCertificate(0x02).getEncoded(),
					authenticator.getCertificatePath()[0].getEncoded());
		} finally {
			((ISecurityApplication) authenticator).dispose();
		}
	}

}
