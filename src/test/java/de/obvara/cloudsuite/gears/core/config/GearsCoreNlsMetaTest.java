/*
 * Checks three HTTP endpoints of one gears core server that all tests share: NLS message bundles
 * returned as a JSON tree, the meta version, and the intake of CSP reports. start() creates the
 * server below the JUnit temporary directory and stop() closes it, so api is only usable between
 * them. Each request goes through send(). getMessages() adds the bundle as the baseName query,
 * asserts status 200 and then parses the body.
 */
package de.obvara.cloudsuite.gears.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;


import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The NLS messages, the meta version and the CSP reports of the gears core server, served
 * by the server started as its Main does (less the licence listener).
 */
class GearsCoreNlsMetaTest {

	/**
	 * Base name of the message bundle that is requested; the 400 test instead names a sibling
	 * resource that is not a message bundle.
	 */
	static final String BUNDLE = "de.obvara.cloudsuite.gears.core.config.nls.messages";

	static final ObjectMapper Json = new ObjectMapper();

	@TempDir
	static Path dir;

	static GearsCoreServer server;

	static String api;

	@BeforeAll
	static void start() {
		server = new GearsCoreServer(dir);
		// Every endpoint path below is appended to this base, e.g. url + "/api" +
		// "/v1/meta/version".
		api = server.url + "/api";
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
		// A fresh client for each call, so no client state carries from one request to the next.
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	static JsonNode getMessages(String language) throws Exception {
		HttpResponse<String> response = send(
				HttpRequest.newBuilder(URI.create(api + "/v1/nls/messages/" + language + "?baseName=" + BUNDLE)));
		// The body is the failure message, so a server error text appears in the test report.
		assertEquals(200, response.statusCode(), response.body());
		return Json.readTree(response.body());
	}

	@Test
	void messagesInTheRequestedLanguageAsTree() throws Exception {
		JsonNode german = getMessages("de-DE");
		// the codes' dots make the tree; texts missing in German come from the base bundle
		assertEquals("Betrachter", german.at("/viewer/title").asText(), german.toString());
		// The placeholder comes back as written, so the endpoint returns the raw pattern and does
		// not format it.
		assertEquals("Seite {0}", german.at("/viewer/page").asText());
		assertEquals("OK", german.at("/button/ok").asText());
		// Another language tag gives a different text for the same code.
		assertEquals("Viewer", getMessages("en").at("/viewer/title").asText());
	}

	@Test
	void onlyMessageBundlesAreServed() throws Exception {
		// the server's own settings (port, directories) are no message bundle
		HttpResponse<String> response = send(HttpRequest.newBuilder(URI.create(
				api + "/v1/nls/messages/en?baseName=de.obvara.cloudsuite.gears.core.config.gears-core")));
		assertEquals(400, response.statusCode(), response.body());
	}

	@Test
	void metaVersionAndCspReports() throws Exception {
		HttpResponse<String> version = send(HttpRequest.newBuilder(URI.create(api + "/v1/meta/version")));
		assertEquals(200, version.statusCode(), version.body());
		// Only the JSON shape is checked and no version field, so the assertion holds whatever
		// version the server reports.
		assertTrue(Json.readTree(version.body()).isObject(), version.body());

		String report = "{\"csp-report\":{\"blocked-uri\":\"inline\"}}";
		// Both report content types must be accepted with the same body.
		for (String type : new String[] { "application/csp-report", "application/reports+json" }) {
			HttpResponse<String> response = send(HttpRequest.newBuilder(URI.create(api + "/v1/meta/csp/report"))
					.header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofString(report)));
			assertEquals(200, response.statusCode(), type + ": " + response.body());
		}
		HttpResponse<String> unsupported = send(HttpRequest.newBuilder(URI.create(api + "/v1/meta/csp/report"))
				.header("Content-Type", "text/plain").POST(HttpRequest.BodyPublishers.ofString(report)));
		// Any status other than 200 passes; the exact rejection code is not pinned.
		assertNotEquals(200, unsupported.statusCode());
	}

}
