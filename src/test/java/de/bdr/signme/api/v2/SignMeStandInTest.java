/*
 * Drives SignMeApiV2Ext through complete signature processes. A partner logs in with a user id and
 * password and a signer is registered. A process is then created for one pre-hashed item, and the
 * signed CMS is fetched once the person consents or a seal answers a challenge. Each test builds
 * its own SignMeApiV2Ext, so no state is shared between tests. Each successful flow ends in
 * assertSignedCms, which checks the returned signature against the certificate of the process.
 */
package de.bdr.signme.api.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bdr.signme.api.v2.gen.AccessTokenGrant;
import de.bdr.signme.api.v2.gen.AuthenticationTokenSelector;
import de.bdr.signme.api.v2.gen.ItemProcessingResult;
import de.bdr.signme.api.v2.gen.ItemToBeProcessed;
import de.bdr.signme.api.v2.gen.Person;
import de.bdr.signme.api.v2.gen.SignMeException;
import de.bdr.signme.api.v2.gen.SignatureProcess;
import de.bdr.signme.api.v2.gen.SignatureState;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.jupiter.api.Test;

class SignMeStandInTest {

	/**
	 * The data whose SHA-256 hash is signed; assertSignedCms verifies the signature against these
	 * bytes, not against the hash.
	 */
	private static final byte[] DATA = "hello".getBytes(StandardCharsets.UTF_8);

	/**
	 * Builds the DER DigestInfo, which is the SHA-256 identifier with NULL parameters followed by
	 * the hash. SHA256withRSA pads this same structure with PKCS#1 v1.5, so an RSA signature over
	 * these bytes verifies as SHA256withRSA over DATA.
	 */
	private static byte[] encodedDigest() throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(DATA);
		return new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256,
				DERNull.INSTANCE), hash).getEncoded();
	}

	/**
	 * Creates an S_QES_DIG_CMS process for the given user and attaches one item named doc that
	 * holds the encoded digest. The returned process carries the id that later calls need and the
	 * certificate that assertSignedCms checks against.
	 */
	private static SignatureProcess start(ApiSession session, String user) throws Exception {
		SignatureProcess process = session.createSignatureProcess("S_QES_DIG_CMS", null, user,
				null, new ArrayList<>(), null, true, null);
		ItemToBeProcessed item = new ItemToBeProcessed();
		item.setName("doc");
		item.setContent(encodedDigest());
		session.updateSignatureProcess(process.getSignatureProcessId(), List.of(item));
		return process;
	}

	/**
	 * Fetches the process again, expects its first item to be OK, takes the first signer of that
	 * item's CMS and verifies the signature value with the public key of the process certificate.
	 * The check runs over DATA, not over the DigestInfo, so it passes only if the service signed
	 * the DigestInfo bytes unchanged.
	 */
	private static void assertSignedCms(ApiSession session, SignatureProcess process)
			throws Exception {
		ItemProcessingResult item = session.getSignatureProcess(process.getSignatureProcessId(),
				true, false, false).getItemsAndTheirProcessingResults().get(0);
		assertEquals(SignatureState.OK, item.getSignatureState());
		SignerInformation signer = new CMSSignedData(item.getContentOrSignedContent())
				.getSignerInfos().getSigners().iterator().next();
		X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(
						process.getCertificateV2().getCertificate()));
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(certificate.getPublicKey());
		verifier.update(DATA);
		assertTrue(verifier.verify(signer.getSignature()));
	}

	/**
	 * A wrong password must be refused before the right one opens a session. The item stays
	 * REQUESTED until consent and is signed after it, and a closed session refuses any further
	 * call.
	 */
	@Test
	void signatureAfterConsent() throws Exception {
		SignMeApiV2Ext api = new SignMeApiV2Ext();
		api.addPartner("partner", "app", "secret");
		assertThrows(SignMeException.class, () -> api.openAppProviderSession(
				api.createCredentialsUidPw("partner", "app", "wrong")));
		ApiSession session = api.openAppProviderSession(
				api.createCredentialsUidPw("partner", "app", "secret"));
		Person person = new Person();
		person.setUsername("alice");
		api.addPerson(person, true);
		SignatureProcess process = start(session, "alice");
		assertEquals(SignatureState.REQUESTED, session.getSignatureProcess(
				process.getSignatureProcessId(), false, false, false)
				.getItemsAndTheirProcessingResults().get(0).getSignatureState());
		api.consent(process.getSignatureProcessId());
		assertSignedCms(session, process);
		session.close();
		assertThrows(SignMeException.class, session::getVersion);
	}

	/**
	 * A person added with false is reported as needing identification and token creation, and
	 * starting a process for that person fails with the error id SIGNER_NOT_VERIFIED.
	 */
	@Test
	void unverifiedUserCannotSign() throws Exception {
		SignMeApiV2Ext api = new SignMeApiV2Ext();
		api.addPartner("partner", "app", "secret");
		ApiSession session = api.openAppProviderSession(
				api.createCredentialsUidPw("partner", "app", "secret"));
		Person person = new Person();
		person.setUsername("bob");
		api.addPerson(person, false);
		assertTrue(session.getSignerStatus("S_QES_DIG_CMS", "bob", null, null)
				.isSignerNeedsIdentificationAndTokenCreation());
		SignMeException e = assertThrows(SignMeException.class, () -> start(session, "bob"));
		assertEquals("SIGNER_NOT_VERIFIED", e.getFaultInfo().getErrorId());
	}

	/**
	 * A seal has no consent step. Its process is authorized by signing a challenge with the
	 * private key whose public half was registered through addSeal.
	 */
	@Test
	void sealNeedsTheRightChallengeAnswer() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		KeyPair sealKey = generator.generateKeyPair();
		KeyPair otherKey = generator.generateKeyPair();
		SignMeApiV2Ext api = new SignMeApiV2Ext();
		api.addPartner("partner", "app", "secret");
		api.addSeal("seal", sealKey.getPublic());
		ApiSession session = api.openAppProviderSession(
				api.createCredentialsUidPw("partner", "app", "secret"));
		SignatureProcess process = start(session, "seal");
		AuthenticationTokenSelector selector = new AuthenticationTokenSelector();
		selector.setUsername("seal");

		// The challenge of the first grant is signed with a different P-256 key, so step 2 must
		// fail.
		AccessTokenGrant grant = session.authorizeProcess("partner", selector,
				process.getSignatureProcessId());
		byte[] wrong = new ECDSAChallengeSigner(otherKey.getPrivate())
				.sign((byte[]) grant.getAuthenticationData().get(0));
		assertThrows(SignMeException.class, () -> session.authorizeProcessStep2(List.of(wrong)));

		// A new grant is requested before the right answer is given, and it must again need step
		// 2.
		grant = session.authorizeProcess("partner", selector, process.getSignatureProcessId());
		assertTrue(grant.isNeedsStep2());
		byte[] answer = new ECDSAChallengeSigner(sealKey.getPrivate())
				.sign((byte[]) grant.getAuthenticationData().get(0));
		// Step 2 succeeds only with the seal key, after which the item carries a signed CMS.
		session.authorizeProcessStep2(List.of(answer));
		assertSignedCms(session, process);
	}
}
