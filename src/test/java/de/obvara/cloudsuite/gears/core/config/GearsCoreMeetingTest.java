/*
 * Starts one gears core server for the class, creates a demo meeting directly through its Spring
 * context, then drives that meeting through the server's JSON meeting endpoints. Two participants
 * connect, the first posts an event, and the second polls until it receives that event. A test
 * endpoint and an asynchronous fetch for an unknown participant are checked last.
 */
package de.obvara.cloudsuite.gears.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.cloudsuite.meeting.demo.DemoMeetingHandler;
import de.obvara.cloudsuite.meeting.impl.ConversationMeetingFactory;
import de.obvara.tools.functor.Args;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Participants of a meeting exchange messages through the meeting service of the gears core
 * server, started as its Main does (less the licence listener).
 */
class GearsCoreMeetingTest {

	static final ObjectMapper Json = new ObjectMapper();

	@TempDir
	static Path dir;

	static GearsCoreServer server;

	static ConfigurableApplicationContext context;

	static String api;

	@BeforeAll
	static void start() {
		server = new GearsCoreServer(dir);
		context = server.context;
		api = server.url + "/api";
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Posts the body as JSON under the api base. status / 100 * 100 accepts any 2xx, for example
	 * 204 becomes 200. An empty body yields null rather than a parse error.
	 */
	static JsonNode post(String path, Object body) throws Exception {
		HttpResponse<String> response = send(HttpRequest.newBuilder(URI.create(api + path))
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(Json.writeValueAsString(body))));
		assertEquals(200, response.statusCode() / 100 * 100, path + ": " + response.body());
		return response.body().isEmpty() ? null : Json.readTree(response.body());
	}

	@Test
	void participantsOfAMeetingExchangeEvents() throws Exception {
		// Created through the Spring bean rather than over HTTP; its id is what every later
		// request names as the meeting.
		IMeeting meeting = context.getBean(ConversationMeetingFactory.class)
				.createMeeting(new DemoMeetingHandler(Args.create()), Args.create());
		Map<String, Object> meetingInfo = Map.of("id", meeting.getId());
		// Each participant connects before it calls or fetches.
		for (String participant : new String[] { "p1", "p2" }) {
			post("/v1/meeting/connect",
					Map.of("meetingInfo", meetingInfo, "participantInfo", Map.of("id", participant), "options", Map.of()));
		}
		post("/v1/meeting/call", Map.of("meetingInfo", meetingInfo, "participantInfo", Map.of("id", "p1"), "name",
				"postEvent", "args", Map.of("name", "hello", "text", "hi")));

		// p2 gets the event (after any messages of the meeting's state)
		JsonNode message = null;
		// Polls at most five times and stops at the first message whose type is event; if none
		// comes, the last message fetched fails the assertions below.
		for (int i = 0; i < 5 && (message == null || !"event".equals(message.path("type").asText())); i++) {
			message = post("/v1/meeting/fetchMessage",
					Map.of("meetingInfo", meetingInfo, "participantInfo", Map.of("id", "p2")));
		}
		assertEquals("event", message.get("type").asText(), message.toString());
		assertEquals("hello", message.get("name").asText(), message.toString());
		assertEquals("hi", message.at("/args/text").asText(), message.toString());

		// The test endpoint answers this body with a fixed reply text.
		assertEquals("request received", post("/v1/meeting/test", Map.of("any", 1)).get("reply").asText());

		// the asynchronous fetch of a participant the meeting does not know answers with the error
		HttpResponse<String> unknown = send(HttpRequest.newBuilder(URI.create(api + "/v1/meeting/fetchMessageAsync"))
				.timeout(Duration.ofSeconds(20)).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(Json.writeValueAsString(
						Map.of("meetingInfo", meetingInfo, "participantInfo", Map.of("id", "p3"))))));
		// Any status from 400 up counts; the request's 20-second timeout bounds the wait in case
		// the server holds the asynchronous fetch open.
		assertTrue(unknown.statusCode() >= 400, unknown.statusCode() + ": " + unknown.body());
	}

}
