package stubs.aisetsi;

import static stubs.StandInExchanges.form;
import static stubs.StandInExchanges.redirect;
import static stubs.StandInExchanges.send;
import static stubs.StandInExchanges.sendError;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.x500.X500Name;

import stubs.ais.AisStandInKeys;

/**
 * Stands in for an AIS-ETSI remote signing service (ETSI TS 119 432 signDoc over REST/JSON) with its
 * OAuth2 authorization server, as the AIS-ETSI device's signer and authorizers call them:
 * {@code GET /.well-known/openid-configuration} and {@code GET /jwks} (issuer metadata and the key that
 * signs the access tokens), {@code POST /oauth2/par} (pushed authorization request as JSON, answering a
 * request_uri), {@code GET /oauth2/authorize} (code flow with the claims credentialID, hashAlgorithmOID
 * and documentDigests; it approves at once and redirects to the redirect URI with code and state),
 * {@code POST /oauth2/token} (authorization_code grant, client_id and client_secret in the form) and
 * {@code POST /etsi/standard/rdsc/v1/signatures/signDoc} (synchronous, CAdES baseline B; the access
 * token is the SAD). The access token is a JWT signed by the stand-in's authorization key that binds the
 * credential and the authorized hashes; signDoc takes it only once and only before it expires. It holds
 * one credential, an RSA key whose certificate its own CA issues ({@link AisStandInKeys}), and answers
 * detached CMS signatures over the hashes, with the certificates and the CA's CRL as validation info;
 * errors are {@code {error,error_description}}.
 * <p>
 * Start: {@code java -cp "target/classes:target/lib/*" stubs.aisetsi.AisEtsiStandIn [port]} (8097 by
 * default; client "client" with secret "secret", credential "credential-1"); in tests {@link #start(int)},
 * {@link #getUrl()} and {@link #stop()}.
 */
public class AisEtsiStandIn {

	static public final String CLIENT_ID = "client";

	static public final String CLIENT_SECRET = "secret";

	static public final String CREDENTIAL_ID = "credential-1";

	static public final String SIGN_DOC_PATH = "/etsi/standard/rdsc/v1/signatures/signDoc";

	/** Hash algorithm OIDs the credential signs, with the XML-DSig digest method of {@link AisStandInKeys}. */
	static private final Map<String, String> DIGEST_METHODS = Map.of( //
			"2.16.840.1.101.3.4.2.1", "http://www.w3.org/2001/04/xmlenc#sha256", //
			"2.16.840.1.101.3.4.2.2", "http://www.w3.org/2001/04/xmldsig-more#sha384", //
			"2.16.840.1.101.3.4.2.3", "http://www.w3.org/2001/04/xmlenc#sha512");

	/** An authorization the authorize endpoint granted: the redirect URI and the signature claims. */
	record Grant(String redirectUri, JsonNode claims, Instant expires) {
	}

	public static void main(String[] args) throws Exception {
		AisEtsiStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8097);
		System.out.println("AIS-ETSI stand-in listening at " + standIn.getUrl());
	}

	public static AisEtsiStandIn start(int port) throws Exception {
		AisEtsiStandIn standIn = new AisEtsiStandIn();
		standIn.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		standIn.server.createContext("/", standIn::handle);
		standIn.server.start();
		return standIn;
	}

	private final ObjectMapper mapper = new ObjectMapper();

	private final AisStandInKeys keys;

	private final KeyPair keyPair;

	private final X509Certificate certificate;

	private final RSAKey tokenKey;

	private final Map<String, JsonNode> pushed = new ConcurrentHashMap<>();

	private final Map<String, Grant> codes = new ConcurrentHashMap<>();

	private final Set<String> usedTokens = ConcurrentHashMap.newKeySet();

	private long tokenLifetime = 300;

	private HttpServer server;

	protected AisEtsiStandIn() throws Exception {
		keys = new AisStandInKeys();
		keyPair = keys.generateKeyPair();
		certificate = keys.createCertificate(new X500Name("CN=AIS-ETSI Signer,O=Stand-in,C=CH"), keyPair, false);
		KeyPair tokenKeyPair = keys.generateKeyPair();
		tokenKey = new RSAKey.Builder((RSAPublicKey) tokenKeyPair.getPublic()).privateKey(tokenKeyPair.getPrivate())
				.keyID("stand-in").build();
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	/** Lifetime in seconds of the access tokens issued from now on; a negative one issues expired tokens. */
	public void setTokenLifetime(long tokenLifetime) {
		this.tokenLifetime = tokenLifetime;
	}

	/** The service URI (the device's serviceUri) and the issuer, ending with "/". */
	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	protected void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/.well-known/openid-configuration")) {
				ObjectNode metadata = mapper.createObjectNode();
				metadata.put("issuer", getUrl());
				metadata.put("authorization_endpoint", getUrl() + "oauth2/authorize");
				metadata.put("token_endpoint", getUrl() + "oauth2/token");
				metadata.put("pushed_authorization_request_endpoint", getUrl() + "oauth2/par");
				metadata.put("jwks_uri", getUrl() + "jwks");
				metadata.putArray("response_types_supported").add("code");
				metadata.putArray("subject_types_supported").add("public");
				metadata.putArray("id_token_signing_alg_values_supported").add("RS256");
				send(exchange, 200, metadata);
			} else if (path.equals("/jwks")) {
				send(exchange, 200, mapper.readTree(new JWKSet(tokenKey.toPublicJWK()).toString()));
			} else if (path.equals("/oauth2/par") && "POST".equals(exchange.getRequestMethod())) {
				JsonNode request = mapper.readTree(exchange.getRequestBody());
				if (!CLIENT_ID.equals(request.path("client_id").asText()) || !CLIENT_SECRET.equals(request.path("client_secret").asText())) {
					sendError(exchange, 401, "invalid_client", "client authentication failed");
					return;
				}
				String requestUri = "urn:ietf:params:oauth:request_uri:" + UUID.randomUUID();
				pushed.put(requestUri, request);
				send(exchange, 201, mapper.createObjectNode().put("request_uri", requestUri).put("expires_in", 60));
			} else if (path.equals("/oauth2/authorize")) {
				authorize(exchange);
			} else if (path.equals("/oauth2/token") && "POST".equals(exchange.getRequestMethod())) {
				token(exchange, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			} else if (path.equals(SIGN_DOC_PATH) && "POST".equals(exchange.getRequestMethod())) {
				signDoc(exchange, mapper.readTree(exchange.getRequestBody()));
			} else {
				sendError(exchange, 404, "invalid_request", "not found");
			}
		} catch (Exception e) {
			sendError(exchange, 500, "server_error", String.valueOf(e));
		}
	}

	private void authorize(HttpExchange exchange) throws IOException {
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		JsonNode request;
		if (query.containsKey("request_uri")) {
			request = pushed.remove(query.get("request_uri"));
		} else {
			ObjectNode fromQuery = mapper.createObjectNode();
			query.forEach(fromQuery::put);
			fromQuery.set("claims", mapper.readTree(query.getOrDefault("claims", "{}")));
			request = fromQuery;
		}
		String redirectUri = request == null ? null : request.path("redirect_uri").asText(null);
		if (redirectUri == null || !CLIENT_ID.equals(query.get("client_id"))) {
			sendError(exchange, 400, "invalid_request", "unknown client or request_uri, or no redirect_uri");
			return;
		}
		String state = query.get("state");
		String suffix = state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8);
		String separator = redirectUri.contains("?") ? "&" : "?";
		JsonNode claims = request.path("claims");
		if (!List.of(request.path("scope").asText().split(" ")).contains("sign")
				|| !CREDENTIAL_ID.equals(claims.path("credentialID").asText())
				|| !DIGEST_METHODS.containsKey(claims.path("hashAlgorithmOID").asText())
				|| claims.path("documentDigests").isEmpty()) {
			redirect(exchange, redirectUri + separator + "error=invalid_request" + suffix);
			return;
		}
		// the simulated user signs in and approves the documents at once
		String code = UUID.randomUUID().toString();
		codes.put(code, new Grant(redirectUri, claims, Instant.now().plusSeconds(60)));
		redirect(exchange, redirectUri + separator + "code=" + code + suffix);
	}

	private void token(HttpExchange exchange, Map<String, String> form) throws Exception {
		if (!CLIENT_ID.equals(form.get("client_id")) || !CLIENT_SECRET.equals(form.get("client_secret"))) {
			sendError(exchange, 401, "invalid_client", "client authentication failed");
			return;
		}
		if (!"authorization_code".equals(form.get("grant_type"))) {
			sendError(exchange, 400, "unsupported_grant_type", form.get("grant_type"));
			return;
		}
		Grant grant = codes.remove(form.getOrDefault("code", ""));
		if (grant == null || grant.expires().isBefore(Instant.now()) || !grant.redirectUri().equals(form.get("redirect_uri"))) {
			sendError(exchange, 400, "invalid_grant", "unknown or expired code, or another redirect_uri");
			return;
		}
		Map<String, Object> sign = new HashMap<>();
		sign.put("type", "sign");
		sign.put("credentialID", grant.claims().path("credentialID").asText());
		sign.put("hashAlgorithmOID", grant.claims().path("hashAlgorithmOID").asText());
		List<String> hashes = new ArrayList<>();
		grant.claims().path("documentDigests").forEach(digest -> hashes.add(normalize(digest.path("hash").asText())));
		sign.put("hashes", hashes);
		Instant now = Instant.now();
		JWTClaimsSet claims = new JWTClaimsSet.Builder().issuer(getUrl()).subject("stand-in user").audience(CLIENT_ID)
				.jwtID(UUID.randomUUID().toString()).issueTime(Date.from(now))
				.expirationTime(Date.from(now.plusSeconds(tokenLifetime))).claim("structured_scope", Map.of("sign", sign))
				.build();
		SignedJWT token = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(tokenKey.getKeyID()).build(), claims);
		token.sign(new RSASSASigner(tokenKey));
		ObjectNode result = mapper.createObjectNode();
		result.put("access_token", token.serialize());
		result.put("token_type", "Bearer");
		result.put("expires_in", Math.max(tokenLifetime, 1));
		send(exchange, 200, result);
	}

	@SuppressWarnings("unchecked")
	private void signDoc(HttpExchange exchange, JsonNode request) throws Exception {
		Map<String, Object> sign;
		try {
			SignedJWT sad = SignedJWT.parse(request.path("SAD").asText(""));
			JWTClaimsSet claims = sad.getJWTClaimsSet();
			if (!sad.verify(new RSASSAVerifier(tokenKey)) || claims.getExpirationTime() == null
					|| claims.getExpirationTime().toInstant().isBefore(Instant.now()) || !usedTokens.add(claims.getJWTID())) {
				throw new IllegalArgumentException();
			}
			sign = (Map<String, Object>) claims.getJSONObjectClaim("structured_scope").get("sign");
		} catch (Exception e) {
			sendError(exchange, 400, "invalid_request", "invalid, used or expired SAD");
			return;
		}
		JsonNode documentDigests = request.path("documentDigests");
		String hashAlgorithmOid = documentDigests.path("hashAlgorithmOID").asText();
		List<String> hashes = new ArrayList<>();
		documentDigests.path("hashes").forEach(hash -> hashes.add(normalize(hash.asText())));
		if (!CREDENTIAL_ID.equals(request.path("credentialID").asText()) || !request.path("credentialID").asText().equals(sign.get("credentialID"))
				|| !hashAlgorithmOid.equals(sign.get("hashAlgorithmOID")) || !hashes.equals(sign.get("hashes"))) {
			sendError(exchange, 400, "invalid_request", "SAD not authorized for this credential and these hashes");
			return;
		}
		String format = request.path("signatureFormat").asText("C");
		String level = request.path("conformance_level").asText("AdES-B-B");
		if (!"S".equals(request.path("operationMode").asText("S")) || !"C".equals(format) || !"AdES-B-B".equals(level)
				|| request.path("numSignatures").asInt(hashes.size()) != hashes.size()) {
			sendError(exchange, 400, "invalid_request", "only synchronous CAdES AdES-B-B, one signature per hash");
			return;
		}
		String digestMethod = DIGEST_METHODS.get(hashAlgorithmOid);
		ObjectNode result = mapper.createObjectNode();
		ArrayNode signatures = result.putArray("SignatureObject");
		for (String hash : hashes) {
			byte[] bytes = Base64.getDecoder().decode(hash);
			String error = keys.checkHash(digestMethod, bytes);
			if (error != null) {
				sendError(exchange, 400, "invalid_request", error);
				return;
			}
			signatures.add(keys.signHash(digestMethod, bytes, keyPair, certificate));
		}
		ObjectNode validationInfo = result.putObject("validationInfo");
		validationInfo.putArray("certificates").add(certificate.getEncoded()).add(keys.getCaCertificate().getEncoded());
		validationInfo.putArray("crl").add(keys.createCrl());
		if (request.has("requestID")) {
			result.put("requestID", request.path("requestID").asText());
		}
		result.put("responseID", UUID.randomUUID().toString());
		send(exchange, 200, result);
	}

	private static String normalize(String base64) {
		return Base64.getEncoder().encodeToString(Base64.getDecoder().decode(base64));
	}

}
