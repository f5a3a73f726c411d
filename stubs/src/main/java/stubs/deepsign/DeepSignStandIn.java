/*
 * Runs a local HTTP imitation of the deepsign service, with one handler for every path. The token
 * endpoint records each access token with a one-hour expiry and each refresh token with
 * Instant.MIN, so a refresh token never passes the bearer check. Sign stores its hashes under a
 * random hash key. The status endpoint answers pending on the first poll, then signs or rejects
 * according to the consent flag read at that moment. Seal signs at once, and both sign and seal
 * check the hashes before storing or signing anything.
 */
package stubs.deepsign;

import static stubs.StandInExchanges.form;
import static stubs.StandInExchanges.send;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.x500.X500Name;

import stubs.ais.AisStandInKeys;

/**
 * Stands in for the deepsign remote signing service: {@code POST /auth/token} (password and
 * refresh_token grants, client_secret_basic), {@code POST /api/v1/sign} (hashes with id, hash and
 * algorithm name) answering a hash key with status "pending", {@code GET /api/v1/<hashKey>/status}
 * (pending on the first query, then "signed" with the signature items or "rejected" with lastError,
 * as the simulated user decides), {@code POST /api/v1/seal} (signed at once) and
 * {@code POST /register} (personRef to personIdentityUid). Signatures are detached CMS over the hash,
 * made with the key and CA of {@link AisStandInKeys}; errors are {@code {message}}.
 * <p>
 * Start: {@code java -cp "target/classes:target/lib/*" stubs.deepsign.DeepSignStandIn [port]} (8094 by
 * default; client "client"/"secret", service account "service"/"password"); in tests
 * {@link #start(int)}, {@link #setConsent(boolean)} and {@link #stop()}.
 */
public class DeepSignStandIn {

	static public final String CLIENT_ID = "client";

	static public final String CLIENT_SECRET = "secret";

	static public final String USERNAME = "service";

	static public final String PASSWORD = "password";

	static private final Map<String, String> DIGEST_METHODS = Map.of( //
			"SHA-256", "http://www.w3.org/2001/04/xmlenc#sha256", //
			"SHA-384", "http://www.w3.org/2001/04/xmldsig-more#sha384", //
			"SHA-512", "http://www.w3.org/2001/04/xmlenc#sha512");

	/** A sign request and how many times its status was asked. */
	static class Pending {

		final JsonNode hashes;

		int polls;

		Pending(JsonNode hashes) {
			this.hashes = hashes;
		}

	}

	public static void main(String[] args) throws Exception {
		DeepSignStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8094);
		System.out.println("deepsign stand-in listening at " + standIn.getApiBaseUri());
	}

	public static DeepSignStandIn start(int port) throws Exception {
		DeepSignStandIn standIn = new DeepSignStandIn();
		standIn.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		standIn.server.createContext("/", standIn::handle);
		standIn.server.start();
		return standIn;
	}

	private final ObjectMapper mapper = new ObjectMapper();

	private final AisStandInKeys keys;

	private final KeyPair keyPair;

	private final X509Certificate certificate;

	private final Map<String, Instant> tokens = new ConcurrentHashMap<>();

	private final Map<String, Pending> requests = new ConcurrentHashMap<>();

	private volatile boolean consent = true;

	private HttpServer server;

	protected DeepSignStandIn() throws Exception {
		keys = new AisStandInKeys();
		keyPair = keys.generateKeyPair();
		certificate = keys.createCertificate(new X500Name("CN=deepsign Signer,O=Stand-in,C=CH"), keyPair, false);
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	/** Whether the simulated user confirms (signed) or refuses (rejected) the requests still pending. */
	public void setConsent(boolean consent) {
		this.consent = consent;
	}

	public String getBaseUri() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public String getApiBaseUri() {
		return getBaseUri() + "api/v1/";
	}

	public String getTokenEndpoint() {
		return getBaseUri() + "auth/token";
	}

	public String getRegisterEndpoint() {
		return getBaseUri() + "register";
	}

	public void stop() {
		server.stop(0);
	}

	protected void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/auth/token")) {
				token(exchange);
				return;
			}
			String header = exchange.getRequestHeaders().getFirst("Authorization");
			// The Bearer prefix match is case-sensitive here, unlike HTTP, where scheme names are
			// case-insensitive. A lower-case bearer header is therefore refused with 401.
			Instant expires = header == null || !header.startsWith("Bearer ") ? null : tokens.get(header.substring(7));
			if (expires == null || expires.isBefore(Instant.now())) {
				send(exchange, 401, message("invalid or expired access token"));
			} else if (path.equals("/register")) {
				JsonNode body = mapper.readTree(exchange.getRequestBody());
				ObjectNode result = mapper.createObjectNode();
				result.put("personIdentityUid", UUID.nameUUIDFromBytes(body.path("personRef").asText().getBytes(StandardCharsets.UTF_8)).toString());
				send(exchange, 200, result);
			} else if (path.equals("/api/v1/sign")) {
				JsonNode body = mapper.readTree(exchange.getRequestBody());
				String error = checkHashes(body.path("hashes"));
				if (error != null) {
					send(exchange, 400, message(error));
					return;
				}
				String hashKey = UUID.randomUUID().toString();
				requests.put(hashKey, new Pending(body.path("hashes")));
				ObjectNode result = mapper.createObjectNode();
				result.put("hashKey", hashKey);
				result.put("signStatus", "pending");
				send(exchange, 202, result);
			} else if (path.equals("/api/v1/seal")) {
				JsonNode body = mapper.readTree(exchange.getRequestBody());
				String error = checkHashes(body.path("hashes"));
				if (error != null) {
					send(exchange, 400, message(error));
					return;
				}
				ObjectNode result = mapper.createObjectNode();
				result.set("signatureData", signatureData(body.path("hashes")));
				send(exchange, 200, result);
			} else if (path.startsWith("/api/v1/") && path.endsWith("/status")) {
				Pending pending = requests.get(path.substring("/api/v1/".length(), path.length() - "/status".length()));
				if (pending == null) {
					send(exchange, 404, message("unknown hash key"));
					return;
				}
				ObjectNode result = mapper.createObjectNode();
				if (pending.polls++ == 0) {
					result.put("signStatus", "pending");
				} else if (consent) {
					result.put("signStatus", "signed");
					result.set("signatureData", signatureData(pending.hashes));
				} else {
					result.put("signStatus", "rejected");
					result.putObject("lastError").put("message", "rejected by the user");
				}
				send(exchange, 200, result);
			} else {
				send(exchange, 404, message("not found"));
			}
		} catch (Exception e) {
			send(exchange, 500, message(String.valueOf(e)));
		}
	}

	private String checkHashes(JsonNode hashes) {
		if (!hashes.isArray() || hashes.isEmpty()) {
			return "no hashes";
		}
		for (JsonNode hash : hashes) {
			String digestMethod = DIGEST_METHODS.get(hash.path("algorithm").asText());
			String error = digestMethod == null ? "unsupported algorithm " + hash.path("algorithm").asText()
					: keys.checkHash(digestMethod, Base64.getDecoder().decode(hash.path("hash").asText()));
			if (error != null) {
				return error;
			}
		}
		return null;
	}

	private ObjectNode signatureData(JsonNode hashes) throws Exception {
		ObjectNode data = mapper.createObjectNode();
		ArrayNode items = data.putArray("signatureItems");
		for (JsonNode hash : hashes) {
			items.addObject().put("id", hash.path("id").asText()).put("signature", keys.signHash(
					DIGEST_METHODS.get(hash.path("algorithm").asText()), Base64.getDecoder().decode(hash.path("hash").asText()),
					keyPair, certificate));
		}
		data.putArray("crls").add(keys.createCrl());
		return data;
	}

	private void token(HttpExchange exchange) throws IOException {
		String basic = "Basic " + Base64.getEncoder().encodeToString((CLIENT_ID + ":" + CLIENT_SECRET).getBytes(StandardCharsets.UTF_8));
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		ObjectNode result = mapper.createObjectNode();
		// The whole header must equal this exact string. Unlike HTTP, where the scheme name is
		// case-insensitive, basic in lower case or any extra whitespace gives invalid_client.
		if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			result.put("error", "invalid_client");
			send(exchange, 401, result);
			return;
		}
		boolean granted = "password".equals(form.get("grant_type")) ? USERNAME.equals(form.get("username"))
				&& PASSWORD.equals(form.get("password"))
				: "refresh_token".equals(form.get("grant_type")) && tokens.remove(form.getOrDefault("refresh_token", "")) != null;
		if (!granted) {
			result.put("error", "invalid_grant");
			send(exchange, 400, result);
			return;
		}
		String accessToken = UUID.randomUUID().toString();
		String refreshToken = UUID.randomUUID().toString();
		tokens.put(accessToken, Instant.now().plusSeconds(3600));
		tokens.put(refreshToken, Instant.MIN);
		result.put("access_token", accessToken);
		result.put("token_type", "Bearer");
		result.put("expires_in", 3600);
		result.put("refresh_token", refreshToken);
		send(exchange, 200, result);
	}

	private ObjectNode message(String message) {
		return mapper.createObjectNode().put("message", message);
	}

}
