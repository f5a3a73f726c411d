/*
 * Starts the validator Main once via XSpringApplicationBuilder with the arguments from args, then
 * exercises it two ways. Over HTTP, send, post and create reach the /api flows, the conversation
 * poll, openapi.json and the actuator health. Directly, ValidationProcessor is taken from the
 * context and assertReportStates builds ETSI and OASIS reports from its document state. Inputs are
 * built in place: a signed PDF from ValidationProcessorTest, a detached CMS signature, an
 * enveloped XML signature and an evidence record. One test also starts the admin Main on the same
 * in-memory database to store a rule the validator then runs.
 */
package de.obvara.cloudsuite.gears.validator.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.cloudsuite.gears.validator.processor.ValidationProcessor;
import de.obvara.cloudsuite.gears.validator.processor.ValidationProcessorTest;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.gears.device.GearsDeviceProvider;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.report.etsi.builder.ValidationReportBuilder;
import de.obvara.security.report.etsi.builder.ValidationReportBuilderContext;
import de.obvara.security.report.etsi.renderer.SignatureReportRendererETSIXMLFactory;
import de.obvara.security.report.oasis.builder.VerificationReportBuilder;
import de.obvara.security.report.oasis.builder.VerificationReportBuilderContext;
import de.obvara.security.report.oasis.renderer.SignatureReportRendererOASISXMLFactory;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.spring.boot.XSpringApplicationBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import de.obvara.security.method.ers.validation.impl.basic.EvidenceRecordContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import stubs.tsa.TsaStandIn;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.ers.ERSArchiveTimeStampGenerator;
import org.bouncycastle.tsp.ers.ERSByteData;
import org.bouncycastle.tsp.ers.ERSEvidenceRecordGenerator;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Validation, rules, reports, conversations and health over HTTP: the validator server started as
 * its Main does, less the licence listener (no licence exists), with the dev, debug and loadbalance
 * profiles, on a free port with an in-memory database that the admin server shares. Reports of
 * validations are refused by the licence account "account_validate"; behind it, the states they are
 * built from are checked.
 */
class ValidatorServerTest {

	static final ObjectMapper Json = new ObjectMapper();

	/**
	 * Static, so one directory serves the whole class; it holds the data, config and user paths of
	 * both contexts.
	 */
	@TempDir
	static Path dir;

	/**
	 * Started once in start; helpers and tests read beans from it, so it must be running before
	 * any of them.
	 */
	static ConfigurableApplicationContext context;

	/**
	 * Base address without a path; send appends /api, /actuator or other paths to it.
	 */
	static String url;

	/**
	 * Every context started with these arguments gets a free port but the same named H2 database
	 * "validator". DB_CLOSE_DELAY=-1 keeps that database alive between connections, so the admin
	 * context in the conformity test writes where the validator reads.
	 */
	static String[] args(String... more) {
		List<String> args = new java.util.ArrayList<>(List.of("--server.port=0",
				"--cloudsuite.data.dir=" + dir.resolve("data"), "--cloudsuite.config.shared=" + dir.resolve("config"),
				"--cloudsuite.config.user=" + dir.resolve("user"),
				"--spring.datasource.url=jdbc:h2:mem:validator;DB_CLOSE_DELAY=-1;MODE=LEGACY",
				"--spring.profiles.active=dev,debug,loadbalance"));
		// Extra arguments come after the fixed ones.
		args.addAll(List.of(more));
		return args.toArray(new String[0]);
	}

	@BeforeAll
	static void start() {
		// run returns once the context is refreshed, so the web server port is known on the next
		// line.
		context = new XSpringApplicationBuilder(Main.class).build().run(args());
		url = "http://localhost:" + ((WebServerApplicationContext) context).getWebServer().getPort();
	}

	@AfterAll
	static void stop() {
		// Closing releases the database and the web server before the key store reset.
		context.close();
		// the context's DB key store was the active virtual key store: later tests get the default
		VirtualKeyStore.set(null);
	}

	static String b64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * With a null body the builder's default GET is sent; otherwise the body is written as JSON
	 * and POSTed.
	 */
	static HttpResponse<String> send(String path, Object body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + path));
		if (body != null) {
			request.header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(Json.writeValueAsString(body)));
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Adds the /api prefix and fails with the path and body as message unless the status is 200.
	 */
	static JsonNode post(String path, Object body) throws Exception {
		HttpResponse<String> response = send("/api" + path, body);
		assertEquals(200, response.statusCode(), path + ": " + response.body());
		return Json.readTree(response.body());
	}

	/**
	 * Returns snapshot.replyStage of the flow's create reply. A reply without a snapshot fails
	 * with a NullPointerException rather than an assertion.
	 */
	static JsonNode create(String flow, Map<String, Object> request) throws Exception {
		return post("/v1/flow/" + flow + "/create", request).get("snapshot").get("replyStage");
	}

	/**
	 * The report is written into a ByteArrayLocator and its bytes read back as UTF-8 text, so
	 * callers can search it for indications.
	 */
	static String serialize(org.etsi.uri._019102.v1_2.ValidationReportType report) throws Exception {
		ByteArrayLocator locator = new ByteArrayLocator(null, "report", "xml");
		de.obvara.security.report.etsi.ETSIReportTools.serializeReport(report, locator);
		return new String(locator.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * The name is resolved relative to ValidationProcessorTest's package on the class path.
	 */
	static String resource(String name) throws Exception {
		return new String(ValidationProcessorTest.class.getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Decodes the base64 "content" field of a returned document node.
	 */
	static String content(JsonNode document) {
		return new String(Base64.getDecoder().decode(document.get("content").asText()), StandardCharsets.UTF_8);
	}

	@Test
	void validatorRefusesItsReportWithoutLicenceAndValidatesBehindIt() throws Exception {
		// Both renderers must hit the same licence refusal; the error surfaces as an "error"
		// stage, not an HTTP failure, because post already required status 200.
		byte[] signed = ValidationProcessorTest.createSignedPdf();
		for (String renderer : new String[] { SignatureReportRendererETSIXMLFactory.ID,
				SignatureReportRendererOASISXMLFactory.ID }) {
			JsonNode stage = create("validator", Map.of("document", Map.of("name", "signed.pdf", "content", b64(signed)),
					"args", Map.of("renderer", renderer)));
			assertEquals("error", stage.get("type").asText(), stage.toString());
			assertTrue(stage.at("/error/message").asText().contains("LicenseException"), stage.toString());
		}
		// The pipeline (augmentation, validation, rule, report) stops at the same account
		JsonNode stage = create("validationpipeline", Map.of("document", Map.of("name", "signed.pdf", "content", b64(signed)),
				"conformanceLevel", "B", "rule", Map.of("implementation", "basic.groovy"),
				"transform", Map.of("implementation", "report.html", "args", Map.of("type", "text/html")),
				"args", Map.of("renderer", SignatureReportRendererETSIXMLFactory.ID)));
		// Here the check is on the account name rather than the exception class.
		assertTrue(stage.at("/error/message").asText().contains("account_validate"), stage.toString());
		// behind the licence: the states the reports are built from, of the signed and a tampered copy
		byte[] tampered = signed.clone();
		// ISO-8859-1 maps each byte to one char, so the string index equals the byte offset.
		int at = new String(signed, StandardCharsets.ISO_8859_1).indexOf("/MediaBox");
		// Lowercases the M of "/MediaBox", which changes the signed bytes and so breaks the
		// signature. If the text were absent, indexOf would give -1 and the first byte would
		// change instead.
		tampered[at + 1] = 'm';
		assertReportStates(signed, "signed.pdf", null, true);
		assertReportStates(tampered, "signed.pdf", null, false);
	}

	/**
	 * A detached CMS signature (.p7s) arrives with its data: the validation is refused its report by
	 * the same account; behind it, the signature is valid over its data and fails over changed data.
	 */
	@Test
	void detachedCmsSignatureIsValidatedOverItsData() throws Exception {
		byte[] data = "<contract>the signed data</contract>".getBytes(StandardCharsets.UTF_8);
		KeyPair keys = keys();
		X509Certificate certificate = certificate(keys);
		CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
		cms.addSignerInfoGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(), certificate));
		cms.addCertificates(new JcaCertStore(List.of(certificate)));
		// false leaves the data out of the CMS structure, so the validator gets the signature and
		// its data as separate documents.
		byte[] signature = cms.generate(new CMSProcessableByteArray(data), false).getEncoded();

		// The data goes as "document" and the .p7s in "signatures"; the flow still ends in the
		// licence error.
		JsonNode stage = create("validator", Map.of("document", Map.of("name", "contract.xml", "content", b64(data)),
				"signatures", List.of(Map.of("name", "contract.p7s", "content", b64(signature))),
				"args", Map.of("renderer", SignatureReportRendererOASISXMLFactory.ID)));
		assertTrue(stage.at("/error/message").asText().contains("LicenseException"), stage.toString());
		// The same detached signature is checked against the original data and then against
		// changed data.
		List<ILocator> signatures = List.of(new ByteArrayLocator(signature, "contract.p7s"));
		assertReportStates(data, "contract.xml", signatures, true);
		assertReportStates("<contract>the changed data</contract>".getBytes(StandardCharsets.UTF_8), "contract.xml",
				signatures, false);
	}

	/**
	 * A fresh 2048-bit RSA pair for each caller; nothing is stored.
	 */
	static KeyPair keys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/**
	 * Self-signed (subject and issuer both CN=Signer), serial 1, valid from one minute (60000 ms)
	 * before now to one hour (3600000 ms) after, so it is current while the test runs.
	 */
	static X509Certificate certificate(KeyPair keys) throws Exception {
		X500Name name = new X500Name("CN=Signer");
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), name,
				keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
	}

	/**
	 * An enveloped XML signature made with the JDK (its signature value is line-wrapped) is found
	 * in the XML document and valid; once the signed content changes it fails.
	 */
	@Test
	void envelopedXmlSignatureIsValidatedInItsDocument() throws Exception {
		KeyPair keys = keys();
		XMLSignatureFactory xml = XMLSignatureFactory.getInstance("DOM");
		// The empty reference URI covers the whole document, and the enveloped transform leaves
		// the Signature element itself out of the digest.
		SignedInfo signedInfo = xml.newSignedInfo(
				xml.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				xml.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
				List.of(xml.newReference("", xml.newDigestMethod(DigestMethod.SHA256, null),
						List.of(xml.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null)));
		KeyInfoFactory keyInfo = xml.getKeyInfoFactory();
		DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
		// The XML signature DOM API needs namespace-aware parsing to sign and later locate the
		// Signature element.
		parser.setNamespaceAware(true);
		org.w3c.dom.Document contract = parser.newDocumentBuilder().parse(
				new java.io.ByteArrayInputStream("<contract>the signed data</contract>".getBytes(StandardCharsets.UTF_8)));
		// Signing appends the Signature element, with the certificate in its KeyInfo, under the
		// root element.
		xml.newXMLSignature(signedInfo, keyInfo.newKeyInfo(List.of(keyInfo.newX509Data(List.of(certificate(keys))))))
				.sign(new DOMSignContext(keys.getPrivate(), contract.getDocumentElement()));
		java.io.StringWriter signed = new java.io.StringWriter();
		// The identity transformer writes the signed DOM out as text, which becomes the validated
		// document.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(contract), new StreamResult(signed));

		assertReportStates(signed.toString().getBytes(StandardCharsets.UTF_8), "contract.xml", null, true);
		// Replacing the text inside the signed content changes its digest, so the same signature
		// must now fail.
		assertReportStates(signed.toString().replace("the signed data", "the changed data").getBytes(StandardCharsets.UTF_8),
				"contract.xml", null, false);
	}

	/**
	 * An RFC 4998 evidence record (.ers) over two data objects, made with BouncyCastle and the TSA
	 * stand-in (its time-stamp carries the TSA certificate, whose key the renewal check rates), arrives
	 * beside one of them: over that data it is valid, over other data invalid, in its state and in the
	 * OASIS report, whose archive time-stamp part reads the checked time-stamp.
	 */
	@Test
	void evidenceRecordIsValidatedOverItsData() throws Exception {
		byte[] data = "<data>the archived data</data>".getBytes(StandardCharsets.UTF_8);
		// Both data objects are hashed with SHA-256 into one archive time-stamp request.
		ERSArchiveTimeStampGenerator ers = new ERSArchiveTimeStampGenerator(new JcaDigestCalculatorProviderBuilder()
				.build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)));
		ers.addData(new ERSByteData(data));
		ers.addData(new ERSByteData("<data>archived beside it</data>".getBytes(StandardCharsets.UTF_8)));
		TimeStampRequestGenerator request = new TimeStampRequestGenerator();
		// Asks the TSA to put its certificate into the time-stamp, which the validator then rates.
		request.setCertReq(true);
		TsaStandIn tsa = TsaStandIn.start(0);
		byte[] record;
		try {
			// TsaStandIn answers the encoded request directly; the response is turned into archive
			// time-stamps and the first generated evidence record is encoded.
			TimeStampResponse response = new TimeStampResponse(tsa.answer(ers.generateTimeStampRequest(request).getEncoded()));
			record = new ERSEvidenceRecordGenerator(new JcaDigestCalculatorProviderBuilder().build())
					.generate(ers.generateArchiveTimeStamps(response)).get(0).getEncoded();
		} finally {
			// Stopped in finally so a failing generation does not leave it running.
			tsa.stop();
		}
		// The record is named .ers and handed over as a detached signature.
		List<ILocator> signatures = List.of(new ByteArrayLocator(record, "data.ers"));
		// The first pass uses the archived data, the second unrelated data, expecting valid and
		// then invalid.
		for (boolean valid : new boolean[] { true, false }) {
			IDocument<?> document = DocumentTools.createFromLocator(
					new ByteArrayLocator(valid ? data : "<data>other data</data>".getBytes(StandardCharsets.UTF_8), "data.xml"),
					Args.create());
			try {
				IVSDocument state = context.getBean(ValidationProcessor.class).validateDocument(document, signatures,
						Args.create());
				List<IVSSignatureContainer> states = state.getSignatureContainerStates();
				// Picks the first evidence record container; if none exists, container is null and
				// the assertion fails, listing all states.
				IVSSignatureContainer container = states.stream()
						.filter(each -> each.getSignatureContainer() instanceof EvidenceRecordContainer).findFirst().orElse(null);
				assertTrue(container != null && (valid ? container.isValid() : container.isInvalid()), String.valueOf(states));
				// Every individual OASIS report must carry the same major result, not just the
				// first.
				assertEquals(List.of("urn:oasis:names:tc:dss:1.0:detail:" + (valid ? "valid" : "invalid")),
						new VerificationReportBuilder(new VerificationReportBuilderContext(), state).getResult()
								.getIndividualReport().stream().map(report -> report.getResult().getResultMajor()).toList());
			} finally {
				document.release(null);
			}
		}
	}

	/**
	 * The ETSI and OASIS reports of the document data (with its detached signatures), built from the
	 * validation state behind the licence account: passed or indeterminate if valid, else failed.
	 */
	static void assertReportStates(byte[] data, String name, List<ILocator> signatures, boolean valid)
			throws Exception {
		// Validates in-process and so bypasses the licence account that refuses the HTTP flows;
		// signatures may be null when the document carries its own.
		IDocument<?> document = DocumentTools.createFromLocator(new ByteArrayLocator(data, name), Args.create());
		try {
			IVSDocument state = context.getBean(ValidationProcessor.class).validateDocument(document, signatures,
					Args.create());
			String etsi = serialize(new ValidationReportBuilder(new ValidationReportBuilderContext())
					.withDocumentState(state).build());
			// Only the first individual report's major result is compared.
			String oasis = new VerificationReportBuilder(new VerificationReportBuilderContext(), state).getResult()
					.getIndividualReport().get(0).getResult().getResultMajor();
			// A valid document may end as total-passed or as indeterminate in ETSI, but its OASIS
			// result must not be invalid; an invalid one needs total-failed and an OASIS result
			// ending in ":invalid".
			if (valid) {
				assertTrue(etsi.contains("mainindication:total-passed") || etsi.contains("mainindication:indeterminate"), etsi);
				assertFalse(oasis.endsWith(":invalid"), oasis);
			} else {
				assertTrue(etsi.contains("mainindication:total-failed"), etsi);
				assertTrue(oasis.endsWith(":invalid"), oasis);
			}
		} finally {
			// Released in finally so each validated document is freed even when an assertion
			// fails.
			document.release(null);
		}
	}

	@Test
	void conformityCheckerRunsTheRuleStoredThroughTheAdmin() throws Exception {
		// The script requires the extended report model, sets a policy id and derives the overall
		// state; the policy id shows up in the output only if this stored rule ran.
		String script = "Model.require(\"ExtendedValidationReport\")\nmodel.policyId = \"urn:test:stored\"\nmodel.deriveOverallState()";
		// Same arguments, so the admin writes into the validator's in-memory database on its own
		// free port.
		ConfigurableApplicationContext admin = new XSpringApplicationBuilder(
				de.obvara.cloudsuite.gears.validator.admin.main.Main.class).build().run(args());
		try {
			HttpResponse<String> stored = HttpClient.newHttpClient().send(HttpRequest
					.newBuilder(URI.create("http://localhost:" + ((WebServerApplicationContext) admin).getWebServer().getPort() + "/graphql"))
					.header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(Json.writeValueAsString(Map.of("query",
							"mutation($in: CreateConformityRuleInput!) { createConformityRule(input: $in) { id } }",
							"variables", Map.of("in", Map.of("name", "stored.groovy", "content",
									b64(script.getBytes(StandardCharsets.UTF_8)))))))).build(),
					HttpResponse.BodyHandlers.ofString());
			// Only checks that the reply names the mutation; a GraphQL error reply would lack a
			// data entry for it.
			assertTrue(stored.body().contains("createConformityRule"), stored.body());
		} finally {
			// The admin is closed before the flow runs; the rule stays because the database
			// outlives it.
			admin.close();
		}
		String passed = resource("report.xml");
		// Each pass swaps the main indication in the same report, and the rule's output must carry
		// it through unchanged.
		for (String mainIndication : new String[] { "total-passed", "total-failed" }) {
			JsonNode stage = create("conformitychecker", Map.of("svaReport", Map.of("name", "report.xml", "content",
					b64(passed.replace("total-passed", mainIndication).getBytes(StandardCharsets.UTF_8))),
					"rule", Map.of("implementation", "stored.groovy")));
			String report = content(stage.at("/result/report"));
			assertTrue(report.contains("urn:test:stored"), report);
			assertTrue(report.contains("mainindication:" + mainIndication), report);
		}
	}

	@Test
	void reportCreatorRendersHtmlPdfAndText() throws Exception {
		Map<String, String> reports = new java.util.HashMap<>();
		for (String type : new String[] { "text/html", "text/plain", "application/pdf" }) {
			JsonNode stage = create("reportcreator", Map.of("model", Map.of("name", "extended.xml", "content",
					b64(resource("extended.xml").getBytes(StandardCharsets.UTF_8))),
					"transform", Map.of("implementation", "report.html", "args", Map.of("type", type))));
			// Without a result, the whole stage text is kept, so the PDF case can be checked for
			// its cancellation error.
			reports.put(type, stage.has("result") ? content(stage.at("/result/report")) : stage.toString());
		}
		assertTrue(reports.get("text/html").contains("<h1>Validation report</h1>"), reports.get("text/html"));
		// The plain-text report must contain no markup at all.
		assertTrue(reports.get("text/plain").contains("Signature 1") && !reports.get("text/plain").contains("<"),
				reports.get("text/plain"));
		// the PDF report is made PDF/A by the PDF/A converter, whose licence check cancels it
		assertTrue(reports.get("application/pdf").contains("FunctorCancelledException"), reports.get("application/pdf"));
	}

	/**
	 * The HTML report of a signed PDF (ETSI report behind the licence, conformity check, report
	 * creator) shows the document's name and the signature's name, signing time and reason.
	 */
	@Test
	void htmlReportOfSignedPdfShowsDocumentAndSignatureDetails() throws Exception {
		IDocument<?> document = DocumentTools.createFromLocator(
				new ByteArrayLocator(ValidationProcessorTest.createSignedPdf(), "signed.pdf"), Args.create());
		String etsi;
		try {
			// The ETSI report is built in-process from the validation state, since the HTTP
			// validator refuses it without a licence.
			etsi = serialize(new ValidationReportBuilder(new ValidationReportBuilderContext()).withDocumentState(
					context.getBean(ValidationProcessor.class).validateDocument(document, null, Args.create())).build());
		} finally {
			document.release(null);
		}
		// basic.groovy turns the ETSI report into the extended model, whose base64 content is
		// passed on unchanged to the report creator.
		JsonNode checked = create("conformitychecker", Map.of("svaReport", Map.of("name", "report.xml", "content",
				b64(etsi.getBytes(StandardCharsets.UTF_8))), "rule", Map.of("implementation", "basic.groovy")));
		JsonNode stage = create("reportcreator", Map.of("model", Map.of("name", "extended.xml", "content",
				checked.at("/result/report/content").asText()),
				"transform", Map.of("implementation", "report.html", "args", Map.of("type", "text/html"))));
		// Runs of whitespace collapse to single spaces so the table rows match regardless of the
		// template's formatting.
		String html = content(stage.at("/result/report")).replaceAll("\\s+", " ");
		for (String row : new String[] { "<th>Document</th> <td>signed.pdf</td>", "<th>Name</th> <td>Signer</td>",
				"<th>Reason</th> <td>Approved</td>" }) {
			assertTrue(html.contains(row), row + " in " + html);
		}
		// Only a four-digit year at the start of the signing time is checked, not the exact time.
		assertTrue(html.matches(".*<th>Signed at</th> <td>\\d{4}-.*"), html);
	}

	@Test
	void asynchronousFlowIsPolledToItsResult() throws Exception {
		// With the asynch option the create reply returns at once in the processing state with a
		// conversation handle.
		JsonNode snapshot = post("/v1/flow/reportcreator/create", Map.of("options", Map.of("asynch", true),
				"model", Map.of("name", "extended.xml", "content", b64(resource("extended.xml").getBytes(StandardCharsets.UTF_8))),
				"transform", Map.of("implementation", "report.html", "args", Map.of("type", "text/html")))).get("snapshot");
		assertEquals("processing", snapshot.at("/replyStage/type").asText(), snapshot.toString());
		// Polls up to 100 times, 100 ms apart (about 10 seconds in all), and stops once the stage
		// leaves processing.
		for (int i = 0; i < 100 && "processing".equals(snapshot.at("/replyStage/type").asText()); i++) {
			Thread.sleep(100);
			snapshot = post("/v1/conversation/get", Map.of("conversationHandle", snapshot.get("handle").asText())).get("snapshot");
		}
		assertTrue(content(snapshot.at("/replyStage/result/report")).contains("<h1>Validation report</h1>"),
				snapshot.toString());
		// A GET, since send gets no body.
		HttpResponse<String> openapi = send("/api/openapi.json", null);
		for (String flow : new String[] { "validator", "augmentor", "conformitychecker", "reportcreator", "validationpipeline" }) {
			assertTrue(openapi.body().contains("/api/v1/flow/" + flow + "/create"), flow);
		}
		// and no path of the other programs on the class path
		Json.readTree(openapi.body()).get("paths").fieldNames().forEachRemaining(path -> assertTrue(path.matches(
				"/api/v1/(flow/(validator|augmentor|conformitychecker|reportcreator|validationpipeline)/create|conversation/.*)"),
				path));
	}

	@Test
	void healthShowsLicensingAndDevices() throws Exception {
		JsonNode health = Json.readTree(send("/actuator/health", null).body());
		// no licence: the validator product is missing (device providers declare their products too)
		JsonNode validator = null;
		// Keeps the last product whose id matches; the list also holds products declared by device
		// providers.
		for (JsonNode product : health.at("/components/licensing/details/products")) {
			if ("de.obvara.cloudsuite.product.gears.validator".equals(product.at("/details/id").asText())) {
				validator = product;
			}
		}
		// A missing entry yields null, so the failure shows the whole health document instead of a
		// NullPointerException.
		assertEquals("missing", validator == null ? null : validator.at("/details/state").asText(), health.toString());
		// the devices contributor lists one entry per registered device provider, the gears one among them
		JsonNode devices = health.at("/components/deviceProviders/components");
		// The gears provider's id must appear as a component key.
		assertTrue(devices.has(context.getBean(GearsDeviceProvider.class).getId()), health.toString());
		// One health component per registered provider, so the sizes match.
		assertEquals(DeviceProviderRegistry.get().getDeviceProviders().size(), devices.size(), health.toString());
		// the context runs with the dev, debug and loadbalance profiles
		assertEquals(List.of("dev", "debug", "loadbalance"), List.of(context.getEnvironment().getActiveProfiles()));
	}

}
