/*
 * Signs a one-page PDF created with PDFBox through PDDocumentSigner, using the signer of a demo
 * device. Each result is checked in two ways: independently with PDFBox and BouncyCastle
 * (sub-filter, byte range, CMS or raw RSA verification, widget rectangle), and through
 * PDFSignatureContainer and the validator its adapter supplies. The signer is created once for the
 * class and shared. Each test writes its input and output files into its own temporary directory.
 * The cases are the enhanced and basic CMS sub-filters, the RSA/SHA-1 sub-filter, signing into a
 * field created beforehand, a certification signature followed by an incremental update, and the
 * document signer factory failing with a LicenseException.
 */
package de.obvara.security.method.pdf.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.document.model.IDocument;
import de.obvara.document.type.pdf.PDFDocumentType;
import de.obvara.pdf.design.widget.ExistingFieldReference;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.security.document.type.pdf.signature.PDFDocumentFieldOnlySignerFactory;
import de.obvara.security.document.type.pdf.signature.PDFDocumentSignerFactory;
import de.obvara.security.device.demo.device.DemoDeviceProvider;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.locator.FileLocator;

import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.security.Signature;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A PDF made with PDFBox is signed through 065's document signers (behind the licence gate of
 * 061's PDFDocumentSigner) with the demo device's key, as PAdES and as PKCS#7, visible, in a field
 * only and as certification (MDP) signature; each verifies, and a change after signing is found.
 */
class PDFSigningTest {

	/**
	 * Shared by every test; created once in createSigner before any test runs.
	 */
	static ISigner signer;

	/**
	 * JUnit injects a new directory for each test method, so files from one test never meet
	 * another's.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void createSigner() throws Exception {
		// BouncyCastle is registered only when no provider named BC exists yet, so one already
		// installed in the JVM is kept.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		// The provider is initialised before any device is created from it, and the id argument
		// names the device.
		DemoDeviceProvider provider = new DemoDeviceProvider();
		provider.init();
		IArgs deviceArgs = Args.create();
		deviceArgs.put("id", "pdfsigning");
		DemoDevice device = provider.createInstance(deviceArgs);
		// Passing the interface name asks the device for its signer application.
		signer = device.createApplication(ISigner.class.getName(), Args.create());
	}

	/**
	 * An empty one-page PDF saved to memory; the try block closes the PDFBox document.
	 */
	static byte[] createPdf() throws Exception {
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	/**
	 * Writes a fresh input file and signs it into a new output file. When visible is set, it first
	 * puts a new field named Sig at 50,50 with size 200 by 60 into the parameters, which are
	 * changed in place.
	 */
	File sign(CMSBasedPDDocumentSignerFactory factory, PDDocumentSignerParameters parameters, boolean visible)
			throws Exception {
		File in = dir.resolve("in.pdf").toFile();
		Files.write(in.toPath(), createPdf());
		// nanoTime keeps output names apart when a test signs more than once in the same
		// directory.
		File out = dir.resolve("signed-" + System.nanoTime() + ".pdf").toFile();
		PDDocument document = new PDFDocumentType().createFromLocator(new FileLocator(in), Args.create())
				.getImpl();
		if (visible) {
			NewFieldReference field = new NewFieldReference(document, "Sig");
			field.setPositionScaled(new Point2D.Double(50, 50));
			field.setSizeScaled(new Point2D.Double(200, 60));
			// Without a field reference the signature still gets a field, whose widget the basic
			// test expects to be zero-sized and hidden.
			parameters.setFieldReference(field);
		}
		IArgs args = Args.create();
		args.put(ISignatureContainerBuilder.ARG_SIGNER, signer);
		// The signer reaches the document signer only through ARG_SIGNER in the factory arguments.
		PDDocumentSigner pdSigner = (PDDocumentSigner) factory.createInstance(args);
		// sign returns a future. get waits up to 30 seconds and rethrows any failure of the
		// signing run.
		pdSigner.sign(document, new FileLocator(out), parameters).get(30, TimeUnit.SECONDS);
		return out;
	}

	/**
	 * The signed file is reopened with the project's own PDF model, and a null second argument is
	 * passed to the validator.
	 */
	static IVSSignatureContainer validate(File file) throws Exception {
		PDDocument document = PDDocument.createFromLocator(new FileLocator(file));
		PDFSignatureContainer container = PDFSignatureContainer.createSignatureContainer(document);
		return container.getAdapter(ISignatureContainerValidatorFactory.class).createValidator(container)
				.validate(container, null, new ValidationParameters());
	}

	/** The CMS signature over the byte range verifies with the signer's certificate (PDFBox, BouncyCastle). */
	static void assertCmsOverByteRange(File file, String subFilter) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		try (org.apache.pdfbox.pdmodel.PDDocument doc = Loader.loadPDF(bytes)) {
			List<PDSignature> signatures = doc.getSignatureDictionaries();
			assertEquals(1, signatures.size());
			PDSignature signature = signatures.get(0);
			assertEquals(subFilter, signature.getSubFilter());
			// A byte range is offset1, length1, offset2, length2. Starting at 0 and ending at the
			// file's end means everything except the Contents gap is signed; a 10000-byte file
			// might have 0, 3000, 9000, 1000.
			int[] range = signature.getByteRange();
			assertEquals(0, range[0]);
			assertEquals(bytes.length, range[2] + range[3]);
			byte[] signed = signature.getSignedContent(bytes);
			// The Contents value is padded past the CMS encoding, and trimToFirstObject keeps only
			// the first encoded object for BouncyCastle to parse.
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signed),
					CMSSignatureContainer.trimToFirstObject(signature.getContents(bytes)));
			SignerInformation info = cms.getSignerInfos().getSigners().iterator().next();
			// The certificate is looked up by the first signer's identifier among the certificates
			// embedded in the CMS.
			X509CertificateHolder certificate = (X509CertificateHolder) cms.getCertificates().getMatches(info.getSID())
					.iterator().next();
			// Verification covers the signed attributes and compares the message digest with the
			// hash of the byte-range content.
			assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
		}
	}

	/** The widget rectangle of the only signature field. */
	static float[] widget(File file) throws Exception {
		try (org.apache.pdfbox.pdmodel.PDDocument doc = Loader.loadPDF(file)) {
			PDAnnotationWidget widget = doc.getDocumentCatalog().getAcroForm().getFields().get(0).getWidgets().get(0);
			// Width, height, and 1 if hidden or 0 if not, as floats so they can be compared in one
			// array.
			return new float[] { widget.getRectangle().getWidth(), widget.getRectangle().getHeight(),
					widget.isHidden() ? 1 : 0 };
		}
	}

	@Test
	void padesVisibleVerifiesAndTamperingIsFound() throws Exception {
		File signed = sign(DSFactoryPAdESEnhanced.get(), new PDDocumentSignerParameters(), true);
		assertCmsOverByteRange(signed, "ETSI.CAdES.detached");
		// 200 by 60 and not hidden, as set up in sign.
		assertArrayEquals(new float[] { 200, 60, 0 }, widget(signed));
		IVSSignatureContainer state = validate(signed);
		assertEquals(1, state.getSignatureEntryStates().size());
		assertTrue(state.isValid());

		byte[] bytes = Files.readAllBytes(signed.toPath());
		// ISO-8859-1 maps each byte to exactly one char, so the string index is the byte offset.
		// Overwriting the letter after the slash changes signed bytes while keeping the file
		// length and byte range as they were.
		int at = new String(bytes, "ISO-8859-1").indexOf("/MediaBox");
		bytes[at + 1] = 'N';
		Files.write(signed.toPath(), bytes);
		// The altered page dictionary no longer matches the signed digest.
		assertTrue(validate(signed).isInvalid());
	}

	@Test
	void pkcs7WithoutFieldIsInvisible() throws Exception {
		// The basic factory with no field reference yields the adbe.pkcs7.detached sub-filter.
		File signed = sign(DSFactoryPAdESBasic.get(), new PDDocumentSignerParameters(), false);
		assertCmsOverByteRange(signed, "adbe.pkcs7.detached");
		assertArrayEquals(new float[] { 0, 0, 1 }, widget(signed));
		assertTrue(validate(signed).isValid());
	}

	@Test
	void x509RsaSha1SignatureFitsAndVerifies() throws Exception {
		File in = dir.resolve("x509.pdf").toFile();
		Files.write(in.toPath(), createPdf());
		File signed = dir.resolve("x509-signed.pdf").toFile();
		PDDocument document = new PDFDocumentType().createFromLocator(new FileLocator(in), Args.create())
				.getImpl();
		// The document signer is built directly around DSEX509RSASHA1 wrapping the shared signer,
		// bypassing factory arguments.
		new PDDocumentSigner(new DSEX509RSASHA1(signer))
				.sign(document, new FileLocator(signed), new PDDocumentSignerParameters()).get(30, TimeUnit.SECONDS);
		byte[] bytes = Files.readAllBytes(signed.toPath());
		try (org.apache.pdfbox.pdmodel.PDDocument doc = Loader.loadPDF(bytes)) {
			PDSignature signature = doc.getSignatureDictionaries().get(0);
			assertEquals("adbe.x509.rsa_sha1", signature.getSubFilter());
			// /Contents is the raw RSA value in an OCTET STRING
			Signature rsa = Signature.getInstance("SHA1withRSA");
			// The first certificate in the signer's path holds the key that must verify the raw
			// value.
			rsa.initVerify(signer.getCertificatePath()[0].getPublicKey());
			rsa.update(signature.getSignedContent(bytes));
			// The octets of the OCTET STRING are the signature value, checked with SHA1withRSA
			// over the byte-range content.
			assertTrue(rsa.verify(ASN1OctetString.getInstance(signature.getContents(bytes)).getOctets()));
		}
		// /Cert holds the signer's certificate, so the signature validates
		assertTrue(validate(signed).isValid());
	}

	@Test
	void fieldOnlyThenSignedIntoThatField() throws Exception {
		File in = dir.resolve("field.pdf").toFile();
		Files.write(in.toPath(), createPdf());
		IDocument<?> document = new PDFDocumentType().createFromLocator(new FileLocator(in), Args.create());
		IArgs args = Args.create();
		args.put("document", document);
		CommonProcessor fieldOnly = (CommonProcessor) new PDFDocumentFieldOnlySignerFactory().createInstance(args);
		// The processor is started and then awaited. Reloading the same input file afterwards
		// shows that it saved the empty field back into it.
		fieldOnly.start();
		fieldOnly.get();
		try (org.apache.pdfbox.pdmodel.PDDocument doc = Loader.loadPDF(in)) {
			PDSignatureField field = (PDSignatureField) doc.getDocumentCatalog().getAcroForm().getFields().get(0);
			// The field exists but has no signature value yet.
			assertNull(field.getSignature());
		}

		// Reopened after the field was written, so ExistingFieldReference can point at that field.
		PDDocument pdDocument = new PDFDocumentType().createFromLocator(new FileLocator(in), Args.create())
				.getImpl();
		PDDocumentSignerParameters parameters = new PDDocumentSignerParameters();
		parameters.setFieldReference(new ExistingFieldReference(pdDocument.getAcroForm().getFields().get(0), pdDocument));
		File signed = dir.resolve("field-signed.pdf").toFile();
		IArgs signerArgs = Args.create();
		signerArgs.put(ISignatureContainerBuilder.ARG_SIGNER, signer);
		((PDDocumentSigner) DSFactoryPAdESEnhanced.get().createInstance(signerArgs))
				.sign(pdDocument, new FileLocator(signed), parameters).get(30, TimeUnit.SECONDS);
		try (org.apache.pdfbox.pdmodel.PDDocument doc = Loader.loadPDF(signed)) {
			// Still one field, so the signature filled the existing field instead of adding
			// another.
			assertEquals(1, doc.getDocumentCatalog().getAcroForm().getFields().size());
		}
		assertTrue(validate(signed).isValid());
	}

	@Test
	void certificationSignatureFindsLaterChange() throws Exception {
		PDDocumentSignerParameters parameters = new PDDocumentSignerParameters();
		// A certification signature with NONE permissions, under which the page added later is not
		// an allowed change.
		parameters.setCreateCertificationSignature(true);
		parameters.setPermissions(EnumPermissions.NONE);
		File signed = sign(DSFactoryPAdESEnhanced.get(), parameters, true);
		try (org.apache.pdfbox.pdmodel.PDDocument doc = Loader.loadPDF(signed)) {
			// the document's DocMDP permission is this signature, with FieldMDP and DocMDP references
			assertEquals(2, doc.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.PERMS)
					.getCOSDictionary(COSName.getPDFName("DocMDP")).getCOSArray(COSName.REFERENCE).size());
		}
		assertTrue(validate(signed).isValid());

		// an incremental update that adds a page, which no change permission allows
		try (org.apache.pdfbox.pdmodel.PDDocument doc = Loader.loadPDF(signed)) {
			org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage();
			doc.addPage(page);
			// PDFBox's incremental save writes only objects marked as needing an update, so
			// without these flags the new page and changed page tree would not be written.
			doc.getPages().getCOSObject().setNeedToBeUpdated(true);
			doc.getDocumentCatalog().getCOSObject().setNeedToBeUpdated(true);
			ByteArrayOutputStream update = new ByteArrayOutputStream();
			// The incremental save leaves the earlier bytes unchanged, so the signed byte range
			// still matches and only the added page can make validation fail.
			doc.saveIncremental(update);
			Files.write(signed.toPath(), update.toByteArray());
		}
		assertFalse(validate(signed).isValid());
	}

	@Test
	void documentSignerStaysBehindItsLicence() throws Exception {
		File in = dir.resolve("unlicensed.pdf").toFile();
		Files.write(in.toPath(), createPdf());
		IArgs args = Args.create();
		// The document and the signer go in under the argument keys document and digestSigner.
		args.put("document", new PDFDocumentType().createFromLocator(new FileLocator(in), Args.create()));
		args.put("digestSigner", signer);
		CommonProcessor documentSigner = (CommonProcessor) new PDFDocumentSignerFactory().createInstance(args);
		// Work starts here, and any refusal surfaces from get.
		documentSigner.start();
		// The LicenseException may be wrapped, so the cause chain is walked until one is found or
		// the chain ends.
		Exception refused = assertThrows(Exception.class, documentSigner::get);
		Throwable cause = refused;
		while (cause != null && !(cause instanceof LicenseException)) {
			cause = cause.getCause();
		}
		// A non-null cause means a LicenseException was somewhere in the chain; the outer
		// exception is shown if not.
		assertNotNull(cause, String.valueOf(refused));
	}
}
