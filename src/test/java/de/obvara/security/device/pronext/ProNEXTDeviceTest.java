package de.obvara.security.device.pronext;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.pronext.client.TokenAuthenticator;
import de.obvara.security.device.pronext.device.ProNEXTDevice;
import de.obvara.security.device.pronext.device.ProNEXTDeviceProvider;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import stubs.pronext.ProNEXTStandIn;

/**
 * The ProNEXT device from its registered provider, against the ProNEXT stand-in: the user logs in at
 * the IdP with a JWT (the token authenticator given as an instance spec, its shared secret as text), the key manager lists the key's certificate, the signer binds a key pair of its
 * own into the augmented token, signs the activation data with it and the signing service signs the
 * hash (RSASSA-PSS), which verifies with the listed certificate; a JWT signed with a wrong secret is
 * refused.
 */
class ProNEXTDeviceTest {

	static ProNEXTDevice createDevice(ProNEXTStandIn standIn, String id, String sharedSecret) throws Exception {
		// the authenticator as an instance spec with text values, as configuration gives it: its
		// args set its properties, then its post-construct hook runs
		IArgs authenticator = Args.createNamed("factory", TokenAuthenticator.class.getName(), "args",
				Args.createNamed("idpClient", standIn.getIdpUrl(), "issuer", ProNEXTStandIn.ISSUER, "sharedSecret",
						sharedSecret));
		IArgs args = Args.create();
		args.put("id", id);
		args.put(ProNEXTDevice.ARG_IDP_URL, standIn.getIdpUrl());
		args.put(ProNEXTDevice.ARG_KEY_MANAGER_URL, standIn.getKeyManagerUrl());
		args.put(ProNEXTDevice.ARG_SSA_URL, standIn.getSsaUrl());
		args.put(ProNEXTDevice.ARG_AUTHENTICATOR, authenticator);
		return ((ProNEXTDeviceProvider) DeviceProviderRegistry.get().lookupDeviceProvider("pronext")).createInstance(args);
	}

	static ISigner createSigner(ProNEXTDevice device) throws Exception {
		IArgs args = Args.create();
		args.put("authenticationData", Args.createNamed("userName", ProNEXTStandIn.USER_NAME));
		return device.createApplication(ISigner.class.getName(), args);
	}

	@Test
	void signsAHashThatVerifiesWithTheListedCertificateAndAWrongSecretIsRefused() throws Exception {
		ProNEXTStandIn standIn = ProNEXTStandIn.start(0);
		try {
			new ProNEXTDeviceProvider().init();
			ProNEXTDevice device = createDevice(standIn, "pronext", ProNEXTStandIn.SHARED_SECRET);
			assertFalse(device.getState().isUnavailable(), String.valueOf(device.getStateReason()));
			ISigner signer = createSigner(device);
			// logging in selects the key from the key manager's list
			signer.authenticate();
			X509Certificate listed = signer.getCertificatePath()[0].toJavaCertificate();
			assertArrayEquals(standIn.getCertificate().getEncoded(), listed.getEncoded());

			byte[] content = "ProNEXT content".getBytes(StandardCharsets.UTF_8);
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(content);
			ISignatureData signature = signer.sign(ToBeSignedData.create(DigestTools.createDigest("SHA-256", hash)))
					.get(30, TimeUnit.SECONDS);
			Signature verifier = Signature.getInstance("RSASSA-PSS");
			verifier.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
			verifier.initVerify(listed);
			verifier.update(content);
			assertTrue(verifier.verify(signature.getEncodedSignature()));

			ISigner refused = createSigner(createDevice(standIn, "pronext-wrong", "a wrong shared secret of 256 bits"));
			SecurityApplicationException failure = assertThrows(SecurityApplicationException.class, refused::authenticate);
			assertTrue(String.valueOf(failure.getMessage()).contains("401"), String.valueOf(failure));
		} finally {
			standIn.stop();
		}
	}

}
