/*
 * Tests ValidationProcessor with registries filled by a claptz container started before each test
 * and stopped after it. createSignedPdf builds the signed input with PDFBox and BouncyCastle; it
 * is public and static because AugmentationProcessorTest uses it too. The test creates the
 * processor with new, outside Spring, and validates the PDF. It then asks for the report with the
 * same args naming the ETSI XML renderer, and checks that the failure carries a LicenseException
 * somewhere in its cause chain.
 */
package de.obvara.cloudsuite.gears.validator.processor;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.claptz.container.ClaptzContainer;
import de.obvara.claptz.container.InstrumentJarProvider;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.report.etsi.renderer.SignatureReportRendererETSIXMLFactory;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.license.LicenseException;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Validating a signed PDF document as the validator service does: the claptz container fills
 * the registries (as ClaptzConfig does at the server's start), the validation processor validates
 * the document and renders the ETSI TS 119 102-2 report the request names as "renderer", which the
 * licence refuses here.
 */
public class ValidationProcessorTest {

	private ClaptzContainer container;

	/**
	 * A one page PDF with a PAdES (detached CMS) signature of a self-signed signer; made with PDFBox
	 * and BouncyCastle as test input.
	 */
	public static byte[] createSignedPdf() throws Exception {
		// A fresh 2048-bit RSA key pair on every call, so each generated PDF has a different
		// signer key.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Signer");
		// Issuer and subject are the same name, so the certificate is self-signed with its own
		// private key, with serial number 7. It is valid from 60000 ms (one minute) before now to
		// 3600000 ms (one hour) after, so it is already valid when the signature is made right
		// after.
		X509CertificateHolder holder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(7),
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), name,
				keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()));
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(holder);

		// An empty one-page document is saved first; the signature is then added to a reloaded
		// copy, so saveIncremental can append it as an update to those saved bytes.
		ByteArrayOutputStream unsigned = new ByteArrayOutputStream();
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage());
			document.save(unsigned);
		}
		ByteArrayOutputStream signed = new ByteArrayOutputStream();
		try (PDDocument document = Loader.loadPDF(unsigned.toByteArray())) {
			PDSignature signature = new PDSignature();
			// The ETSI.CAdES.detached subfilter marks the signature as a PAdES one.
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ETSI_CADES_DETACHED);
			signature.setName("Signer");
			signature.setReason("Approved");
			signature.setSignDate(Calendar.getInstance());
			// PDFBox passes the signed byte ranges to this callback, and the returned CMS bytes
			// are written into the signature's Contents.
			document.addSignature(signature, content -> {
				try {
					CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
					cms.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
							keys.getPrivate(), certificate));
					cms.addCertificates(new JcaCertStore(List.of(certificate)));
					// false keeps the content out of the CMS structure, which gives the detached
					// form the subfilter declares.
					return cms.generate(new CMSProcessableByteArray(content.readAllBytes()), false).getEncoded();
				} catch (Exception e) {
					// Wrapped because the callback may only throw IOException.
					throw new java.io.IOException(e);
				}
			});
			// Written as an incremental update on top of the unsigned bytes.
			document.saveIncremental(signed);
		}
		return signed.toByteArray();
	}

	@BeforeEach
	void setUp() {
		// The global registries are cleared before the container fills them again, as in
		// AugmentationProcessorTest.
		Outlet.get().clear();
		DocumentOutlet.get().clear();
		container = new ClaptzContainer();
		container.addInstrumentProvider(new InstrumentJarProvider());
		container.start();
	}

	@AfterEach
	void tearDown() {
		container.stop();
	}

	/**
	 * The validation runs; the report is behind the licence: each rendered validation report
	 * takes a unit of the licence account "account_validate", and without a licence there is none.
	 */
	@Test
	void signedPdfIsValidatedAndItsReportIsRefusedWithoutLicence() throws Exception {
		IDocument<?> document = DocumentTools.createFromLocator(new ByteArrayLocator(createSignedPdf(), "signed.pdf"),
				Args.create());
		try {
			// Created with new rather than taken from a Spring context; validateDocument and
			// renderReport work on it directly.
			ValidationProcessor processor = new ValidationProcessor();
			IArgs args = Args.create();
			// The "renderer" argument selects the ETSI XML report renderer by its factory id.
			args.put("renderer", SignatureReportRendererETSIXMLFactory.ID);
			IVSDocument result = processor.validateDocument(document, null, args);
			assertNotNull(result);
			// renderReport gets the document, the validation result and the same args; any
			// exception is accepted here.
			Exception refused = assertThrows(Exception.class, () -> processor.renderReport(document, result, args));
			// getFromChain finds a LicenseException anywhere in the cause chain, so wrapping by
			// other layers does not break the check.
			assertNotNull(ExceptionTools.getFromChain(refused, LicenseException.class), refused.toString());
		} finally {
			// Released in finally so the document is freed even when an assertion fails.
			document.release(null);
		}
	}

}
