/*
 * Starts a DeepSignStandIn server, creates a device from args naming its token, register and API
 * endpoints and service account, and signs a SHA-256 hash through the conversation the signer
 * returns. The sign helper drives that conversation by acknowledging its reply stage until it
 * completes; the CMS signature must then carry the server's certificate and verify over the
 * content. With consent turned off, the same signing must fail with a rejection cause.
 */
package de.obvara.security.device.deepsign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.device.deepsign.device.DeepSignDevice;
import de.obvara.security.device.deepsign.device.DeepSignDeviceProvider;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;

import stubs.deepsign.DeepSignStandIn;

/**
 * The deepsign device as its provider creates it, against the deepsign stand-in: the signer posts the
 * hash, then polls its status on each acknowledgement of the processing stage until it is signed and
 * the signature verifies; a rejected status fails the signing.
 */
class DeepSignDeviceTest {

	/**
	 * Acknowledges the current reply stage every 50 ms for up to 100 rounds, about five seconds,
	 * then waits at most 10 more seconds; a failed signing comes out of get as ExecutionException.
	 */
	static ISignatureData sign(ISigner signer, byte[] content) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(content);
		IConversation<ISignatureData> conversation = signer.sign(ToBeSignedData.create(DigestTools.createDigest("SHA-256", hash)));
		for (int i = 0; i < 100 && !conversation.isDone(); i++) {
			// the client acknowledges each processing stage, and the signer polls the status once more
			conversation.getReplyStage().ack(null);
			Thread.sleep(50);
		}
		return conversation.get(10, TimeUnit.SECONDS);
	}

	@Test
	void signedAfterPollingVerifiesAndRejectedFails() throws Exception {
		DeepSignStandIn standIn = DeepSignStandIn.start(0);
		try {
			IArgs args = Args.create();
			args.put("id", "deepsign");
			args.put("serviceAccountUsername", DeepSignStandIn.USERNAME);
			args.put("serviceAccountPassword", DeepSignStandIn.PASSWORD);
			args.put("clientId", DeepSignStandIn.CLIENT_ID);
			args.put("clientSecret", DeepSignStandIn.CLIENT_SECRET);
			args.put("tokenEndpoint", standIn.getTokenEndpoint());
			args.put("registerEndpoint", standIn.getRegisterEndpoint());
			args.put("apiBaseUri", standIn.getApiBaseUri());
			DeepSignDeviceProvider provider = new DeepSignDeviceProvider();
			provider.init();
			DeepSignDevice device = provider.createInstance(args);

			ISigner signer = device.createApplication(ISigner.class.getName(), Args.create());
			byte[] content = "deepsign content".getBytes(StandardCharsets.UTF_8);
			ISignatureData signature = sign(signer, content);
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(content), signature.getEncodedSignature());
			SignerInformation signerInfo = cms.getSignerInfos().getSigners().iterator().next();
			// The certificate is taken from the CMS by the signer id rather than from the device,
			// so the comparison proves the signature embeds it.
			X509CertificateHolder certificate = (X509CertificateHolder) cms.getCertificates()
					.getMatches(signerInfo.getSID()).iterator().next();
			assertEquals(new X509CertificateHolder(standIn.getCertificate().getEncoded()), certificate);
			assertTrue(signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));

			// With consent off the server answers the status with a rejection, which reaches the
			// caller as the cause of the ExecutionException.
			standIn.setConsent(false);
			ExecutionException rejected = assertThrows(ExecutionException.class, () -> sign(signer, content));
			assertTrue(String.valueOf(rejected.getCause()).contains("rejected by the user"), String.valueOf(rejected.getCause()));
		} finally {
			standIn.stop();
		}
	}

}
