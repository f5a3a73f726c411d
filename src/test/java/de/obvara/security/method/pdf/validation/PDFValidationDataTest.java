/*
 * Signs a one-page PDF through the demo device's signer, adds an OCSP response, a CRL and two
 * certificates to its document security store, and checks that they survive saving, reopening and
 * a repeated extension. A second test validates a PDF under the Common PKI context before and
 * after the certificate is revoked. Both tests share the BouncyCastle provider, one OcspStandIn
 * instance and one demo signer, all set up once in start. OcspStandIn issues certificates for the
 * signer's public key, answers OCSP queries, serves a CRL and records revocations. Each test
 * writes its files into its own temporary directory.
 */
package de.obvara.security.method.pdf.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.document.type.pdf.PDFDocumentType;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.security.app.validation.commonpki.OCSPClient;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.common.X509JDKCRL;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.security.device.demo.device.DemoDeviceProvider;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.security.method.pdf.signature.DSFactoryPAdESEnhanced;
import de.obvara.security.method.pdf.signature.PDDocumentSignerParameters;
import de.obvara.security.method.pdf.signature.PDFDocumentSecurityStore;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.ocsp.common.OCSPResponse;
import de.obvara.security.standard.validation.ExtendedValidationData;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ocsp.OcspStandIn;

/**
 * Validation data (an OCSP response from the stand-in through 008's OCSP client, the CA's CRL
 * and the chain) is added to a PDF signature's document security store by 065's extender and found
 * again in the saved document, whose signature stays valid; extending it again with the same data
 * adds no copy. Under the Common PKI context a PDF signature whose certificate the stand-in CA issued
 * is valid, and invalid once the OCSP stand-in revokes that certificate.
 */
class PDFValidationDataTest {

	/**
	 * Shared by both tests and stopped once in stop; each test issues its own certificate, so a
	 * revocation in one does not touch the other's.
	 */
	static OcspStandIn ocsp;

	/**
	 * Signer of the demo device with id "validationdata"; its certificate path supplies the public
	 * key that OcspStandIn certifies.
	 */
	static ISigner signer;

	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		// The provider is added only when absent, so the BC name is registered once even if
		// another class added it first.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		ocsp = OcspStandIn.start(0);
		DemoDeviceProvider provider = new DemoDeviceProvider();
		provider.init();
		IArgs deviceArgs = Args.create();
		deviceArgs.put("id", "validationdata");
		DemoDevice device = provider.createInstance(deviceArgs);
		// The signer application is looked up by the ISigner interface name.
		signer = device.createApplication(ISigner.class.getName(), Args.create());
	}

	@AfterAll
	static void stop() {
		ocsp.stop();
	}

	/**
	 * Asks the OCSP endpoint of OcspStandIn about one certificate, identified by a SHA-1 based
	 * CertificateID built from the CA certificate and the certificate's serial number.
	 */
	static BasicOCSPResp query(X509Certificate certificate) throws Exception {
		CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
				new X509CertificateHolder(ocsp.getCaCertificate().getEncoded()), certificate.getSerialNumber());
		OCSPResp response = new OCSPClient().sendRequest(new OCSPReqBuilder().addRequest(id).build(), ocsp.getUrl());
		// Checked before the cast, because only a successful response carries a response object to
		// cast to BasicOCSPResp.
		assertEquals(OCSPResp.SUCCESSFUL, response.getStatus());
		return (BasicOCSPResp) response.getResponseObject();
	}

	/**
	 * Validates every signature of the document with default ValidationParameters and a null
	 * second argument, and returns the container state whose entry states the tests read.
	 */
	static IVSSignatureContainer validate(PDDocument document) {
		PDFSignatureContainer container = PDFSignatureContainer.createSignatureContainer(document);
		return container.getAdapter(ISignatureContainerValidatorFactory.class).createValidator(container)
				.validate(container, null, new ValidationParameters());
	}

	/**
	 * Writes a fresh one-page PDF with Apache PDFBox to in.pdf in the test's directory; the fully
	 * qualified names keep PDFBox's PDDocument apart from the imported one.
	 */
	File unsignedPdf() throws Exception {
		File in = dir.resolve("in.pdf").toFile();
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			Files.write(in.toPath(), out.toByteArray());
		}
		return in;
	}

	@Test
	void validationDataIsStoredAndFoundAgain() throws Exception {
		File in = unsignedPdf();
		File signed = dir.resolve("signed.pdf").toFile();
		PDDocument document = new PDFDocumentType().createFromLocator(new FileLocator(in), Args.create())
				.getImpl();
		IArgs args = Args.create();
		args.put(ISignatureContainerBuilder.ARG_SIGNER, signer);
		// sign returns a result that get awaits for at most 30 seconds, rethrowing any failure, so
		// signed.pdf is complete after this line.
		DSFactoryPAdESEnhanced.get().createInstance(args).sign(document, new FileLocator(signed),
				new PDDocumentSignerParameters()).get(30, TimeUnit.SECONDS);

		// the stand-in CA certifies the signer's key; its responder answers good, and revoked later
		X509Certificate certificate = ocsp.issue("CN=Validation Data Signer,O=Test", signer.getCertificatePath()[0].getPublicKey());
		// The issued certificate names the signer's own public key, so the OCSP answer and the CRL
		// concern the key that made the signature; this first answer must be GOOD.
		BasicOCSPResp good = query(certificate);
		assertEquals(CertificateStatus.GOOD, good.getResponses()[0].getCertStatus());

		PDDocument signedDocument = PDDocument.createFromLocator(new FileLocator(signed));
		// Validating the saved file yields the entry state the extender attaches the data to;
		// index 0 is the only signature.
		IVSSignatureContainerEntry entryState = (IVSSignatureContainerEntry) validate(signedDocument)
				.getSignatureEntryStates().get(0);
		// One CRL, the GOOD response and two certificates, the issued one and the CA's, which give
		// the counts 1, 1 and 2 checked after reopening.
		ExtendedValidationData data = new ExtendedValidationData(List.of(new X509JDKCRL(ocsp.getCrl())),
				List.of(new OCSPResponse(good)),
				List.of(X509CertificateFactory.get().createPublicKeyCertificate(new ByteArrayInputStream(certificate.getEncoded())),
						X509CertificateFactory.get()
								.createPublicKeyCertificate(new ByteArrayInputStream(ocsp.getCaCertificate().getEncoded()))));
		PDFValidationDataExtender extender = new PDFValidationDataExtender();
		// The collector is a factory whose product returns this fixed data, so the extender stores
		// exactly these items.
		extender.setValidationDataCollector(() -> () -> data);
		extender.extend(entryState);
		// save writes the extended document back to signed.pdf, which the next line reads from
		// disk again.
		signedDocument.save();

		PDDocument reopened = PDDocument.createFromLocator(new FileLocator(signed));
		PDFDocumentSecurityStore store = PDFDocumentSecurityStore.get(reopened);
		assertEquals(1, store.getOCSPResponses().count());
		assertEquals(1, store.getCRLs().count());
		assertEquals(2, store.getCertificates().count());
		// Adding validation data after signing must leave the signature valid.
		assertTrue(validate(reopened).isValid());

		// the same data again: the store already holds each item and adds no copy
		extender.extend((IVSSignatureContainerEntry) validate(reopened).getSignatureEntryStates().get(0));
		// An unchanged flag together with unchanged counts shows that no item was stored a second
		// time.
		assertFalse(store.isChanged());
		assertEquals(1, store.getOCSPResponses().count());
		assertEquals(1, store.getCRLs().count());
		assertEquals(2, store.getCertificates().count());

		// Here revocation is checked against OcspStandIn alone: its OCSP answer turns to
		// RevokedStatus and its CRL lists the certificate, while the PDF is not validated again.
		ocsp.revoke(certificate.getSerialNumber());
		assertTrue(query(certificate).getResponses()[0].getCertStatus() instanceof RevokedStatus);
		assertFalse(ocsp.getCrl().getRevokedCertificates().isEmpty());
	}

	/** The signature's state under the Common PKI context, the stand-in's CA trusted. */
	static IVSSignatureEntry validateCommonPKI(File file, IX509PublicKeyCertificate ca) throws Exception {
		// The Common PKI context is made current before the container is built, and the finally
		// block clears it even if validation throws, so later validations do not run under it.
		IValidationContext context = new CommonPKIValidationContextFactory().createValidationContext(Args.create());
		ValidationContext.setCurrent(context);
		try {
			PDFSignatureContainer container = PDFSignatureContainer
					.createSignatureContainer(PDDocument.createFromLocator(new FileLocator(file)));
			ValidationParameters parameters = new ValidationParameters();
			// The CA certificate is passed both as an additional and as a trusted certificate,
			// since the PDF's certificate path holds only the issued certificate.
			parameters.setAdditionalCerts(List.of(ca));
			parameters.setTrustedCerts(List.of(ca));
			return container.getAdapter(ISignatureContainerValidatorFactory.class)
					.createValidator(container).validate(container, null, parameters).getSignatureEntryStates().get(0);
		} finally {
			ValidationContext.setCurrent(null);
		}
	}

	@Test
	void signatureStateUnderCommonPKIFollowsTheOCSPAnswer() throws Exception {
		// the demo device signs; the stand-in CA certifies its key, and the PDF carries that certificate
		X509Certificate issued = ocsp.issue("CN=Validation Data Common PKI,O=Test", signer.getCertificatePath()[0].getPublicKey());
		// A one-element path holding the certificate OcspStandIn issued for the demo signer's key.
		IX509PublicKeyCertificate[] path = { X509CertificateFactory.get()
				.createPublicKeyCertificate(new ByteArrayInputStream(issued.getEncoded())) };
		// A proxy over the demo signer: getCertificatePath returns the issued certificate, and
		// every other call, signing included, goes to the demo signer, so the signature is made
		// with the key that certificate names.
		ISigner caSigned = (ISigner) Proxy.newProxyInstance(ISigner.class.getClassLoader(), new Class<?>[] { ISigner.class },
				(proxy, method, args) -> "getCertificatePath".equals(method.getName()) ? path : method.invoke(signer, args));
		File signed = dir.resolve("signed-ca.pdf").toFile();
		IArgs args = Args.create();
		args.put(ISignatureContainerBuilder.ARG_SIGNER, caSigned);
		DSFactoryPAdESEnhanced.get().createInstance(args).sign(
				new PDFDocumentType().createFromLocator(new FileLocator(unsignedPdf()), Args.create()).getImpl(),
				new FileLocator(signed), new PDDocumentSignerParameters()).get(30, TimeUnit.SECONDS);
		// The CA certificate becomes the trust anchor handed to validateCommonPKI.
		IX509PublicKeyCertificate ca = X509CertificateFactory.get()
				.createPublicKeyCertificate(new ByteArrayInputStream(ocsp.getCaCertificate().getEncoded()));

		IVSSignatureEntry state = validateCommonPKI(signed, ca);
		// The state's text is the failure message, so a failing run shows why validation failed.
		assertTrue(state.isValid(), String.valueOf(state));
		assertTrue(state.getCertificateState().getOCSPState().isValid());

		// The signed file is not touched between the two validations, so the changed outcome comes
		// from the revocation alone.
		ocsp.revoke(issued.getSerialNumber());
		IVSSignatureEntry revoked = validateCommonPKI(signed, ca);
		assertTrue(revoked.getCertificateState().getOCSPState().isInvalid(), String.valueOf(revoked));
		// An invalid OCSP state makes the whole signature invalid, not merely undetermined.
		assertTrue(revoked.isInvalid());
	}
}
