/*
 * Runs the demo backend against a real gears core server and drives it over HTTP the way a browser
 * user would. start() installs a JAAS configuration whose only module is SecretLoginModule, starts
 * the core under dir/core, then starts the demo pointed at core.url. stop() closes them in reverse
 * order and clears the JAAS configuration. login() follows the authentication redirects to get a
 * bearer token, which post() and the other calls send in the Authorization header. The client
 * keeps a cookie manager, so cookies set by one response go out on later requests of the same
 * test.
 */
package de.obvara.cloudsuite.gears.demo.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.cloudsuite.gears.core.config.GearsCoreServer;
import de.obvara.spring.boot.XSpringApplicationBuilder;
import de.obvara.tools.license.LicenseException;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The demo backend, started as its Main does (less the licence listener), with the gears
 * core server it calls: a user logs in with the user/password module, uploads a PDF and opens,
 * signs and timestamps it through the core.
 */
class DemoBackendTest {

	static final ObjectMapper Json = new ObjectMapper();

	@TempDir
	static Path dir;

	static GearsCoreServer core;

	static ConfigurableApplicationContext demo;

	static String api;

	@BeforeAll
	static void start() {
		// the JAAS login of the user/password module: any user with the password "secret"
		Configuration.setConfiguration(new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				// Every login name gets the same single REQUIRED module, so this module alone
				// decides success or failure.
				return new AppConfigurationEntry[] { new AppConfigurationEntry(SecretLoginModule.class.getName(),
						LoginModuleControlFlag.REQUIRED, Map.of()) };
			}
		});
		// The core starts first because the demo needs core.url at startup.
		core = new GearsCoreServer(dir.resolve("core"));
		// The demo reaches the core through demo.gears.url and keeps its own data apart under
		// dir/demo.
		demo = new XSpringApplicationBuilder(Main.class).build().run("--server.port=0", "--demo.gears.url=" + core.url,
				"--cloudsuite.data.dir=" + dir.resolve("demo"));
		// The real port comes from the running web server, since port 0 was requested.
		api = "http://localhost:" + ((WebServerApplicationContext) demo).getWebServer().getPort()
				+ "/cloudsuite-gears/demo/api";
	}

	/**
	 * A JAAS login module that takes any user whose password is "secret".
	 */
	public static class SecretLoginModule implements LoginModule {

		private CallbackHandler handler;

		@Override
		public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState,
				Map<String, ?> options) {
			// The handler is kept for login(), which asks it for the credentials.
			this.handler = handler;
		}

		@Override
		public boolean login() throws LoginException {
			PasswordCallback password = new PasswordCallback("password", false);
			try {
				// The name is requested but never read; only the password decides.
				handler.handle(new Callback[] { new NameCallback("user"), password });
			} catch (Exception e) {
				// Any failure of the handler becomes a LoginException carrying the cause's text.
				throw new LoginException(e.toString());
			}
			// Only the exact password "secret" passes, whatever the user name.
			if (!"secret".equals(new String(password.getPassword()))) {
				throw new FailedLoginException("wrong password");
			}
			return true;
		}

		@Override
		public boolean commit() {
			// Nothing is added to the Subject, so commit only reports success.
			return true;
		}

		@Override
		public boolean abort() {
			return true;
		}

		@Override
		public boolean logout() {
			return true;
		}
	}

	@AfterAll
	static void stop() {
		demo.close();
		core.close();
		// Clears the process-wide JAAS configuration so later tests in the same JVM do not inherit
		// this module.
		Configuration.setConfiguration(null);
	}

	/**
	 * One client per test instance; under JUnit's default per-method lifecycle, each test starts
	 * with an empty cookie store.
	 */
	final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	JsonNode post(String token, String path, Object body) throws Exception {
		HttpResponse<String> response = send(HttpRequest.newBuilder(URI.create(api + path))
				.header("Authorization", "Bearer " + token).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(Json.writeValueAsString(body))));
		// Only exactly 200 passes here, unlike the upload, which answers 204.
		assertEquals(200, response.statusCode(), path + ": " + response.body());
		return Json.readTree(response.body());
	}

	HttpResponse<String> request(String user, String password) throws Exception {
		// Credentials travel as HTTP Basic; the callback URL and state s1 come back in the final
		// redirect.
		return send(HttpRequest.newBuilder(URI.create(api
				+ "/v1/authentication/request?id=UserPasswordModule&callback=http://localhost/page&state=s1"))
				.header("Authorization", "Basic " + Base64.getEncoder()
						.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8))));
	}

	/**
	 * Logs in as the user/password module does and gives the bearer token.
	 */
	String login(String user) throws Exception {
		HttpResponse<String> request = request(user, "secret");
		// The first answer is a 307 redirect to the backend's own callback endpoint.
		assertEquals(307, request.statusCode(), request.body());
		String callback = request.headers().firstValue("Location").orElseThrow();
		assertTrue(callback.endsWith("/cloudsuite-gears/demo/api/v1/authentication/callback"), callback);
		// The callback is requested without credentials; its Location leads back to the page with
		// auth_state and auth_token.
		String page = send(HttpRequest.newBuilder(URI.create(callback))).headers().firstValue("Location").orElseThrow();
		assertTrue(page.startsWith("http://localhost/page?auth_state=s1&auth_token="), page);
		// The token is everything after auth_token=, which works because the assertion above fixes
		// it as the last parameter.
		return page.substring(page.indexOf("auth_token=") + "auth_token=".length());
	}

	@Test
	void userUploadsOpensSignsAndTimestampsADocumentThroughTheCore() throws Exception {
		// The OS user name serves as the login; any name works, since the module ignores names.
		String user = System.getProperty("user.name");
		String token = login(user);
		HttpResponse<String> who = send(HttpRequest.newBuilder(URI.create(api + "/v1/authentication/getUser"))
				.header("Authorization", "Bearer " + token));
		assertEquals(user, Json.readTree(who.body()).at("/user/name").asText(), who.body());

		String boundary = "demo-boundary";
		// ISO-8859-1 maps each byte to one char and back, so the binary PDF survives inside a
		// string body.
		String pdf = new String(Base64.getDecoder().decode(GearsCoreServer.pdf("A")), StandardCharsets.ISO_8859_1);
		// Hand-built multipart body with one part named file; CRLF line ends and the closing
		// --boundary-- are required by the multipart format.
		String multipart = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.pdf\"\r\n"
				+ "Content-Type: application/pdf\r\n\r\n" + pdf + "\r\n--" + boundary + "--\r\n";
		HttpResponse<String> upload = send(HttpRequest.newBuilder(URI.create(api + "/v1/demo/uploadDocument"))
				.header("Authorization", "Bearer " + token).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofString(multipart, StandardCharsets.ISO_8859_1)));
		// The upload answers 204 with no body.
		assertEquals(204, upload.statusCode(), upload.body());
		assertTrue(post(token, "/v1/demo/getDocuments", Map.of()).toString().contains("a.pdf"));

		Map<String, Object> document = Map.of("name", "a.pdf");
		// Opening a document gives a snapshot whose reply stage is a redirect.
		JsonNode viewer = post(token, "/v1/demo/openDocument", Map.of("document", document)).get("snapshot");
		assertEquals("redirect", viewer.at("/replyStage/type").asText(), viewer.toString());
		// the core answers the signer (no device is named) and the timestamper (the PDF timestamp
		// creator's licence check) with the failure of their flows
		JsonNode signer = post(token, "/v1/demo/signDocuments", Map.of("documents", List.of(document))).get("snapshot");
		// The signer flow fails since no device is named, so only the error type is checked.
		assertEquals("error", signer.at("/replyStage/type").asText(), signer.toString());
		JsonNode timestamper = post(token, "/v1/demo/timestampDocuments", Map.of("documents", List.of(document)))
				.get("snapshot");
		// The timestamper's failure is recognised by the exception name inside the message text.
		assertTrue(timestamper.at("/replyStage/error/message").asText().contains("LicenseException"),
				timestamper.toString());
	}

	@Test
	void startIsRefusedByTheLicenceCheck() {
		// Calling Main.run directly includes the licence check, which refuses the start here.
		LicenseException refused = assertThrows(LicenseException.class, () -> Main
				.run(new String[] { "--server.port=0", "--cloudsuite.data.dir=" + dir.resolve("refused") }));
		// The trailing space in the expected text keeps a longer product id with the same prefix
		// from matching.
		assertTrue(refused.getMessage().contains("de.obvara.cloudsuite.product.gears "), refused.getMessage());
	}

	@Test
	void unauthenticatedOrBadRequestsAnswer4xx() throws Exception {
		// A request without a token gets 401.
		assertEquals(401, send(HttpRequest.newBuilder(URI.create(api + "/v1/demo/getDocuments"))
				.POST(HttpRequest.BodyPublishers.ofString("{}"))).statusCode());
		// An unknown module id is answered as a bad request.
		assertEquals(400, send(HttpRequest.newBuilder(URI.create(api + "/v1/authentication/request?id=Unknown"
				+ "&callback=http://localhost/page&state=s1"))).statusCode());
		// a wrong password is refused as a failed authentication
		HttpResponse<String> refused = request("someone", "wrong");
		// A wrong password makes SecretLoginModule throw FailedLoginException, which the backend
		// answers with 401.
		assertEquals(401, refused.statusCode(), refused.body());
	}

}
