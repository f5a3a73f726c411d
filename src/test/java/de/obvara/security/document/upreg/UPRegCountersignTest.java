package de.obvara.security.document.upreg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.type.pdf.PDFDocumentType;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.security.device.demo.device.DemoDeviceProvider;
import de.obvara.security.device.upreg.ParameterizedUPRegSigner;
import de.obvara.security.device.upreg.UPRegSigner;
import de.obvara.security.device.upreg.client.Layout;
import de.obvara.security.device.upreg.client.PageKey;
import de.obvara.security.device.upreg.client.Rt1GenerateResponse;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.security.method.pdf.signature.DSFactoryPAdESEnhanced;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.method.pdf.signature.PDDocumentSignerParameters;
import de.obvara.security.processor.signature.CommonDocumentSigner;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.locator.FileLocator;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.Security;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * UPReg countersignature: a PDF/A is signed (065's builder, demo device), then countersigned
 * through 062's UPReg document signer (behind its licence check). The UPReg device is handed in
 * as the digest signer: the test's device answers the authorization with a layout, an image and a
 * reason, and signs with the demo device's key. The signer hands the device the newest signature,
 * the digest of its byte range and its revision; the PDF signer it then builds from the answer
 * is refused by its own licence check, which stays in force. Behind that check, the PDF signer it
 * builds adds the visible countersignature, which verifies over the whole file.
 */
class UPRegCountersignTest {

	/**
	 * XMP metadata that marks the PDF as PDF/A-2B (part 2, conformance B). It is attached to the
	 * catalog before saving, so the input counts as a PDF/A.
	 */
	static final String XMP = "<?xpacket begin=\"\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"
			+ "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
			+ "<rdf:Description rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\">"
			+ "<pdfaid:part>2</pdfaid:part><pdfaid:conformance>B</pdfaid:conformance></rdf:Description>"
			+ "</rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>";

	/**
	 * A fresh directory for each test. It holds in.pdf, signed.pdf and countersigned.pdf.
	 */
	@TempDir
	Path dir;

	/** The arguments the UPReg device was asked to countersign with. */
	Object[] child;

	/** The device's child signer and its answer. */
	ISigner authorized;

	/**
	 * The device's answer, built in upregDevice. The reflective half of the test hands the same
	 * object to createDocumentSigner, so the reason it sets reappears in the countersignature.
	 */
	Rt1GenerateResponse response;

	ISigner upregDevice(ISigner demo) throws Exception {
		response = new Rt1GenerateResponse();
		Layout layout = new Layout();
		// ULTIMATE is set as the layout's page. The countersignature checks at the end need the
		// widget rectangle placed from this layout to have a width above zero.
		layout.setPage(PageKey.ULTIMATE);
		layout.setLeft(50);
		layout.setTop(700);
		response.setLayout(layout);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An all-black 400 by 100 PNG. Its content does not matter; it only gives the visible
		// signature an image.
		ImageIO.write(new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB), "png", png);
		response.setImage(png.toByteArray());
		response.setSignatureReason("countersigned");
		authorized = proxy(ParameterizedUPRegSigner.class, demo, "whenAuthorized",
				args -> Conversation.completed(response));
		return proxy(UPRegSigner.class, demo, "createChild", args -> {
			child = args;
			return authorized;
		});
	}

	/**
	 * Returns a proxy that implements both ISigner and the given type. A call to the method named
	 * name goes to answer with its raw argument array; any other method is invoked reflectively on
	 * demo. Methods are matched by name alone, so every overload of that name goes to answer.
	 */
	static ISigner proxy(Class<?> type, ISigner demo, String name,
			java.util.function.Function<Object[], Object> answer) {
		return (ISigner) Proxy.newProxyInstance(UPRegCountersignTest.class.getClassLoader(),
				new Class<?>[] { ISigner.class, type }, (p, method, args) -> {
					if (method.getName().equals(name)) {
						return answer.apply(args);
					}
					try {
						return method.invoke(demo, args);
					} catch (InvocationTargetException e) {
						// Rethrows the demo signer's own exception instead of the reflection
						// wrapper. Callers and the cause-chain search then see the real failure.
						throw e.getCause();
					}
				});
	}

	@Test
	void countersignSendsNewestSignatureAndStaysBehindLicence() throws Exception {
		// The BouncyCastle provider is registered just once per JVM. Adding it a second time under
		// the name "BC" would be refused.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		DemoDeviceProvider provider = new DemoDeviceProvider();
		provider.init();
		DemoDevice device = provider.createInstance(Args.createNamed("id", "upreg"));
		ISigner demo = device.createApplication(ISigner.class.getName(), Args.create());

		File in = dir.resolve("in.pdf").toFile();
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			doc.getDocumentCatalog().setMetadata(new PDMetadata(doc,
					new ByteArrayInputStream(XMP.getBytes(StandardCharsets.UTF_8))));
			doc.save(in);
		}
		File signed = dir.resolve("signed.pdf").toFile();
		IArgs builderArgs = Args.create();
		builderArgs.put(ISignatureContainerBuilder.ARG_SIGNER, demo);
		PDDocument pdDocument = new PDFDocumentType()
				.createFromLocator(new FileLocator(in), Args.create()).getImpl();
		// First signature, made through the PAdES factory with the demo signer. The
		// countersignature later reads it back as the newest signature; get waits at most 30
		// seconds.
		DSFactoryPAdESEnhanced.get().createInstance(builderArgs)
				.sign(pdDocument, new FileLocator(signed), new PDDocumentSignerParameters()).get(30, TimeUnit.SECONDS);

		IDocument<?> document = DocumentTools.createFromLocator(new FileLocator(signed), Args.create());
		IArgs args = Args.createNamed("document", document, "digestSigner", upregDevice(demo), "locator",
				new FileLocator(dir.resolve("countersigned.pdf").toFile()));
		UPRegDocumentSigner signer = (UPRegDocumentSigner) new UPRegDocumentSignerFactory().createInstance(args);
		// The returned conversation is expected to fail. The device's child signer is still
		// created first, so child gets filled before the licence refusal.
		IConversation<ISignatureContainer> countersign = signer.basicSign(DigestTools.createDigester("SHA-256"));
		ExecutionException refused = assertThrows(ExecutionException.class, () -> countersign.get(30, TimeUnit.SECONDS));
		Throwable cause = refused;
		// The LicenseException may sit at any depth under the ExecutionException. The loop walks
		// getCause until it finds one or runs out of causes, and null means none was found.
		while (cause != null && !(cause instanceof LicenseException)) {
			cause = cause.getCause();
		}
		assertNotNull(cause, String.valueOf(refused));

		byte[] bytes = Files.readAllBytes(signed.toPath());
		try (org.apache.pdfbox.pdmodel.PDDocument check = Loader.loadPDF(bytes)) {
			PDSignature signature = check.getLastSignatureDictionary();
			assertNotNull(child, "the UPReg device was not asked");
			// child[1] must be the raw Contents of the newest signature. child[2] must be the
			// SHA-256 of exactly the bytes its byte range covers. child[3] must be the revision 2,
			// since the file already holds one signed update on top of the original.
			assertArrayEquals(signature.getContents(), (byte[]) child[1]);
			assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signature.getSignedContent(bytes)),
					((IDigest) child[2]).getBytes());
			assertEquals(2, child[3]);
		}

		// behind the PDF signer's licence check: the signer built from the device's answer signs
		Method create = UPRegDocumentSigner.class.getDeclaredMethod("createDocumentSigner", PDDocument.class,
				IDigester.class, ISigner.class, Rt1GenerateResponse.class);
		Method prepare = CommonDocumentSigner.class.getDeclaredMethod("basicPrepare");
		Method sign = CommonDocumentSigner.class.getDeclaredMethod("basicSign", IDigester.class);
		create.setAccessible(true);
		prepare.setAccessible(true);
		sign.setAccessible(true);
		IDigester digester = DigestTools.createDigester("SHA-256");
		// basicPrepare has to finish before basicSign. The 30-second waits keep a hung
		// conversation from stopping the test forever.
		Object pdfSigner = create.invoke(signer, document.getImpl(), digester, authorized, response);
		((IConversation<?>) prepare.invoke(pdfSigner)).get(30, TimeUnit.SECONDS);
		((IConversation<?>) sign.invoke(pdfSigner, digester)).get(30, TimeUnit.SECONDS);
		byte[] countersigned = Files.readAllBytes(dir.resolve("countersigned.pdf"));
		try (org.apache.pdfbox.pdmodel.PDDocument check = Loader.loadPDF(countersigned)) {
			assertEquals(2, check.getSignatureDictionaries().size());
			PDSignature signature = check.getLastSignatureDictionary();
			assertEquals("countersigned", signature.getReason());
			int[] range = signature.getByteRange();
			// The end of the second range (its offset plus its length) must equal the file length,
			// so the countersignature covers every byte of the file.
			assertEquals(countersigned.length, range[2] + range[3]);
			// The Contents entry is a fixed-size field padded after the CMS object.
			// trimToFirstObject cuts it down to the first encoded object so CMSSignedData can
			// parse it; the byte range's content is passed in as the detached data.
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(countersigned)),
					CMSSignatureContainer.trimToFirstObject(signature.getContents(countersigned)));
			SignerInformation info = cms.getSignerInfos().getSigners().iterator().next();
			X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(info.getSID())
					.iterator().next();
			assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)));
			var fields = check.getSignatureFields();
			// Only the newest field's first widget is checked. A width above zero means the layout
			// produced a visible rectangle, not a hidden signature.
			assertTrue(fields.get(fields.size() - 1).getWidgets().get(0).getRectangle().getWidth() > 0, "not visible");
		}
	}
}
