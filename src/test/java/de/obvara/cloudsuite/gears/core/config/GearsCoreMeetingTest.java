package de.obvara.cloudsuite.gears.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.cloudsuite.meeting.demo.DemoMeetingHandler;
import de.obvara.cloudsuite.meeting.impl.ConversationMeetingFactory;
import de.obvara.cloudsuite.meeting.service.SvcMeeting;
import de.obvara.tools.functor.Args;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.actuate.autoconfigure.security.servlet.ManagementWebSecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityFilterAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * J14: participants of a meeting exchange messages through the meeting service of the gears core
 * server, served by its JAX-RS application (JerseyConfig) with the services' beans
 * (GearsCoreServiceConfig) under "/cloudsuite-gears/core/api"; the rest of the server (and its
 * licence check) is not part of this context.
 */
class GearsCoreMeetingTest {

	@Configuration
	@EnableAutoConfiguration(exclude = { DataSourceAutoConfiguration.class, LiquibaseAutoConfiguration.class,
			HibernateJpaAutoConfiguration.class, SecurityAutoConfiguration.class,
			SecurityFilterAutoConfiguration.class, ManagementWebSecurityAutoConfiguration.class })
	@Import({ JerseyConfig.class, GearsCoreServiceConfig.class, SvcMeeting.class })
	static class CoreServices {
	}

	static final ObjectMapper Json = new ObjectMapper();

	@TempDir
	static Path dir;

	static ConfigurableApplicationContext context;

	static String api;

	@BeforeAll
	static void start() {
		context = new SpringApplicationBuilder(CoreServices.class).run("--server.port=0",
				"--cloudsuite.data.dir=" + dir.resolve("data"), "--cloudsuite.config.shared=" + dir.resolve("config"),
				"--cloudsuite.config.user=" + dir.resolve("user"));
		api = "http://localhost:" + ((WebServerApplicationContext) context).getWebServer().getPort()
				+ "/cloudsuite-gears/core/api";
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	static JsonNode post(String path, Object body) throws Exception {
		HttpResponse<String> response = send(HttpRequest.newBuilder(URI.create(api + path))
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(Json.writeValueAsString(body))));
		assertEquals(200, response.statusCode() / 100 * 100, path + ": " + response.body());
		return response.body().isEmpty() ? null : Json.readTree(response.body());
	}

	@Test
	void participantsOfAMeetingExchangeEvents() throws Exception {
		IMeeting meeting = context.getBean(ConversationMeetingFactory.class)
				.createMeeting(new DemoMeetingHandler(Args.create()), Args.create());
		Map<String, Object> meetingInfo = Map.of("id", meeting.getId());
		for (String participant : new String[] { "p1", "p2" }) {
			post("/v1/meeting/connect",
					Map.of("meetingInfo", meetingInfo, "participantInfo", Map.of("id", participant), "options", Map.of()));
		}
		post("/v1/meeting/call", Map.of("meetingInfo", meetingInfo, "participantInfo", Map.of("id", "p1"), "name",
				"postEvent", "args", Map.of("name", "hello", "text", "hi")));

		// p2 gets the event (after any messages of the meeting's state)
		JsonNode message = null;
		for (int i = 0; i < 5 && (message == null || !"event".equals(message.path("type").asText())); i++) {
			message = post("/v1/meeting/fetchMessage",
					Map.of("meetingInfo", meetingInfo, "participantInfo", Map.of("id", "p2")));
		}
		assertEquals("event", message.get("type").asText(), message.toString());
		assertEquals("hello", message.get("name").asText(), message.toString());
		assertEquals("hi", message.at("/args/text").asText(), message.toString());

		assertEquals("request received", post("/v1/meeting/test", Map.of("any", 1)).get("reply").asText());
	}

}
