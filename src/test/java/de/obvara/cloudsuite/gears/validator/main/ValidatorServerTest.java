package de.obvara.cloudsuite.gears.validator.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.cloudsuite.gears.validator.processor.ValidationProcessorTest;
import de.obvara.spring.boot.XSpringApplicationBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * J2-J8 over HTTP: the validator server started as its Main does, less the licence listener (no
 * licence exists), on a free port with an in-memory database.
 */
class ValidatorServerTest {

	static final ObjectMapper Json = new ObjectMapper();

	@TempDir
	static Path dir;

	static ConfigurableApplicationContext context;

	static String url;

	static String[] args(String... more) {
		List<String> args = new java.util.ArrayList<>(List.of("--server.port=0",
				"--cloudsuite.data.dir=" + dir.resolve("data"), "--cloudsuite.config.shared=" + dir.resolve("config"),
				"--cloudsuite.config.user=" + dir.resolve("user"),
				"--spring.datasource.url=jdbc:h2:mem:validator;DB_CLOSE_DELAY=-1;MODE=LEGACY"));
		args.addAll(List.of(more));
		return args.toArray(new String[0]);
	}

	@BeforeAll
	static void start() {
		context = new XSpringApplicationBuilder(Main.class).build().run(args());
		url = "http://localhost:" + ((WebServerApplicationContext) context).getWebServer().getPort();
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	static String b64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	static HttpResponse<String> send(String path, Object body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + path));
		if (body != null) {
			request.header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(Json.writeValueAsString(body)));
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	static JsonNode post(String path, Object body) throws Exception {
		HttpResponse<String> response = send("/api" + path, body);
		assertEquals(200, response.statusCode(), path + ": " + response.body());
		return Json.readTree(response.body());
	}

	@Test
	void validatorDbg() throws Exception {
		JsonNode answer = post("/v1/flow/validator/create", Map.of("document",
				Map.of("name", "signed.pdf", "content", b64(ValidationProcessorTest.createSignedPdf()))));
		System.out.println("DBG " + answer);
	}

	@Test
	void openApiListsTheFlows() throws Exception {
		HttpResponse<String> response = send("/api/openapi.json", null);
		System.out.println("DBG openapi " + response.statusCode() + " " + response.body().substring(0, Math.min(300, response.body().length())));
		HttpResponse<String> health = send("/actuator/health", null);
		System.out.println("DBG health " + health.statusCode() + " " + health.body());
	}

}
