package stubs.pronext;

import static stubs.StandInExchanges.send;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWT;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.JWTParser;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stands in for the ProNEXT remote signing services, all three on one port:
 * <ul>
 * <li>the IdP under {@code /idp}: {@code GET api/auth/jwt} (a JWT as bearer, HS256 with the shared
 * secret, issuer and expiry checked, its subject a known user) and {@code GET api/auth/tls} (a client
 * certificate, which plain HTTP never carries: refused) answer a random access token (octet-stream);
 * {@code POST api/id-token/refresh} exchanges a token for a new one; {@code POST api/id-token/sad}
 * ({@code {token, publicKey}}, base64) binds the EC public key to a single-use augmented token;</li>
 * <li>the key manager under {@code /keymanager}: {@code GET api/resources/certificates?application=RemoteSignature}
 * with {@code Bearer base64(token)} lists the user's keys ({@code [{keyId, label, certificate}]});</li>
 * <li>the signing service under {@code /ssa}: {@code POST signing} takes the DER signature activation
 * data ({@code SEQUENCE {SEQUENCE {token, keyId, hashAlgorithm, hashes}, signature}}), checks the
 * augmented token, the ECDSA-SHA256 signature with the key bound to it, the key id and the hash lengths,
 * and answers one RSASSA-PSS signature per hash (JSON array, base64);</li>
 * <li>{@code GET metrics/healthcheck} under the IdP and the key manager.</li>
 * </ul>
 * The user {@link #USER_NAME} holds one RSA key ({@link #KEY_ID}) issued by a CA of the stand-in's own.
 * Refusals answer 401 or 403 with a text.
 * <p>
 * Start: {@code java -cp "target/classes:target/lib/*" stubs.pronext.ProNEXTStandIn [port]} (8098 by
 * default; JWT issuer "stand-in", shared secret {@link #SHARED_SECRET}); in tests {@link #start(int)},
 * {@link #getUrl()} and {@link #stop()}.
 */
public class ProNEXTStandIn {

	static public final String USER_NAME = "signer";

	static public final String ISSUER = "stand-in";

	static public final String SHARED_SECRET = "stand-in shared secret, 256 bits";

	static public final String KEY_ID = "key-1";

	/** Hash algorithms the signing service takes: name and length by OID. */
	static private final Map<ASN1ObjectIdentifier, String> HASH_NAMES = Map.of( //
			NISTObjectIdentifiers.id_sha256, "SHA-256", //
			NISTObjectIdentifiers.id_sha384, "SHA-384", //
			NISTObjectIdentifiers.id_sha512, "SHA-512");

	static private final Map<String, Integer> HASH_LENGTHS = Map.of("SHA-256", 32, "SHA-384", 48, "SHA-512", 64);

	/** A token issued to a user; an augmented token also holds the key bound to it. */
	record Grant(String user, PublicKey publicKey, Instant expires) {
	}

	public static void main(String[] args) throws Exception {
		ProNEXTStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8098);
		System.out.println("ProNEXT stand-in: IdP " + standIn.getIdpUrl() + ", key manager " + standIn.getKeyManagerUrl()
				+ ", signing service " + standIn.getSsaUrl());
	}

	public static ProNEXTStandIn start(int port) throws Exception {
		ProNEXTStandIn standIn = new ProNEXTStandIn();
		standIn.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		standIn.server.createContext("/", standIn::handle);
		standIn.server.start();
		return standIn;
	}

	private final ObjectMapper mapper = new ObjectMapper();

	private final SecureRandom random = new SecureRandom();

	private final KeyPair keyPair;

	private final X509Certificate certificate;

	private final Map<String, Grant> tokens = new ConcurrentHashMap<>();

	private final Map<String, Grant> activations = new ConcurrentHashMap<>();

	private HttpServer server;

	protected ProNEXTStandIn() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair caKeyPair = generator.generateKeyPair();
		keyPair = generator.generateKeyPair();
		X500Name caName = new X500Name("CN=ProNEXT Stand-in CA,O=Stand-in,C=DE");
		issue(caName, caName, caKeyPair, caKeyPair, true);
		certificate = issue(caName, new X500Name("CN=ProNEXT Signer,O=Stand-in,C=DE"), keyPair, caKeyPair, false);
	}

	private X509Certificate issue(X500Name issuer, X500Name subject, KeyPair subjectKeys, KeyPair issuerKeys, boolean ca)
			throws Exception {
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, random),
				new Date(now - 60_000), new Date(now + 365L * 24 * 3600 * 1000), subject, subjectKeys.getPublic());
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		builder.addExtension(Extension.keyUsage, true,
				new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign : KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate())));
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public String getIdpUrl() {
		return getUrl() + "idp";
	}

	public String getKeyManagerUrl() {
		return getUrl() + "keymanager";
	}

	public String getSsaUrl() {
		return getUrl() + "ssa";
	}

	public void stop() {
		server.stop(0);
	}

	protected void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			String bearer = authorization == null || !authorization.startsWith("Bearer ") ? null : authorization.substring(7);
			if (path.equals("/idp/metrics/healthcheck") || path.equals("/keymanager/metrics/healthcheck")) {
				send(exchange, 200, "text/plain", "UP".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/idp/api/auth/jwt")) {
				String user = bearer == null ? null : checkJwt(bearer);
				if (user == null) {
					refuse(exchange, 401, "invalid authentication token");
				} else {
					send(exchange, 200, "application/octet-stream", issue(tokens, new Grant(user, null, expiry())));
				}
			} else if (path.equals("/idp/api/auth/tls")) {
				refuse(exchange, 401, "no client certificate");
			} else if (path.equals("/idp/api/id-token/refresh")) {
				Grant grant = tokens.remove(Base64.getEncoder().encodeToString(exchange.getRequestBody().readAllBytes()));
				if (!valid(grant)) {
					refuse(exchange, 401, "invalid or expired token");
				} else {
					send(exchange, 200, "application/octet-stream", issue(tokens, new Grant(grant.user(), null, expiry())));
				}
			} else if (path.equals("/idp/api/id-token/sad")) {
				JsonNode body = mapper.readTree(exchange.getRequestBody());
				Grant grant = tokens.get(body.path("token").asText());
				if (!valid(grant)) {
					refuse(exchange, 401, "invalid or expired token");
					return;
				}
				PublicKey publicKey = KeyFactory.getInstance("EC")
						.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(body.path("publicKey").asText())));
				send(exchange, 200, "application/octet-stream", issue(activations, new Grant(grant.user(), publicKey, expiry())));
			} else if (path.equals("/keymanager/api/resources/certificates")) {
				Grant grant = bearer == null ? null : tokens.get(bearer);
				if (!valid(grant)) {
					refuse(exchange, 401, "invalid or expired token");
					return;
				}
				ArrayNode keys = mapper.createArrayNode();
				if ("application=RemoteSignature".equals(exchange.getRequestURI().getQuery()) && USER_NAME.equals(grant.user())) {
					keys.addObject().put("keyId", KEY_ID).put("label", "remote signature key").put("certificate",
							certificate.getEncoded());
				}
				send(exchange, 200, "application/json", mapper.writeValueAsBytes(keys));
			} else if (path.equals("/ssa/signing")) {
				sign(exchange);
			} else {
				refuse(exchange, 404, "not found");
			}
		} catch (Exception e) {
			refuse(exchange, 500, String.valueOf(e));
		}
	}

	/** The user a valid JWT names, null if it is unsigned, wrongly signed, expired or from another issuer. */
	private String checkJwt(String serialized) throws Exception {
		JWT jwt = JWTParser.parse(serialized);
		if (!(jwt instanceof SignedJWT signed)
				|| !signed.verify(new MACVerifier(SHARED_SECRET.getBytes(StandardCharsets.UTF_8)))) {
			return null;
		}
		JWTClaimsSet claims = signed.getJWTClaimsSet();
		if (!ISSUER.equals(claims.getIssuer()) || claims.getExpirationTime() == null
				|| claims.getExpirationTime().before(new Date()) || !USER_NAME.equals(claims.getSubject())) {
			return null;
		}
		return claims.getSubject();
	}

	private void sign(HttpExchange exchange) throws Exception {
		ASN1Sequence sad = ASN1Sequence.getInstance(exchange.getRequestBody().readAllBytes());
		ASN1Sequence tbs = ASN1Sequence.getInstance(sad.getObjectAt(0));
		// the augmented token is used once
		Grant activation = activations.remove(Base64.getEncoder()
				.encodeToString(ASN1OctetString.getInstance(tbs.getObjectAt(0)).getOctets()));
		if (!valid(activation)) {
			refuse(exchange, 403, "invalid or expired activation token");
			return;
		}
		Signature verifier = Signature.getInstance("SHA256withECDSA");
		verifier.initVerify(activation.publicKey());
		verifier.update(tbs.getEncoded("DER"));
		if (!verifier.verify(ASN1OctetString.getInstance(sad.getObjectAt(1)).getOctets())) {
			refuse(exchange, 403, "signature activation data not signed by the bound key");
			return;
		}
		if (!USER_NAME.equals(activation.user()) || !KEY_ID.equals(DERUTF8String.getInstance(tbs.getObjectAt(1)).getString())) {
			refuse(exchange, 403, "key not held by the user");
			return;
		}
		String hashName = HASH_NAMES.get(AlgorithmIdentifier.getInstance(tbs.getObjectAt(2)).getAlgorithm());
		if (hashName == null) {
			refuse(exchange, 403, "unsupported hash algorithm");
			return;
		}
		ArrayNode signatures = mapper.createArrayNode();
		for (Object entry : ASN1Sequence.getInstance(tbs.getObjectAt(3))) {
			byte[] hash = ASN1OctetString.getInstance(entry).getOctets();
			if (hash.length != HASH_LENGTHS.get(hashName)) {
				refuse(exchange, 403, "hash length does not match " + hashName);
				return;
			}
			Signature signer = Signature.getInstance("NONEwithRSASSA-PSS", new BouncyCastleProvider());
			signer.setParameter(new PSSParameterSpec(hashName, "MGF1", new MGF1ParameterSpec(hashName),
					HASH_LENGTHS.get(hashName), PSSParameterSpec.TRAILER_FIELD_BC));
			signer.initSign(keyPair.getPrivate());
			signer.update(hash);
			signatures.add(signer.sign());
		}
		send(exchange, 200, "application/json", mapper.writeValueAsBytes(signatures));
	}

	private byte[] issue(Map<String, Grant> grants, Grant grant) {
		byte[] token = new byte[32];
		random.nextBytes(token);
		grants.put(Base64.getEncoder().encodeToString(token), grant);
		return token;
	}

	private Instant expiry() {
		return Instant.now().plusSeconds(600);
	}

	private boolean valid(Grant grant) {
		return grant != null && grant.expires().isAfter(Instant.now());
	}

	private void refuse(HttpExchange exchange, int status, String message) throws IOException {
		send(exchange, status, "text/plain", message.getBytes(StandardCharsets.UTF_8));
	}

}
