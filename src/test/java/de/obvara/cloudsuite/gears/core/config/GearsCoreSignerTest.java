package de.obvara.cloudsuite.gears.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.processor.signature.CommonDocumentSigner;
import de.obvara.security.processor.signature.DocumentSignerFactory;
import de.obvara.security.processor.signature.IDocumentSigner;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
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
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gears core server, started as its Main does (less the licence listener), runs its signer
 * flow (067's MultiSigner) over two PDFs with the demo device. The demo signer is created and
 * authenticated; the PDF document signer then asks for a professional licence, which no machine
 * here holds, so the flow ends in the licence refusal. Behind that check, the document signer the
 * flow creates for each PDF (its DocumentSignerFactory, dispatching to the registered PDF signer)
 * signs it with the demo digest signer, SHA-256 as no hash algorithm is named, and each signature
 * verifies over its byte range.
 */
class GearsCoreSignerTest {

	@TempDir
	static Path dir;

	@Test
	void signerFlowWithTheDemoDeviceEndsInTheLicenceCheckAndSignsBehindIt() throws Exception {
		try (GearsCoreServer server = new GearsCoreServer(dir)) {
			Map<String, Object> device = Map.of("factory", "de.obvara.security.device.demo.device.DemoDeviceProvider",
					"args", Map.of("id", "gears"));
			Map<String, Object> digestSigner = Map.of("factory",
					"de.obvara.security.device.demo.processor.DemoDigestSignerFactory", "args", Map.of("device", device));
			List<Map<String, Object>> documents = List.of(Map.of("name", "a.pdf", "content", GearsCoreServer.pdf("A")),
					Map.of("name", "b.pdf", "content", GearsCoreServer.pdf("B")));
			JsonNode snapshot = server.post("/v1/flow/signer/create", Map.of("documents", documents, "args",
					Map.of("documentSigner", Map.of("args", Map.of("digestSigner", digestSigner))))).get("snapshot");
			assertEquals("LicenseException", snapshot.at("/replyStage/error/code").asText(), snapshot.toString());
			// the refusal reads as the PDF signer's text, not its message key
			assertEquals("The document cannot be signed, as no valid licence allows signing.",
					snapshot.at("/replyStage/error/message").asText(), snapshot.toString());

			snapshot = server.post("/v1/flow/signer/create",
					Map.of("documents", documents, "args", Map.of("documentSigner", Map.of()))).get("snapshot");
			assertEquals("'documentSigner.args.digestSigner' required",
					snapshot.at("/replyStage/error/message").asText(), snapshot.toString());

			// behind the licence check: prepare (the digest signer), choose the digester (no
			// "digester" arg, the demo device names no preference) and sign, as the document
			// signer's conversation does around its check
			Method prepare = CommonDocumentSigner.class.getDeclaredMethod("basicPrepare");
			Method digester = CommonDocumentSigner.class.getDeclaredMethod("createDigester");
			Method sign = CommonDocumentSigner.class.getDeclaredMethod("basicSign", IDigester.class);
			prepare.setAccessible(true);
			digester.setAccessible(true);
			sign.setAccessible(true);
			for (Map<String, Object> entry : documents) {
				File in = dir.resolve((String) entry.get("name")).toFile();
				Files.write(in.toPath(), Base64.getDecoder().decode((String) entry.get("content")));
				File out = dir.resolve("signed-" + in.getName()).toFile();
				Object signer = InstanceSpec.createFromFactory(IDocumentSigner.class, DocumentSignerFactory.ID,
						Args.createNamed("document", DocumentTools.createFromLocator(new FileLocator(in), Args.create()),
								"digestSigner", ArgTools.toArgs(digestSigner), "locator", new FileLocator(out)))
						.createInstance();
				((IConversation<?>) prepare.invoke(signer)).get(30, TimeUnit.SECONDS);
				((IConversation<?>) sign.invoke(signer, digester.invoke(signer))).get(30, TimeUnit.SECONDS);
				assertEquals(NISTObjectIdentifiers.id_sha256.getId(),
						assertSignatureVerifies(Files.readAllBytes(out.toPath())).getDigestAlgOID());
			}
		}
	}

	/**
	 * The CMS signature over the byte range (the whole file but the signature) verifies with the
	 * certificate it carries; gives its signer info.
	 */
	static SignerInformation assertSignatureVerifies(byte[] bytes) throws Exception {
		try (PDDocument document = Loader.loadPDF(bytes)) {
			PDSignature signature = document.getSignatureDictionaries().get(0);
			int[] range = signature.getByteRange();
			assertEquals(0, range[0]);
			assertEquals(bytes.length, range[2] + range[3]);
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(bytes)),
					CMSSignatureContainer.trimToFirstObject(signature.getContents(bytes)));
			SignerInformation info = cms.getSignerInfos().getSigners().iterator().next();
			X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(info.getSID())
					.iterator().next();
			assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)));
			return info;
		}
	}

}
