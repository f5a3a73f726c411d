/*
 * Runs HTTP-level checks against one gears core server that every test in the class shares; it is
 * started before all tests and closed after them. The viewer and explorer tests create a flow,
 * keep its conversation handle and pass it in each later call, while the timestamper test only
 * creates one. The OAuth2 test publishes its own conversations and completes them through the
 * callback URLs. The error tests check the status codes the server answers and how the gears
 * client turns an error answer into a GearsServiceException. The last test uses a local HTTP
 * server instead and wraps each response body to prove the client closes every error answer.
 */
package de.obvara.cloudsuite.gears.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import com.nimbusds.oauth2.sdk.AuthorizationResponse;

import de.obvara.cloudsuite.gears.core.client.ConversationStub;
import de.obvara.cloudsuite.gears.core.client.GearsServiceException;
import de.obvara.cloudsuite.gears.core.client.GearsStub;
import de.obvara.cloudsuite.gears.core.client.Protocol;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.signer.api.RequestSignerCreate;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.locator.ByteArrayLocator;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import jakarta.ws.rs.client.ClientResponseFilter;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The viewer and the explorer over HTTP, the OAuth2 callbacks, the timestamper and the error answers of the gears core server,
 * started as its Main does (less the licence listener); the gears client reads an error answer's status and code and
 * closes the answer.
 */
class GearsCoreFlowsTest {

	@TempDir
	static Path dir;

	/**
	 * Shared by all tests, so each one creates its own conversations and relies on none made by
	 * another.
	 */
	static GearsCoreServer server;

	@BeforeAll
	static void start() {
		server = new GearsCoreServer(dir);
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	@Test
	void viewerShowsParametersArtifactsAspectsAndPages() throws Exception {
		// The document is a one-page PDF, so a page count of 1 and an image at page index 0
		// follow.
		String handle = server.create("viewer",
				Map.of("document", Map.of("name", "a.pdf", "content", GearsCoreServer.pdf("A"))));
		JsonNode parameters = server.post("/v1/flow/viewer/getParameters", Map.of("conversationHandle", handle));
		assertEquals(1, parameters.get("pageCount").asInt(), parameters.toString());
		assertTrue(parameters.path("configuration").path("widgets").isArray(), parameters.toString());

		Map<String, Object> artifact = Map.of("id", "note", "type", "comment", "properties", Map.of("text", "hi"));
		// Add, then set with the same id, so the set call works on an artifact that already
		// exists.
		server.post("/v1/flow/viewer/addArtifact", Map.of("conversationHandle", handle, "artifact", artifact));
		server.post("/v1/flow/viewer/setArtifact", Map.of("conversationHandle", handle, "artifact", artifact));

		JsonNode aspect = server.post("/v1/flow/viewer/aspect",
				Map.of("conversationHandle", handle, "aspect", "basicProperties"));
		// Checked as text, since only the page count inside the aspect's JSON matters here.
		assertTrue(aspect.toString().contains("\"pageCount\":1"), aspect.toString());

		HttpResponse<byte[]> image = server.send("/v1/flow/viewer/getImage",
				Map.of("conversationHandle", handle, "pageIndex", 0));
		assertEquals(200, image.statusCode(), new String(image.body()));
		// The body must decode as an image with a positive width, not merely arrive with 200.
		assertTrue(ImageIO.read(new ByteArrayInputStream(image.body())).getWidth() > 0);
	}

	@Test
	void explorerZipsItsDocumentsAndExecutesActions() throws Exception {
		String handle = server.create("explorer",
				Map.of("documents", List.of(Map.of("name", "a.pdf", "content", GearsCoreServer.pdf("A")),
						Map.of("name", "b.pdf", "content", GearsCoreServer.pdf("B")))));
		JsonNode parameters = server.post("/v1/flow/explorer/getParameters", Map.of("conversationHandle", handle));
		assertEquals(2, parameters.get("documents").size(), parameters.toString());
		assertTrue(parameters.get("widgets").size() > 0, parameters.toString());

		HttpResponse<byte[]> zip = server.send("/v1/flow/explorer/download", Map.of("conversationHandle", handle));
		assertEquals(200, zip.statusCode());
		List<String> names = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
			// Entries are read in stream order, so the assertion also checks that the archive
			// keeps the order the documents were given in.
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				names.add(entry.getName());
			}
		}
		assertEquals(List.of("a.pdf", "b.pdf"), names);

		// no server action is named by the code or a registration: an unknown one fails its conversation
		JsonNode executed = server.post("/v1/flow/explorer/execute",
				Map.of("conversationHandle", handle, "action", "unknown.Action"));
		// The answer only has to name the unknown action somewhere in its JSON.
		assertTrue(executed.toString().contains("unknown.Action"), executed.toString());
	}

	@Test
	void timestamperIsRefusedByThePdfTimestampCreatorsLicenceCheck() throws Exception {
		JsonNode snapshot = server.post("/v1/flow/timestamper/create",
				Map.of("documents", List.of(Map.of("name", "a.pdf", "content", GearsCoreServer.pdf("A")))))
				.get("snapshot");
		// the PDF document timestamp creator asks for a professional licence before any device
		assertEquals("error", snapshot.at("/replyStage/type").asText(), snapshot.toString());
		assertTrue(snapshot.at("/replyStage/error/message").asText().contains("LicenseException"), snapshot.toString());
	}

	@Test
	void oauth2CallbacksCompleteTheirConversations() throws Exception {
		// The same callback check runs for each of the two device paths.
		for (String device : new String[] { "rax", "csc" }) {
			Conversation<Object> pending = new Conversation<>(device);
			// Publishing makes the conversation findable by its handle, which the callback
			// receives as the state parameter.
			ConversationRegistry.publishForLifetime(pending);
			HttpResponse<String> redirect = HttpClient.newHttpClient().send(HttpRequest
					.newBuilder(URI.create(server.url + "/api/" + device + "/callback?code=c1&state=" + pending.getHandle()))
					.build(), HttpResponse.BodyHandlers.ofString());
			// A successful callback redirects with 303 to that device's done page.
			assertEquals(303, redirect.statusCode(), redirect.body());
			assertTrue(redirect.headers().firstValue("Location").orElseThrow().endsWith("/" + device + "/done.html"));
			// The callback has completed the conversation with the parsed authorization response,
			// so get returns it and its code is c1.
			assertEquals("c1", ((AuthorizationResponse) pending.get()).toSuccessResponse().getAuthorizationCode().getValue());
			// Without a state parameter no conversation is named, so the callback answers 400.
			assertEquals(400, HttpClient.newHttpClient().send(HttpRequest
					.newBuilder(URI.create(server.url + "/api/" + device + "/callback?code=c1")).build(),
					HttpResponse.BodyHandlers.ofString()).statusCode());
		}
	}

	@Test
	void badRequestsAnswer4xx() throws Exception {
		// A missing handle gives 400 and an unknown one gives 404, for the conversation service
		// and a flow alike.
		assertEquals(400, server.send("/v1/conversation/get", Map.of()).statusCode());
		assertEquals(404, server.send("/v1/conversation/get", Map.of("conversationHandle", "gone")).statusCode());
		assertEquals(404, server.send("/v1/flow/viewer/getParameters", Map.of("conversationHandle", "gone")).statusCode());
		// a resource's IllegalArgumentException: an empty meeting connect names no meeting
		assertEquals(400, server.send("/v1/meeting/connect", Map.of()).statusCode());
	}

	@Test
	void gearsClientReadsTheStatusAndCodeOfAnErrorAnswer() throws Exception {
		RequestSignerCreate request = new RequestSignerCreate();
		request.setDocuments(List.of(TransportDocument.builder().name("a.pdf")
				.content(new ByteArrayLocator(Base64.getDecoder().decode(GearsCoreServer.pdf("A")), "a.pdf")).build()));
		// no digest signer: the flow ends at once, and its ended conversation is gone
		ConversationStub signer = new GearsStub(new Protocol(server.url)).createSigner(request);
		assertTrue(signer.getReplyStage().isFinal(), signer.toString());
		// Refreshing asks for the conversation by its handle; the conversation is gone, so the
		// client throws with the server's 404 status and error code.
		GearsServiceException gone = assertThrows(GearsServiceException.class, signer::refresh);
		assertEquals(404, gone.getStatus(), gone.toString());
		assertEquals("NotFoundException", gone.getCode(), gone.toString());
	}

	@Test
	void gearsClientClosesAnErrorAnswer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the client's
		// URL.
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Paths ending in "null" get a JSON body that parses as null; the others get the plain
			// text "denied".
			byte[] body = (path.endsWith("null") ? "null" : "denied").getBytes();
			exchange.getResponseHeaders().add("Content-Type", path.endsWith("null") ? "application/json" : "text/plain");
			// Only the path ending in "401" answers 401; "text" and "null" answer 500.
			exchange.sendResponseHeaders(path.endsWith("401") ? 401 : 500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		try {
			Protocol protocol = new Protocol("http://localhost:" + http.getAddress().getPort());
			Set<InputStream> open = ConcurrentHashMap.newKeySet();
			// Each response body is wrapped so that open holds exactly the bodies not yet closed.
			protocol.getClient().register((ClientResponseFilter) (request, response) -> {
				InputStream body = new FilterInputStream(response.getEntityStream()) {
					@Override
					public void close() throws IOException {
						open.remove(this);
						super.close();
					}
				};
				open.add(body);
				response.setEntityStream(body);
			});
			// a 401, a text error and a JSON error that reads as null
			for (String path : new String[] { "401", "text", "null" }) {
				GearsServiceException failed = assertThrows(GearsServiceException.class,
						() -> protocol.get(path, null, null, String.class));
				assertEquals(path.equals("401") ? 401 : 500, failed.getStatus(), failed.toString());
			}
			// No open bodies left means the client closed all three error answers, whatever their
			// status or content type.
			assertEquals(0, open.size());
		} finally {
			// Stops at once, with no delay for pending exchanges.
			http.stop(0);
		}
	}

}
