package de.obvara.security.device.csc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.oauth2.sdk.AuthorizationResponse;

import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.device.csc.auth.AnyCredentialSelector;
import de.obvara.security.device.csc.auth.OAuth2AuthorizationManager;
import de.obvara.security.device.csc.client.CscException;
import de.obvara.security.device.csc.device.CscDevice;
import de.obvara.security.device.csc.device.CscDeviceProvider;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import stubs.csc.CscStandIn;

/**
 * The CSC v1 and v2 device as its provider creates it, against the CSC stand-in: service and credential
 * authorization run the OAuth2 code flow with PKCE (the test plays the browser: it follows the
 * redirect to the stand-in, takes the authorization response off the redirect to the callback URI and
 * completes the conversation its state names), the credential's certificate is listed and a hash is
 * signed; a wrong service token is refused.
 */
class CscDeviceTest {

	/** Plays the user's browser for each redirect of the code flow. */
	static class BrowsingAuthorizationManager extends OAuth2AuthorizationManager {

		@Override
		@SuppressWarnings("unchecked")
		protected void redirect(IConversation<?> conversation, URI destination) {
			super.redirect(conversation, destination);
			new Thread(() -> {
				try {
					HttpResponse<Void> response = HttpClient.newHttpClient()
							.send(HttpRequest.newBuilder(destination).build(), HttpResponse.BodyHandlers.discarding());
					URI callback = URI.create(response.headers().firstValue("Location").orElseThrow());
					((IConversation<AuthorizationResponse>) conversation).complete(AuthorizationResponse.parse(callback));
				} catch (Exception e) {
					conversation.completeExceptionally(e);
				}
			}).start();
		}

	}

	/** The service's version picks the client: v1 or v2. */
	@ParameterizedTest
	@ValueSource(strings = { "1.0.4.0", "2.0.0.0" })
	void codeFlowSignsAHashThatVerifiesAndAWrongTokenIsRefused(String version) throws Exception {
		CscStandIn standIn = CscStandIn.start(0, version);
		try {
			BrowsingAuthorizationManager manager = new BrowsingAuthorizationManager();
			manager.setClientId(CscStandIn.CLIENT_ID);
			manager.setClientSecret(new Secret(CscStandIn.CLIENT_SECRET.toCharArray()));
			manager.setCallbackUri(URI.create("http://localhost/api/csc/callback"));
			IArgs args = Args.create();
			args.put("id", "csc");
			args.put(CscDevice.ARG_API_BASE_URI, standIn.getApiBaseUri());
			args.put(CscDevice.ARG_AUTHORIZATION_MANAGER, manager);
			CscDeviceProvider provider = new CscDeviceProvider();
			provider.init();
			CscDevice device = provider.createInstance(args);

			ISigner signer = device.createApplication(ISigner.class.getName(), Args.create());
			// preparing selects the credential and takes its certificates, as the document signers do
			signer.signPrepare().get(30, TimeUnit.SECONDS);
			byte[] content = "csc content".getBytes(StandardCharsets.UTF_8);
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(content);
			ISignatureData signature = signer.sign(ToBeSignedData.create(DigestTools.createDigest("SHA-256", hash)))
					.get(30, TimeUnit.SECONDS);
			assertArrayEquals(standIn.getCertificate().getEncoded(), signer.getCertificatePath()[0].getEncoded());
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(standIn.getCertificate());
			verifier.update(content);
			assertTrue(verifier.verify(signature.getEncodedSignature()));

			CscException refused = assertThrows(CscException.class,
					() -> device.getCscClient().getCredentials("Bearer wrong", null, new AnyCredentialSelector()));
			assertTrue(refused.getMessage().contains("unknown access token"), refused.getMessage());
		} finally {
			standIn.stop();
		}
	}

}
