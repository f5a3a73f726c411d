/*
 * Serves one loopback HTTP endpoint, /api/evidences/verify, that checks a posted evidence request
 * against in-memory evidences keyed by the MSISDN's digits, and answers with JSON in the evidence
 * media type.
 */
package stubs.ras;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Stands in for the RAS (registration authority service) of the AIS on-demand signing: {@code POST
 * <base>/evidences/verify} with an evidence request in {@code application/vnd.sc.ras.evidence.v1+json}
 * (assuranceLevel, jurisdiction, claimedIdentity "customer:keyEntity", distinguishedName, msisdn). It
 * looks up the identification evidence registered for the MSISDN and checks that the common name of
 * the distinguished name is the identified person's, that the evidence covers the jurisdiction and
 * the assurance level; it answers the evidence (evidenceId, vetterMsisdn, serialNumber) or an error
 * body (statusCode, message, exceptionClass, errors) with 400, 402, 404, 415 or 500.
 * <p>
 * Start: {@code java -cp "target/classes:target/lib/*" stubs.ras.RasStandIn [port]} (8091 by default,
 * with one evidence: MSISDN +41790000000, CN "Jane Doe", ZertES and eIDAS, level 4); in tests
 * {@link #start(int)}, {@link #addEvidence} and {@link #stop()}.
 */
public class RasStandIn {

	static public final String MEDIA_TYPE = "application/vnd.sc.ras.evidence.v1+json";

	/** An identification evidence of a person. */
	public record EvidenceRecord(String msisdn, String commonName, Set<String> jurisdictions, int assuranceLevel,
			String evidenceId, String serialNumber, String vetterMsisdn) {
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
		RasStandIn standIn = start(port);
		standIn.addEvidence("+41790000000", "Jane Doe", Set.of("ZertES", "eIDAS"), 4);
		System.out.println("RAS stand-in listening at " + standIn.getBaseUri());
	}

	public static RasStandIn start(int port) throws IOException {
		RasStandIn standIn = new RasStandIn();
		standIn.basicStart(port);
		return standIn;
	}

	private final ObjectMapper mapper = new ObjectMapper();

	private final Map<String, EvidenceRecord> evidences = new ConcurrentHashMap<>();

	private HttpServer server;

	/**
	 * Registers an identification of the person with this MSISDN and common name.
	 */
	public EvidenceRecord addEvidence(String msisdn, String commonName, Set<String> jurisdictions, int assuranceLevel) {
		EvidenceRecord evidence = new EvidenceRecord(normalizeMsisdn(msisdn), commonName, Set.copyOf(jurisdictions), assuranceLevel,
				UUID.randomUUID().toString(), "RAS-" + Math.abs(UUID.randomUUID().getLeastSignificantBits() % 1_000_000_000L),
				"+41790000001");
		evidences.put(evidence.msisdn(), evidence);
		return evidence;
	}

	protected void basicStart(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/evidences/verify", this::handleVerify);
		server.start();
	}

	public String getBaseUri() {
		return "http://localhost:" + server.getAddress().getPort() + "/api";
	}

	protected void handleVerify(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				sendError(exchange, 405, "method not allowed", null);
				return;
			}
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith(MEDIA_TYPE)) {
				sendError(exchange, 415, "content type must be " + MEDIA_TYPE, null);
				return;
			}
			JsonNode body;
			try {
				body = mapper.readTree(exchange.getRequestBody());
			} catch (IOException e) {
				sendError(exchange, 400, "malformed JSON", null);
				return;
			}
			String claimedIdentity = text(body, "claimedIdentity");
			String distinguishedName = text(body, "distinguishedName");
			String msisdn = text(body, "msisdn");
			String jurisdiction = text(body, "jurisdiction");
			int assuranceLevel = body.path("assuranceLevel").asInt(4);
			if (claimedIdentity == null || !claimedIdentity.matches("[^:]+:[^:]+")) {
				sendError(exchange, 400, "claimedIdentity must be customer:keyEntity", "claimedIdentity");
				return;
			}
			if (distinguishedName == null || msisdn == null) {
				sendError(exchange, 400, "distinguishedName and msisdn are required", distinguishedName == null ? "distinguishedName" : "msisdn");
				return;
			}
			EvidenceRecord evidence = evidences.get(normalizeMsisdn(msisdn));
			if (evidence == null) {
				sendError(exchange, 404, "no evidence for " + msisdn, "msisdn");
				return;
			}
			if (jurisdiction != null && !evidence.jurisdictions().contains(jurisdiction) || assuranceLevel > evidence.assuranceLevel()) {
				sendError(exchange, 402, "evidence not valid for jurisdiction " + jurisdiction + " at level " + assuranceLevel, "jurisdiction");
				return;
			}
			String commonName = getCommonName(distinguishedName);
			if (commonName == null || !commonName.equalsIgnoreCase(evidence.commonName())) {
				sendError(exchange, 500, "distinguished name does not match the identified person", "distinguishedName");
				return;
			}
			ObjectNode answer = mapper.createObjectNode();
			answer.put("evidenceId", evidence.evidenceId());
			answer.put("vetterMsisdn", evidence.vetterMsisdn());
			answer.put("serialNumber", evidence.serialNumber());
			send(exchange, 200, answer);
		} finally {
			exchange.close();
		}
	}

	protected String getCommonName(String distinguishedName) {
		try {
			for (Rdn rdn : new LdapName(distinguishedName).getRdns()) {
				if ("CN".equalsIgnoreCase(rdn.getType())) {
					return String.valueOf(rdn.getValue());
				}
			}
		} catch (InvalidNameException e) {
			// no common name
		}
		return null;
	}

	protected String normalizeMsisdn(String msisdn) {
		return msisdn.replaceAll("[^0-9]", "");
	}

	protected void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
		byte[] bytes = mapper.writeValueAsBytes(body);
		exchange.getResponseHeaders().set("Content-Type", MEDIA_TYPE);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	protected void sendError(HttpExchange exchange, int status, String message, String field) throws IOException {
		ObjectNode error = mapper.createObjectNode();
		error.put("statusCode", status);
		error.put("message", message);
		error.put("exceptionClass", status >= 500 ? "IllegalStateException" : "IllegalArgumentException");
		var errors = error.putArray("errors");
		if (field != null) {
			errors.addObject().put("objectName", "evidenceValidationPost").put("field", field).put("message", message);
		}
		send(exchange, status, error);
	}

	public void stop() {
		server.stop(0);
	}

	protected String text(JsonNode body, String name) {
		JsonNode node = body.get(name);
		return node == null || node.isNull() ? null : node.asText();
	}
}
