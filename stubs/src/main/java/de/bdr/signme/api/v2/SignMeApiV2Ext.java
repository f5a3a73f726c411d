/*
 * Stand-in for the sign-me API v2 client library (de.bdr.signme.api.v2, outside, not available):
 * only the members the sign-me device and activities call, backed by an in-process fake
 * sign-me service (see SignMeApiV2Ext).
 */
package de.bdr.signme.api.v2;

import de.bdr.signme.api.v2.gen.Certificate;
import de.bdr.signme.api.v2.gen.IdentityVerificationState;
import de.bdr.signme.api.v2.gen.ItemProcessingResult;
import de.bdr.signme.api.v2.gen.Person;
import de.bdr.signme.api.v2.gen.SignMeException;
import de.bdr.signme.api.v2.gen.SignatureState;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The entry of the sign-me API: partner applications log in with {@link Credentials} and get an
 * {@link ApiSession}.
 * <p>
 * Stand-in: this instance is an in-process fake sign-me service. It knows the partners and users
 * set up with {@link #addPartner}, {@link #addPerson} and {@link #addSeal}; verified users get an
 * RSA key and a certificate from the fake's own CA. A signature process signs its items when the
 * user consents ({@link #consent(String)}, the stand-in for the consent page) or, for seals,
 * when the challenge is answered; the signatures are CMS SignedData without signed attributes
 * over the item content (an encoded digest).
 */
public class SignMeApiV2Ext {

	static class Process {

		final List<ItemProcessingResult> items = new ArrayList<>();

		final String id;

		final String signatureType;

		final String username;

		Process(String id, String signatureType, String username) {
			this.id = id;
			this.signatureType = signatureType;
			this.username = username;
		}
	}

	static class User {

		String certificateId;

		PublicKey challengeKey;

		KeyPair keyPair;

		final Person person;

		User(Person person) {
			this.person = person;
		}
	}

	public static final String VERSION = "sign-me stand-in 2.0";

	private final String baseUrl;

	private final Map<String, Certificate> certificates = new ConcurrentHashMap<>();

	private final KeyPair caKeyPair;

	private final Certificate caCertificate;

	private volatile boolean down;

	private final Map<String, String> partners = new ConcurrentHashMap<>();

	final Map<String, Process> processes = new ConcurrentHashMap<>();

	private final SecureRandom random = new SecureRandom();

	final Map<String, User> users = new ConcurrentHashMap<>();

	public SignMeApiV2Ext() {
		this("https://signme.invalid/");
	}

	/**
	 * A fake service whose pages (registration, verification, consent) are below
	 * <code>baseUrl</code>.
	 */
	public SignMeApiV2Ext(String baseUrl) {
		this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
		try {
			caKeyPair = newRsaKeyPair();
			caCertificate = issue("CN=sign-me stand-in CA", caKeyPair.getPublic(), null);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("can't set up the sign-me stand-in CA", e);
		}
	}

	/**
	 * Stand-in set-up: accept the partner login role/user/password.
	 */
	public void addPartner(String role, String user, String password) {
		partners.put(role + "|" + user, password);
	}

	/**
	 * Stand-in set-up: register <code>person</code>; a verified person gets a key and
	 * certificate at once.
	 */
	public synchronized void addPerson(Person person, boolean verified) {
		User user = new User(person);
		users.put(person.getUsername(), user);
		person.setIdentityVerificationState(IdentityVerificationState.UNVERIFIED);
		if (verified) {
			verify(person.getUsername());
		}
	}

	/**
	 * Stand-in set-up: a seal <code>username</code> whose processes are authorized with
	 * challenges signed by the private key of <code>challengeKey</code>.
	 */
	public synchronized void addSeal(String username, PublicKey challengeKey) {
		Person person = new Person();
		person.setUsername(username);
		addPerson(person, true);
		users.get(username).challengeKey = challengeKey;
	}

	/**
	 * Stand-in for the consent page: the user agrees, every requested item of the process is
	 * signed.
	 */
	public void consent(String processId) throws SignMeException {
		Process process = processes.get(processId);
		if (process == null) {
			throw SignMeException.fault("PROCESS_UNKNOWN", "no signature process " + processId);
		}
		User user = users.get(process.username);
		synchronized (process) {
			for (ItemProcessingResult item : process.items) {
				if (item.getSignatureState() == SignatureState.REQUESTED) {
					try {
						item.setContentOrSignedContent(sign(user, item.getContentOrSignedContent()));
						item.setSignatureState(SignatureState.OK);
					} catch (Exception e) {
						item.setSignatureState(SignatureState.NOK_ERROR);
					}
				}
			}
		}
	}

	/**
	 * A service that is down answers no call (stand-in set-up: {@link #setDown(boolean)}).
	 */
	void checkUp() throws SignMeException {
		if (down) {
			throw SignMeException.fault("SERVICE_UNAVAILABLE", "sign-me service down");
		}
	}

	public Credentials createCredentialsUidPw(String role, String user, String password) {
		return new Credentials(role, user, password);
	}

	String getBaseUrl() {
		return baseUrl;
	}

	Certificate getCaCertificate() {
		return caCertificate;
	}

	Certificate getCertificate(String id) {
		return certificates.get(id);
	}

	private Certificate issue(String subject, PublicKey key, String issuerId)
			throws GeneralSecurityException {
		try {
			X500Name issuerName = new X500Name("CN=sign-me stand-in CA");
			Date now = new Date();
			JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName,
					new BigInteger(64, random).abs(), new Date(now.getTime() - 60000L),
					new Date(now.getTime() + 365L * 24 * 3600 * 1000), new X500Name(subject), key);
			byte[] der = builder.build(new JcaContentSignerBuilder("SHA256withRSA")
					.build(caKeyPair.getPrivate())).getEncoded();
			Certificate certificate = new Certificate();
			certificate.setCertificateId(UUID.randomUUID().toString());
			certificate.setCertificate(der);
			certificate.setIssuerCertificateId(issuerId);
			certificates.put(certificate.getCertificateId(), certificate);
			return certificate;
		} catch (Exception e) {
			throw new GeneralSecurityException("can't issue certificate", e);
		}
	}

	String newId() {
		return UUID.randomUUID().toString();
	}

	byte[] newChallenge() {
		byte[] challenge = new byte[32];
		random.nextBytes(challenge);
		return challenge;
	}

	private KeyPair newRsaKeyPair() throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048, random);
		return generator.generateKeyPair();
	}

	/**
	 * Log in a partner application.
	 */
	public ApiSession openAppProviderSession(Credentials credentials) throws SignMeException {
		checkUp();
		String password = partners.get(credentials.getRole() + "|" + credentials.getUser());
		if (password == null || !password.equals(credentials.getPassword())) {
			throw SignMeException.fault("AUTHENTICATION_FAILED", "partner login refused for "
					+ credentials.getUser());
		}
		return new ApiSession(this, credentials);
	}

	/**
	 * Stand-in set-up: take the service down (every call and login fails) or up again.
	 */
	public void setDown(boolean down) {
		this.down = down;
	}

	/**
	 * The CMS SignedData (no signed attributes) with the user's raw RSA signature over the
	 * encoded digest <code>content</code>.
	 */
	byte[] sign(User user, byte[] content) throws Exception {
		Signature signature = Signature.getInstance("NONEwithRSA");
		signature.initSign(user.keyPair.getPrivate());
		signature.update(content);
		byte[] value = signature.sign();
		org.bouncycastle.asn1.x509.Certificate bcCertificate = org.bouncycastle.asn1.x509.Certificate
				.getInstance(certificates.get(user.certificateId).getCertificate());
		AlgorithmIdentifier digestAlgorithm = DigestInfo.getInstance(content).getAlgorithmId();
		SignerInfo signerInfo = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(
				bcCertificate.getIssuer(), bcCertificate.getSerialNumber().getValue())),
				digestAlgorithm, (ASN1Set) null,
				new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
				new DEROctetString(value), (ASN1Set) null);
		SignedData signedData = new SignedData(new DERSet(digestAlgorithm),
				new ContentInfo(CMSObjectIdentifiers.data, null), new DERSet(bcCertificate), null,
				new DERSet(signerInfo));
		return new ContentInfo(CMSObjectIdentifiers.signedData, signedData)
				.getEncoded(ASN1Encoding.DER);
	}

	/**
	 * Stand-in for the identity verification page: the user is verified and gets a key and a
	 * certificate.
	 */
	public synchronized void verify(String username) {
		User user = users.get(username);
		if (user == null) {
			throw new IllegalArgumentException("unknown sign-me user " + username);
		}
		try {
			user.keyPair = newRsaKeyPair();
			Certificate certificate = issue("CN=" + username, user.keyPair.getPublic(),
					caCertificate.getCertificateId());
			user.certificateId = certificate.getCertificateId();
			user.person.setIdentityVerificationState(IdentityVerificationState.VERIFIED);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Check a challenge answer with the seal's challenge key.
	 */
	boolean verifyChallenge(User user, byte[] challenge, byte[] answer) {
		if (user == null || user.challengeKey == null) {
			return false;
		}
		try {
			Signature signature = Signature.getInstance(ECDSAChallengeSigner.ALGORITHM);
			signature.initVerify(user.challengeKey);
			signature.update(challenge);
			return signature.verify(answer);
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

}
