package de.obvara.security.device.ais;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.oauth2.sdk.AuthorizationResponse;

import de.obvara.security.app.signature.ExtendedSignatureData;
import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.ais.etsi.app.signature.AuthorizerFactory;
import de.obvara.security.device.ais.etsi.device.AisEtsiDevice;
import de.obvara.security.device.ais.etsi.device.AisEtsiDeviceProvider;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.EmbeddedRequestContext;
import de.obvara.tools.jaxrs.IRequestContext;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;

import stubs.aisetsi.AisEtsiStandIn;

/**
 * The AIS-ETSI device as its provider creates it, against the AIS-ETSI stand-in: the signer's
 * authorizer (made by AuthorizerFactory from the issuer's metadata, no callback set, so the
 * application's rax callback is the redirect URI of both requests) redirects to the authorization
 * server, the test plays the browser and the callback (it follows the redirect and completes the
 * conversation the state names), the access token goes to signDoc as SAD; the signature verifies with
 * the certificate listed in its validation data. An expired token is refused by the service.
 */
class AisEtsiDeviceTest {

	static ISignatureData sign(ISigner signer, byte[] content) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(content);
		IConversation<ISignatureData> conversation = signer.sign(ToBeSignedData.create(DigestTools.createDigest("SHA-256", hash)));
		for (int i = 0; i < 100 && !(conversation.getReplyStage() instanceof HttpRedirectStage) && !conversation.isDone(); i++) {
			Thread.sleep(50);
		}
		if (conversation.getReplyStage() instanceof HttpRedirectStage redirect) {
			HttpResponse<Void> response = HttpClient.newHttpClient()
					.send(HttpRequest.newBuilder(redirect.getUri()).build(), HttpResponse.BodyHandlers.discarding());
			AuthorizationResponse authorization = AuthorizationResponse
					.parse(URI.create(response.headers().firstValue("Location").orElseThrow()));
			// as the rax callback does: the state names the conversation waiting for the response
			ConversationRegistry.get().<AuthorizationResponse>getConversation(authorization.getState().getValue())
					.complete(authorization);
		}
		return conversation.get(30, TimeUnit.SECONDS);
	}

	@Test
	void codeFlowSignsAHashThatVerifiesAndAnExpiredTokenIsRefused() throws Exception {
		AisEtsiStandIn standIn = AisEtsiStandIn.start(0);
		// no callback setting: the callback is the one of the application's context (embedded here)
		ServiceLocator.get().put(IRequestContext.class, new EmbeddedRequestContext());
		try {
			AisEtsiDeviceProvider provider = new AisEtsiDeviceProvider();
			provider.init();
			IArgs args = Args.create();
			args.put("id", "ais-etsi");
			args.put(AisEtsiDevice.ARG_SERVICE_URI, standIn.getUrl());
			AisEtsiDevice device = provider.createInstance(args);

			IArgs authorizerArgs = Args.create();
			authorizerArgs.put("issuer", standIn.getUrl());
			authorizerArgs.put("sslContext", SSLContext.getDefault());
			authorizerArgs.put("clientId", AisEtsiStandIn.CLIENT_ID);
			authorizerArgs.put("clientSecret", AisEtsiStandIn.CLIENT_SECRET);
			IArgs authorizer = Args.create();
			authorizer.put("factory", AuthorizerFactory.class.getName());
			authorizer.put("args", authorizerArgs);
			IArgs signerArgs = Args.create();
			signerArgs.put("authorizer", authorizer);
			signerArgs.put("credentialId", AisEtsiStandIn.CREDENTIAL_ID);
			ISigner signer = device.createApplication(ISigner.class.getName(), signerArgs);

			byte[] content = "ais-etsi content".getBytes(StandardCharsets.UTF_8);
			ISignatureData signature = sign(signer, content);
			List<IX509PublicKeyCertificate> listed = ((ExtendedSignatureData) signature).getCertificates().toList();
			X509CertificateHolder certificate = new X509CertificateHolder(listed.get(0).getEncoded());
			assertEquals(new X509CertificateHolder(standIn.getCertificate().getEncoded()), certificate);
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(content), signature.getEncodedSignature());
			SignerInformation signerInfo = cms.getSignerInfos().getSigners().iterator().next();
			assertTrue(signerInfo.getSID().match(certificate));
			assertTrue(signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));

			standIn.setTokenLifetime(-60);
			ExecutionException refused = assertThrows(ExecutionException.class, () -> sign(signer, content));
			assertTrue(String.valueOf(refused.getCause()).contains("expired SAD"), String.valueOf(refused.getCause()));
		} finally {
			ServiceLocator.get().remove(IRequestContext.class);
			standIn.stop();
		}
	}

}
