/*
 * Starts a full gears core Spring application for tests on a free port, with its data and config
 * directories under the given directory, and offers JSON helpers over its HTTP API. The
 * constructor returns once the context runs and derives url from the port actually bound. close()
 * must be called, through try-with-resources or @AfterAll, to stop the server. post() builds on
 * send() and asserts a 2xx status, and create() builds on post() to start a flow and extract its
 * state handle. pdf() makes a one-page base64 PDF for request bodies.
 */
package de.obvara.cloudsuite.gears.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.spring.boot.XSpringApplicationBuilder;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The gears core server started as its Main does, less the licence listener (no licence exists),
 * on a free port with its directories below <code>dir</code>; calls its API over HTTP.
 */
public class GearsCoreServer implements AutoCloseable {

	static final ObjectMapper Json = new ObjectMapper();

	/**
	 * Returns the base64 text of a saved one-page PDF with the given title, ready for a JSON
	 * "content" field.
	 */
	public static String pdf(String title) throws Exception {
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage());
			document.getDocumentInformation().setTitle(title);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			document.save(out);
			return Base64.getEncoder().encodeToString(out.toByteArray());
		}
	}

	final ConfigurableApplicationContext context;

	public final String url;

	public GearsCoreServer(Path dir, String... more) {
		// Port 0 lets the web server pick a free port; the three directories keep every file the
		// server writes inside dir.
		String[] args = { "--server.port=0", "--cloudsuite.data.dir=" + dir.resolve("data"),
				"--cloudsuite.config.shared=" + dir.resolve("config"), "--cloudsuite.config.user=" + dir.resolve("user") };
		// more is appended after the fixed arguments; when more is empty, all holds exactly args.
		String[] all = new String[args.length + more.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		context = new XSpringApplicationBuilder(Main.class).build().run(all);
		// Reads the port that was actually bound, since server.port=0 leaves it unknown until
		// start.
		url = "http://localhost:" + ((WebServerApplicationContext) context).getWebServer().getPort()
				+ "/cloudsuite-gears/core";
	}

	@Override
	public void close() {
		context.close();
	}

	HttpResponse<byte[]> send(String path, Object body) throws Exception {
		return HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create(url + "/api" + path)).header("Content-Type", "application/json")
						.POST(HttpRequest.BodyPublishers.ofString(Json.writeValueAsString(body))).build(),
				HttpResponse.BodyHandlers.ofByteArray());
	}

	/**
	 * POSTs <code>body</code> as JSON and reads the JSON answer; fails unless 2xx.
	 */
	JsonNode post(String path, Object body) throws Exception {
		HttpResponse<byte[]> response = send(path, body);
		String text = new String(response.body());
		// Integer division drops the last two digits, e.g. 204 / 100 * 100 = 200, so any 2xx
		// status passes.
		assertEquals(200, response.statusCode() / 100 * 100, path + ": " + text);
		// An empty body, as with a 204 answer, gives null instead of a parse error.
		return text.isEmpty() ? null : Json.readTree(text);
	}

	/**
	 * Starts a flow and gives the handle its page is redirected with ("state").
	 */
	String create(String flow, Map<String, Object> request) throws Exception {
		JsonNode snapshot = post("/v1/flow/" + flow + "/create", request).get("snapshot");
		String uri = snapshot.at("/replyStage/uri").asText();
		assertEquals(true, uri.contains("/ng/" + flow + "?state="), snapshot.toString());
		// Keeps only the state query value, e.g. ".../ng/signer?state=ab12&x=1" gives "ab12"; the
		// assertion above ensures the pattern matches.
		return uri.replaceAll(".*[?&]state=([^&]+).*", "$1");
	}

}
