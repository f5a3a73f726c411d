/*
 * Runs a local HTTP imitation of a CSC signing service and its OAuth2 server, with one handler for
 * every path. The authorize endpoint stores a code grant in codes that lasts one minute. The token
 * endpoint turns a code or a refresh token into entries in tokens. The API methods accept only an
 * unexpired bearer token with service scope, and signHash uses up one credential-scope token per
 * call as the SAD. The constructor generates the CA and signer key pairs, so each instance has its
 * own certificate chain and nothing survives a restart.
 */
package stubs.csc;

import static stubs.StandInExchanges.form;
import static stubs.StandInExchanges.redirect;
import static stubs.StandInExchanges.send;
import static stubs.StandInExchanges.sendError;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stands in for a CSC (Cloud Signature Consortium) remote signing service, API v1 or v2, with its
 * OAuth2 authorization server: {@code POST <api>/info}, {@code credentials/list}, {@code credentials/info}
 * and {@code signatures/signHash} (JSON, byte values base64), and {@code GET oauth2/authorize} (code flow
 * with PKCE S256; it approves at once and redirects to the redirect URI with code and state),
 * {@code POST oauth2/token} (authorization_code and refresh_token grants, client_secret_post) and
 * {@code POST oauth2/revoke}. Scope "service" gives the bearer token of the API calls, scope "credential"
 * the SAD bound to one credential and the hashes it was authorized for. It holds one RSA credential
 * issued by a CA of its own and signs the hashes it gets (PKCS#1 v1.5 over the DigestInfo).
 * <p>
 * Start: {@code java -cp "target/classes:target/lib/*" stubs.csc.CscStandIn [port [version]]} (8093 and
 * "2.0.0.0" by default; client "client" with secret "secret"); in tests {@link #start(int, String)} and
 * {@link #stop()}.
 */
public class CscStandIn {

	static public final String CLIENT_ID = "client";

	static public final String CLIENT_SECRET = "secret";

	static public final String CREDENTIAL_ID = "credential-1";

	/** An authorization granted by the authorize endpoint or a token issued on it. */
	record Grant(String scope, String redirectUri, String codeChallenge, String credentialId, List<String> hashes,
			Instant expires) {
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8093;
		CscStandIn standIn = start(port, args.length > 1 ? args[1] : "2.0.0.0");
		System.out.println("CSC stand-in listening at " + standIn.getApiBaseUri());
	}

	public static CscStandIn start(int port, String version) throws Exception {
		CscStandIn standIn = new CscStandIn(version);
		standIn.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		standIn.server.createContext("/", standIn::handle);
		standIn.server.start();
		return standIn;
	}

	private final ObjectMapper mapper = new ObjectMapper();

	private final String version;

	private final KeyPair keyPair;

	private final X509Certificate certificate;

	private final X509Certificate caCertificate;

	private final Map<String, Grant> codes = new ConcurrentHashMap<>();

	private final Map<String, Grant> tokens = new ConcurrentHashMap<>();

	private long tokenLifetime = 3600;

	private HttpServer server;

	protected CscStandIn(String version) throws Exception {
		this.version = version;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair caKeyPair = generator.generateKeyPair();
		keyPair = generator.generateKeyPair();
		X500Name caName = new X500Name("CN=CSC Stand-in CA,O=Stand-in,C=CH");
		caCertificate = issue(caName, caName, caKeyPair, caKeyPair, true);
		certificate = issue(caName, new X500Name("CN=CSC Signer,O=Stand-in,C=CH"), keyPair, caKeyPair, false);
	}

	private X509Certificate issue(X500Name issuer, X500Name subject, KeyPair subjectKeys, KeyPair issuerKeys, boolean ca)
			throws Exception {
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer,
				BigInteger.valueOf(now).add(BigInteger.valueOf(ca ? 0 : 1)), new Date(now - 60_000),
				new Date(now + 365L * 24 * 3600 * 1000), subject, subjectKeys.getPublic());
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate())));
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	/** Lifetime in seconds of the tokens issued from now on; a negative one issues expired tokens. */
	public void setTokenLifetime(long tokenLifetime) {
		this.tokenLifetime = tokenLifetime;
	}

	public String getBaseUri() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public String getApiBaseUri() {
		return getBaseUri() + "csc/v" + version.charAt(0) + "/";
	}

	public void stop() {
		server.stop(0);
	}

	protected void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String api = URI.create(getApiBaseUri()).getPath();
			if (path.equals("/oauth2/authorize")) {
				authorize(exchange);
			} else if (path.equals("/oauth2/token")) {
				token(exchange, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			} else if (path.equals("/oauth2/revoke")) {
				tokens.remove(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
						.getOrDefault("token", ""));
				send(exchange, 200, null);
			} else if (path.startsWith(api) && "POST".equals(exchange.getRequestMethod())) {
				JsonNode body = mapper.readTree(exchange.getRequestBody());
				String method = path.substring(api.length());
				if (method.equals("info")) {
					info(exchange);
					return;
				}
				String header = exchange.getRequestHeaders().getFirst("Authorization");
				// The scheme match is case-sensitive here, unlike HTTP, where authentication
				// scheme names are case-insensitive. A header starting with lower-case bearer
				// therefore counts as no token and gets 401.
				Grant grant = header == null || !header.startsWith("Bearer ") ? null : tokens.get(header.substring(7));
				if (grant == null || !"service".equals(grant.scope()) || grant.expires().isBefore(Instant.now())) {
					sendError(exchange, 401, "invalid_token", grant == null ? "unknown access token" : "access token expired");
				} else if (method.equals("credentials/list")) {
					ObjectNode result = mapper.createObjectNode();
					result.putArray("credentialIDs").add(CREDENTIAL_ID);
					if (version.startsWith("2") && body.path("credentialInfo").asBoolean()) {
						result.putArray("credentialInfos").add(credentialInfo().put("credentialID", CREDENTIAL_ID));
					}
					send(exchange, 200, result);
				} else if (method.equals("credentials/info")) {
					if (!CREDENTIAL_ID.equals(body.path("credentialID").asText())) {
						sendError(exchange, 400, "invalid_request", "unknown credentialID");
					} else {
						send(exchange, 200, credentialInfo());
					}
				} else if (method.equals("signatures/signHash")) {
					signHash(exchange, body);
				} else {
					sendError(exchange, 404, "invalid_request", "unknown method " + method);
				}
			} else {
				sendError(exchange, 404, "invalid_request", "not found");
			}
		} catch (Exception e) {
			sendError(exchange, 500, "server_error", String.valueOf(e));
		}
	}

	/**
	 * The lang request parameter is ignored, so the name, description and lang fields are always
	 * the same fixed values.
	 */
	private void info(HttpExchange exchange) throws IOException {
		ObjectNode info = mapper.createObjectNode();
		info.put("specs", version);
		info.put("name", "CSC stand-in");
		info.put("logo", getBaseUri() + "logo.png");
		info.put("region", "CH");
		info.put("lang", "en-US");
		info.put("description", "A local CSC stand-in");
		info.putArray("authType").add("oauth2code");
		info.put("oauth2", getBaseUri());
		info.putArray("methods").add("credentials/list").add("credentials/info").add("signatures/signHash")
				.add("oauth2/authorize").add("oauth2/token").add("oauth2/revoke");
		send(exchange, 200, info);
	}

	private ObjectNode credentialInfo() throws Exception {
		ObjectNode info = mapper.createObjectNode();
		info.put("description", "Stand-in signing key");
		ObjectNode key = info.putObject("key");
		key.put("status", "enabled");
		key.putArray("algo").add("1.2.840.113549.1.1.11").add("1.2.840.113549.1.1.12").add("1.2.840.113549.1.1.13");
		key.put("len", 2048);
		ObjectNode cert = info.putObject("cert");
		cert.put("status", "valid");
		cert.put("issuerDN", certificate.getIssuerX500Principal().getName());
		cert.put("subjectDN", certificate.getSubjectX500Principal().getName());
		cert.put("serialNumber", certificate.getSerialNumber().toString(16));
		cert.putArray("certificates").add(certificate.getEncoded()).add(caCertificate.getEncoded());
		info.put("authMode", "oauth2code");
		info.put("SCAL", "2");
		info.put("multisign", 10);
		return info;
	}

	private void authorize(HttpExchange exchange) throws IOException {
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String redirectUri = query.get("redirect_uri");
		// response_type is not checked here, although OAuth requires the value code for this flow.
		// A request with any other value, or none at all, still gets a code.
		if (!CLIENT_ID.equals(query.get("client_id")) || redirectUri == null) {
			sendError(exchange, 400, "invalid_request", "unknown client or no redirect_uri");
			return;
		}
		String state = query.get("state");
		String suffix = state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8);
		String scope = query.get("scope");
		if (!"S256".equals(query.get("code_challenge_method")) || !("service".equals(scope) || "credential".equals(scope))) {
			redirect(exchange, redirectUri + (redirectUri.contains("?") ? "&" : "?") + "error=invalid_request" + suffix);
			return;
		}
		String hashes = query.getOrDefault(version.startsWith("1") ? "hash" : "hashes", "");
		String code = UUID.randomUUID().toString();
		codes.put(code, new Grant(scope, redirectUri, query.get("code_challenge"), query.get("credentialID"),
				hashes.isEmpty() ? List.of() : List.of(hashes.split(",")), Instant.now().plusSeconds(60)));
		redirect(exchange, redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code + suffix);
	}

	private void token(HttpExchange exchange, Map<String, String> form) throws Exception {
		if (!CLIENT_ID.equals(form.get("client_id")) || !CLIENT_SECRET.equals(form.get("client_secret"))) {
			sendError(exchange, 401, "invalid_client", "client authentication failed");
			return;
		}
		Grant grant;
		if ("authorization_code".equals(form.get("grant_type"))) {
			grant = codes.remove(form.getOrDefault("code", ""));
			String verifier = form.getOrDefault("code_verifier", "");
			String challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(
					MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
			if (grant == null || grant.expires().isBefore(Instant.now()) || !grant.redirectUri().equals(form.get("redirect_uri"))
					|| !challenge.equals(grant.codeChallenge())) {
				sendError(exchange, 400, "invalid_grant", "unknown or expired code, or PKCE verification failed");
				return;
			}
		} else if ("refresh_token".equals(form.get("grant_type"))) {
			grant = tokens.remove(form.getOrDefault("refresh_token", ""));
			if (grant == null) {
				sendError(exchange, 400, "invalid_grant", "unknown refresh token");
				return;
			}
		} else {
			sendError(exchange, 400, "unsupported_grant_type", form.get("grant_type"));
			return;
		}
		String accessToken = UUID.randomUUID().toString();
		Grant issued = new Grant(grant.scope(), grant.redirectUri(), null, grant.credentialId(), grant.hashes(),
				Instant.now().plusSeconds(tokenLifetime));
		tokens.put(accessToken, issued);
		ObjectNode result = mapper.createObjectNode();
		result.put("access_token", accessToken);
		result.put("token_type", "Bearer");
		result.put("expires_in", Math.max(tokenLifetime, 1));
		if ("service".equals(grant.scope())) {
			String refreshToken = UUID.randomUUID().toString();
			tokens.put(refreshToken, issued);
			result.put("refresh_token", refreshToken);
		} else if (grant.credentialId() != null) {
			result.put("credentialID", grant.credentialId());
		}
		send(exchange, 200, result);
	}

	private void signHash(HttpExchange exchange, JsonNode body) throws Exception {
		String sad = body.path("SAD").asText("");
		Grant grant = tokens.remove(sad);
		List<String> hashes = new ArrayList<>();
		body.path(version.startsWith("1") ? "hash" : "hashes").forEach(hash -> hashes.add(
				Base64.getUrlEncoder().withoutPadding().encodeToString(Base64.getDecoder().decode(hash.asText()))));
		if (grant == null || !"credential".equals(grant.scope()) || grant.expires().isBefore(Instant.now())) {
			sendError(exchange, 400, "invalid_request", "invalid or expired SAD");
			return;
		}
		if (!CREDENTIAL_ID.equals(body.path("credentialID").asText()) || !CREDENTIAL_ID.equals(grant.credentialId())
				|| !hashes.equals(grant.hashes().stream().map(hash -> hash.replace("=", "")).toList())) {
			sendError(exchange, 400, "invalid_request", "SAD not authorized for this credential and these hashes");
			return;
		}
		String digestOid = version.startsWith("1") ? null : body.path("hashAlgorithmOID").asText(null);
		String signAlgo = body.path("signAlgo").asText("");
		Map<String, String> digests = Map.of("1.2.840.113549.1.1.11", "2.16.840.1.101.3.4.2.1", "1.2.840.113549.1.1.12",
				"2.16.840.1.101.3.4.2.2", "1.2.840.113549.1.1.13", "2.16.840.1.101.3.4.2.3");
		if (!digests.containsKey(signAlgo) || digestOid != null && !digestOid.equals(digests.get(signAlgo))) {
			sendError(exchange, 400, "invalid_request", "unsupported signAlgo " + signAlgo);
			return;
		}
		ObjectNode result = mapper.createObjectNode();
		ArrayNode signatures = result.putArray("signatures");
		for (JsonNode hash : body.path(version.startsWith("1") ? "hash" : "hashes")) {
			Signature signature = Signature.getInstance("NONEwithRSA");
			signature.initSign(keyPair.getPrivate());
			signature.update(new DigestInfo(new AlgorithmIdentifier(new ASN1ObjectIdentifier(digests.get(signAlgo)),
					DERNull.INSTANCE), Base64.getDecoder().decode(hash.asText())).getEncoded());
			signatures.add(signature.sign());
		}
		result.put("responseID", UUID.randomUUID().toString());
		send(exchange, 200, result);
	}

}
