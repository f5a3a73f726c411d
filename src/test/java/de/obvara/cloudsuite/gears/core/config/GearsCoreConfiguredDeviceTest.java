/*
 * Starts the gears core server with one demo device defined by a command-line style property and
 * runs the signer flow with a demo digest signer that names that device. The flow must end in a
 * LicenseException reply. The same document signer is then built directly from its factory over a
 * file copy of the PDF. Its prepare and sign steps are invoked by reflection, in that order, and
 * each is waited on for at most 30 seconds. The CMS signature in the written PDF is verified
 * against the first certificate of the configured device's signer, so it shows that this device's
 * key made it.
 */
package de.obvara.cloudsuite.gears.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.demo.device.DemoDeviceProvider;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.processor.signature.CommonDocumentSigner;
import de.obvara.security.processor.signature.DocumentSignerFactory;
import de.obvara.security.processor.signature.IDocumentSigner;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.infoset.ElementConfigurationProvider;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A demo device listed in the gears core's configuration (deviceProviders.demo.devices) is created
 * when the demo provider starts: the signer flow naming it by its id finds it and ends in the
 * licence refusal; behind that check the document signer signs the PDF with that device's key.
 */
class GearsCoreConfiguredDeviceTest {

	/**
	 * Static, so one temporary directory holds the server's files and this test's input and output
	 * PDFs.
	 */
	@TempDir
	static Path dir;

	@Test
	void signerFlowFindsTheConfiguredDemoDeviceAndItSignsBehindTheLicenceCheck() throws Exception {
		// The property makes the demo provider create device "configured1" when the server starts.
		try (GearsCoreServer server = new GearsCoreServer(dir, "--deviceProviders.demo.devices.configured1.id=configured1")) {
			// The same map goes out as JSON in the flow request and is turned into Args for the
			// direct signer, so both paths name the same device.
			Map<String, Object> digestSigner = Map.of("factory",
					"de.obvara.security.device.demo.processor.DemoDigestSignerFactory", "args", Map.of("device", "configured1"));
			String pdf = GearsCoreServer.pdf("A");
			List<Map<String, Object>> documents = List.of(Map.of("name", "a.pdf", "content", pdf));
			JsonNode snapshot = server.post("/v1/flow/signer/create", Map.of("documents", documents, "args",
					Map.of("documentSigner", Map.of("args", Map.of("digestSigner", digestSigner))))).get("snapshot");
			assertEquals("LicenseException", snapshot.at("/replyStage/error/code").asText(), snapshot.toString());

			// behind the licence check, as the document signer's conversation runs around it
			File in = dir.resolve("a.pdf").toFile();
			// The flow received the PDF as Base64; the direct signer reads it from this file
			// instead.
			Files.write(in.toPath(), Base64.getDecoder().decode(pdf));
			File out = dir.resolve("signed-a.pdf").toFile();
			// The document, the digest signer arguments and the output locator are passed as named
			// arguments to the factory registered under DocumentSignerFactory.ID.
			Object signer = InstanceSpec.createFromFactory(IDocumentSigner.class, DocumentSignerFactory.ID,
					Args.createNamed("document", DocumentTools.createFromLocator(new FileLocator(in), Args.create()),
							"digestSigner", ArgTools.toArgs(digestSigner), "locator", new FileLocator(out)))
					.createInstance();
			// Both steps are looked up among the declared methods and made accessible, so they can
			// be invoked whatever their visibility.
			Method prepare = CommonDocumentSigner.class.getDeclaredMethod("basicPrepare");
			Method sign = CommonDocumentSigner.class.getDeclaredMethod("basicSign", IDigester.class);
			prepare.setAccessible(true);
			sign.setAccessible(true);
			((IConversation<?>) prepare.invoke(signer)).get(30, TimeUnit.SECONDS);
			((IConversation<?>) sign.invoke(signer, DigestTools.createDigester("SHA-256"))).get(30, TimeUnit.SECONDS);

			byte[] bytes = Files.readAllBytes(out.toPath());
			try (PDDocument document = Loader.loadPDF(bytes)) {
				// The document carries one signature, the one just written, so index 0 is it.
				PDSignature signature = document.getSignatureDictionaries().get(0);
				// The signed content is the bytes covered by the signature's byte range; the
				// Contents value is trimmed to its first encoded object because the field is
				// padded beyond the CMS data.
				CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(bytes)),
						CMSSignatureContainer.trimToFirstObject(signature.getContents(bytes)));
				SignerInformation info = cms.getSignerInfos().getSigners().iterator().next();
				// Looks the device up in the running demo provider, where the property created it.
				IDevice device = DeviceTools.lookupDevice(DeviceTools.lookupDeviceProvider(DemoDeviceProvider.class),
						"configured1");
				ISigner configured = (ISigner) device.createApplication(ISigner.class.getName(), Args.create());
				// Element 0 of the certificate path is taken as the signer's own certificate,
				// whose key must verify the signer info.
				X509CertificateHolder holder = new X509CertificateHolder(configured.getCertificatePath()[0].getEncoded());
				assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)));
			}
		} finally {
			// the process-wide configuration would list the device for later providers
			ElementConfigurationProvider.get().setRootElement(null);
		}
	}

}
