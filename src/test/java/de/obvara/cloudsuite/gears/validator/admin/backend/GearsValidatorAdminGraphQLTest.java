/*
 * Starts one Spring Boot context from AdminBackend on a free port before all tests and sends every
 * GraphQL request to its endpoint through post. post wraps the query and variables into a JSON
 * body and fails the test on any status other than 200. GraphQL errors therefore arrive as an
 * "errors" array inside a 200 response, which the tests read with JSON pointers. The context, its
 * H2 database and the endpoint are shared by all tests. clear empties both repositories before
 * each test, so counts and name filters see only the rows that test created.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.cloudsuite.gears.validator.db.model.ConformityRuleRepository;
import de.obvara.cloudsuite.gears.validator.db.model.TransformationRepository;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.actuate.autoconfigure.security.servlet.ManagementWebSecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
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
 * GraphQL queries and mutations of report templates and conformity rules, posted to
 * "/graphql" of the admin backend as the admin Main joins it (same auto-configuration exclusions,
 * GearsValidatorAdminConfiguration), on an in-memory H2 database created by the changelogs; the
 * licence check of the Main is not part of this context.
 */
class GearsValidatorAdminGraphQLTest {

	/** The admin backend with the auto-configuration of the admin Main. */
	@Configuration
	@EnableAutoConfiguration(exclude = { LiquibaseAutoConfiguration.class, SecurityAutoConfiguration.class,
			SecurityFilterAutoConfiguration.class, ManagementWebSecurityAutoConfiguration.class,
			HibernateJpaAutoConfiguration.class })
	@Import(GearsValidatorAdminConfiguration.class)
	static class AdminBackend {
	}

	/**
	 * Set once in start and closed in stop; every test and clear read beans from it.
	 */
	static ConfigurableApplicationContext context;

	/**
	 * Built from the port the embedded server actually bound, since port 0 lets it pick a free
	 * one.
	 */
	static URI endpoint;

	static final ObjectMapper Json = new ObjectMapper();

	@BeforeAll
	static void start() {
		// Port 0 picks a free port. DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive
		// while no connection is open, so rows survive between requests until the context closes.
		context = new SpringApplicationBuilder(AdminBackend.class)
				.run("--server.port=0", "--spring.datasource.url=jdbc:h2:mem:w2admin;DB_CLOSE_DELAY=-1;MODE=LEGACY");
		// The cast holds because a web server context is started; the port is known only after
		// startup.
		int port = ((WebServerApplicationContext) context).getWebServer().getPort();
		endpoint = URI.create("http://localhost:" + port + "/graphql");
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Map.of rejects null values, so callers pass an empty map rather than null when the query has
	 * no variables. The status check comes before parsing, so a non-200 reply fails with its body
	 * as the message instead of with a JSON error.
	 */
	static JsonNode post(String query, Map<String, Object> variables) throws Exception {
		String body = Json.writeValueAsString(Map.of("query", query, "variables", variables));
		HttpResponse<String> response = HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(endpoint).header("Content-Type", "application/json")
						.POST(HttpRequest.BodyPublishers.ofString(body)).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, response.statusCode(), response.body());
		return Json.readTree(response.body());
	}

	/**
	 * The context outlives each test; without this, the duplicate-name check and the count checks
	 * would see rows left by an earlier test.
	 */
	@BeforeEach
	void clear() {
		context.getBean(TransformationRepository.class).deleteAll();
		context.getBean(ConformityRuleRepository.class).deleteAll();
	}

	@Test
	void createsQueriesUpdatesAndDeletesTransformations() throws Exception {
		// Content travels base64-encoded both ways: the returned content equals the encoding of
		// the input.
		JsonNode created = post("mutation($in: CreateTransformationInput!) { createTransformation(input: $in) { id name content } }",
				Map.of("in", Map.of("name", "report.html", "description", "HTML report", "content", b64("<html/>"))));
		assertNull(created.get("errors"), created.toString());
		String id = created.at("/data/createTransformation/id").asText();
		assertEquals(b64("<html/>"), created.at("/data/createTransformation/content").asText());
		// A second row, written inline without variables and without a description, gives the
		// filters below something to exclude.
		post("mutation { createTransformation(input: {name: \"summary.txt\", content: \"" + b64("x") + "\"}) { id } }", Map.of());

		// glob on the name, and "in" on the description
		JsonNode found = post("{ transformations(where: {name: {like: \"*.html\"}}) { id name description } }", Map.of());
		// "*.html" matches report.html but not summary.txt, so exactly one row comes back.
		assertEquals(1, found.at("/data/transformations").size(), found.toString());
		assertEquals("HTML report", found.at("/data/transformations/0/description").asText());
		// report.html is excluded by the list, and summary.txt, which has no description, is not
		// matched either, so the result is empty.
		found = post("{ transformations(where: {description: {notIn: [\"HTML report\"]}}) { name } }", Map.of());
		assertEquals(0, found.at("/data/transformations").size(), found.toString());

		// Only id and description are sent; the check below shows that the name stays unchanged.
		JsonNode updated = post("mutation($in: UpdateTransformationInput!) { updateTransformation(input: $in) { name description } }",
				Map.of("in", Map.of("id", id, "description", "changed")));
		assertNull(updated.get("errors"), updated.toString());
		assertEquals("report.html", updated.at("/data/updateTransformation/name").asText());
		// The id variable is declared BigInteger! but passed as the string read from the create
		// reply; name is selected through an inline fragment on Resource.
		JsonNode read = post("query($id: BigInteger!) { transformation(id: $id) { description ... on Resource { name } } }",
				Map.of("id", id));
		assertEquals("changed", read.at("/data/transformation/description").asText(), read.toString());

		// The delete returns the removed row, so its name can still be read.
		JsonNode deleted = post("mutation { deleteTransformation(id: " + id + ") { name } }", Map.of());
		assertEquals("report.html", deleted.at("/data/deleteTransformation/name").asText(), deleted.toString());
		JsonNode missing = post("{ transformation(id: " + id + ") { name } }", Map.of());
		// Only the suffix of the message is fixed; its prefix is not checked.
		assertTrue(missing.at("/errors/0/message").asText().endsWith(": Transformation with id " + id + " not found"),
				missing.toString());
	}

	@Test
	void storesConformityRulesForTheValidator() throws Exception {
		String script = "return model.signatures.size() > 0";
		JsonNode created = post("mutation($in: CreateConformityRuleInput!) { createConformityRule(input: $in) { id } }",
				Map.of("in", Map.of("name", "urn:rule:one", "content", b64(script))));
		assertNull(created.get("errors"), created.toString());
		String id = created.at("/data/createConformityRule/id").asText();

		JsonNode read = post("{ conformityRules(where: {name: {equal: \"urn:rule:one\"}}) { id content } }", Map.of());
		assertEquals(id, read.at("/data/conformityRules/0/id").asText(), read.toString());
		// Reads the row straight from the repository: its content bytes are the decoded script, so
		// the base64 input is decoded before it is stored.
		assertEquals(script, new String(context.getBean(ConformityRuleRepository.class).findByName("urn:rule:one")
				.getContent(), StandardCharsets.UTF_8));
	}

	@Test
	void failingMutationRollsBackTheWholeOperation() throws Exception {
		// the second field fails on the name the first one just stored: nothing of the operation stays
		JsonNode result = post("mutation { a: createTransformation(input: {name: \"t\", content: \"" + b64("1")
				+ "\"}) { id } b: createTransformation(input: {name: \"t\", content: \"" + b64("2") + "\"}) { id } }",
				Map.of());
		// Both aliased fields run in one mutation. The second hits the duplicate name, and the
		// zero count shows that the first insert was undone too.
		assertTrue(result.at("/errors/0/message").asText().endsWith(": Transformation with same name already exists"),
				result.toString());
		assertEquals(0, context.getBean(TransformationRepository.class).count());

		// a blank name is refused by the bean validation, also within one transaction
		result = post("mutation { createConformityRule(input: {name: \" \", content: \"" + b64("1") + "\"}) { id } }",
				Map.of());
		// The message only has to contain ": name ", naming the rejected field.
		assertTrue(result.at("/errors/0/message").asText().contains(": name "), result.toString());
		assertEquals(0, context.getBean(ConformityRuleRepository.class).count());
	}

}
