/*
 * Runs an HTTP timestamp device against a local TSA server started once for the whole class. Three
 * cases are covered: a timestamp over the SHA-256 hash of data, reading a stored .tsr file that
 * holds a whole response, and a PDF document timestamp. start() initialises the provider and
 * builds a single device from the server's URL, and every test uses that device and the server's
 * TSA certificate. Each resulting token is also checked directly with Bouncy Castle, not only
 * through the program's own types.
 */
package de.obvara.security.device.httptimestamp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.document.type.pdf.PDFDocumentType;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.device.httptimestamp.device.HttpTimestampDevice;
import de.obvara.security.device.httptimestamp.device.HttpTimestampDeviceFactory;
import de.obvara.security.device.httptimestamp.device.HttpTimestampDeviceProvider;
import de.obvara.security.document.type.rfc3161.RFC3161Document;
import de.obvara.security.document.type.rfc3161.RFC3161DocumentType;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.security.method.pdf.signature.DSFactoryPAdESLTVTimestamp;
import de.obvara.security.method.pdf.signature.PDDocumentSignerParameters;
import de.obvara.security.method.pdf.signature.IPDDocumentSigner;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.tsa.TsaStandIn;

/**
 * Timestamps from the TSA stand-in through 008's HTTP timestamp device: of data, of a
 * {@code .tsr} file holding a whole response (047) and a PDF document timestamp (065).
 */
class TimestampTest {

	/**
	 * Shared by all tests: started in start() and stopped in stop().
	 */
	static TsaStandIn tsa;

	/**
	 * The one device pointing at tsa's URL, created in start() and used by every test.
	 */
	static HttpTimestampDevice device;

	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 asks for any free port; getUrl() then gives the address actually bound.
		tsa = TsaStandIn.start(0);
		HttpTimestampDeviceProvider.PROVIDER.init();
		IArgs args = Args.create();
		args.put(HttpTimestampDeviceFactory.ARG_URL, tsa.getUrl());
		device = new HttpTimestampDeviceFactory().createInstance(args);
	}

	@AfterAll
	static void stop() {
		tsa.stop();
	}

	@Test
	void timestampOfData() throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest("data".getBytes(StandardCharsets.UTF_8));
		// The device hands out its timestamp application by interface name.
		ITimestampCreator creator = device.createApplication(ITimestampCreator.class.getName(), Args.create());
		TimestampToken token = (TimestampToken) creator
				.createTimestamp(new PlainTimestampRequest(DigestTools.createDigest("SHA-256", hash))).getTimestamp();
		ITimestampInfo info = token.getTimestampInfo();
		// The token must carry exactly the hash that was sent as its message imprint, and the
		// server's fixed POLICY. Its signature must then validate against the TSA certificate.
		assertArrayEquals(hash, info.getMessageImprintHash());
		assertEquals(TsaStandIn.POLICY, info.getPolicy());
		// the token verifies with the stand-in's TSA certificate
		new TimeStampToken(new org.bouncycastle.cms.CMSSignedData(token.getEncoded())).validate(
				new org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder().build(tsa.getTsaCertificate()));
	}

	@Test
	void tsrFileWithWholeResponseIsRead() throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest("file".getBytes(StandardCharsets.UTF_8));
		// The request is built with Bouncy Castle (nonce 10) and answered by the server directly,
		// bypassing the device. The file therefore holds a full response with a status, not a bare
		// token.
		byte[] response = tsa.answer(new TimeStampRequestGenerator().generate(TSPAlgorithms.SHA256, hash, BigInteger.TEN)
				.getEncoded());
		File file = dir.resolve("file.tsr").toFile();
		Files.write(file.toPath(), response);
		// Reading the file through RFC3161DocumentType must unwrap the response down to its token.
		// The matching nonce and serial number below confirm that.
		RFC3161Document document = ((RFC3161DocumentType) RFC3161DocumentType.INSTANCE)
				.createFromLocator(new FileLocator(file), Args.create());
		ITimestampInfo info = TimestampToken.create(document.getImpl()).getTimestampInfo();
		assertArrayEquals(hash, info.getMessageImprintHash());
		assertEquals(BigInteger.TEN, info.getNonce());
		// The serial number is compared with the one Bouncy Castle parses from the raw response
		// bytes.
		assertEquals(new TimeStampResponse(response).getTimeStampToken().getTimeStampInfo().getSerialNumber(),
				info.getSerialNumber());
	}

	@Test
	void pdfDocumentTimestamp() throws Exception {
		// Builds a one-page empty PDF with PDFBox to serve as input.
		File in = dir.resolve("in.pdf").toFile();
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			Files.write(in.toPath(), out.toByteArray());
		}
		// Loaded through the program's PDF document type, whose impl is the PDDocument the
		// timestamper accepts.
		PDDocument document = new PDFDocumentType().createFromLocator(new FileLocator(in), Args.create())
				.getImpl();
		IArgs args = Args.create();
		// The timestamper gets its timestamps from the device passed under ARG_TIMESTAMPDEVICE.
		args.put(ISignatureContainerBuilder.ARG_TIMESTAMPDEVICE, device);
		IPDDocumentSigner timestamper = DSFactoryPAdESLTVTimestamp.get().createInstance(args);
		File out = dir.resolve("timestamped.pdf").toFile();
		// sign is asynchronous; waiting for up to 30 s ensures the output file is complete before
		// it is read.
		timestamper.sign(document, new FileLocator(out), new PDDocumentSignerParameters()).get(30, TimeUnit.SECONDS);

		byte[] bytes = Files.readAllBytes(out.toPath());
		// Exactly one signature dictionary is expected, with subfilter ETSI.RFC3161, which marks a
		// document timestamp.
		try (org.apache.pdfbox.pdmodel.PDDocument doc = Loader.loadPDF(bytes)) {
			List<PDSignature> signatures = doc.getSignatureDictionaries();
			assertEquals(1, signatures.size());
			assertEquals("ETSI.RFC3161", signatures.get(0).getSubFilter());
			// The signature contents are padded inside the PDF, so trimToFirstObject keeps only
			// the first ASN.1 object before it is parsed as CMS.
			TimeStampToken token = new TimeStampToken(new org.bouncycastle.cms.CMSSignedData(
					de.obvara.security.method.cms.signature.CMSSignatureContainer
							.trimToFirstObject(signatures.get(0).getContents(bytes))));
			// The imprint must equal the SHA-256 of the byte ranges the signature covers, and the
			// token must verify with the TSA certificate.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures.get(0).getSignedContent(bytes));
			assertArrayEquals(digest, token.getTimeStampInfo().getMessageImprintDigest());
			assertTrue(token.isSignatureValid(
					new org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder().build(tsa.getTsaCertificate())));
		}
	}
}
