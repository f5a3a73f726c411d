package de.obvara.security.device.signme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bdr.signme.api.v2.SignMeApiV2Ext;
import de.bdr.signme.api.v2.gen.Person;
import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignatureEvidence;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.signme.device.SignMeDevice;
import de.obvara.security.device.signme.device.SignMeDeviceProvider;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ByteArrayLocator;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The sign-me device as the program finds its provider (by name, registered under "signme"),
 * against the sign-me stand-in: the prepared signer lists the user's certificate path, the consent
 * page is the redirect stage of the signing; with the consent given the signature verifies with the
 * listed certificate, with the consent refused ("cancel") the signing is refused.
 */
class SignMeDeviceTest {

	static final byte[] CONTENT = "sign-me content".getBytes(StandardCharsets.UTF_8);

	/**
	 * Prepares a signer of alice and signs the hash of CONTENT; the user answers the consent page
	 * with <code>outcome</code>, and gives the consent first when it is "ok".
	 */
	static IConversation<ISignatureData> sign(ISigner signer, SignMeApiV2Ext api, String outcome) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(CONTENT);
		IConversation<ISignatureData> conversation = signer.sign(ToBeSignedData.create(DigestTools.createDigest("SHA-256", hash)));
		HttpRedirectStage consent = (HttpRedirectStage) conversation.getReplyStage();
		if ("ok".equals(outcome)) {
			api.consent(consent.getUri().getPath().replaceAll(".*/", ""));
		}
		consent.ack(outcome);
		return conversation;
	}

	static ISigner prepare(SignMeDevice device) throws Exception {
		SignatureEvidence evidence = new SignatureEvidence();
		evidence.record(new ByteArrayLocator(CONTENT, "content.txt"));
		ISigner signer = device.createApplication(ISigner.class.getName(),
				Args.createNamed("username", "alice", "signatureEvidence", evidence));
		signer.signPrepare().get(10, TimeUnit.SECONDS);
		return signer;
	}

	@Test
	void signsAfterConsentAndConsentRefusedIsRefused() throws Exception {
		SignMeApiV2Ext api = new SignMeApiV2Ext();
		api.addPartner("PARTNER", "app", "secret");
		Person alice = new Person();
		alice.setUsername("alice");
		api.addPerson(alice, true);
		SignMeDeviceProvider provider = (SignMeDeviceProvider) DeviceTools.toDeviceProvider(SignMeDeviceProvider.class.getName());
		assertSame(provider, DeviceProviderRegistry.get().lookupDeviceProvider("signme"));
		SignMeDevice device = provider.createInstance(Args.createNamed("id", "signme", "signMeApi", api, "partnerRole",
				"PARTNER", "partnerUser", "app", "partnerPassword", "secret"));

		ISigner signer = prepare(device);
		IX509PublicKeyCertificate certificate = signer.getCertificatePath()[0];
		assertEquals("CN=alice", certificate.getSubjectX500Principal().getName());
		ISignatureData signature = sign(signer, api, "ok").get(10, TimeUnit.SECONDS);
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(certificate.getPublicKey());
		verifier.update(CONTENT);
		assertTrue(verifier.verify(signature.getEncodedSignature()));

		IConversation<ISignatureData> refused = sign(prepare(device), api, "cancel");
		ExecutionException e = assertThrows(ExecutionException.class, () -> refused.get(10, TimeUnit.SECONDS));
		assertTrue(String.valueOf(e.getCause()).contains("authentication canceled"), String.valueOf(e.getCause()));
	}
}
