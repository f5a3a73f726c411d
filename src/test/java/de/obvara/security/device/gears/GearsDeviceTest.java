package de.obvara.security.device.gears;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.cloudsuite.gears.core.config.GearsCoreServer;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.app.signature.ISignatureDataList;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.gears.app.signature.GearsSigner;
import de.obvara.security.device.gears.device.GearsDevice;
import de.obvara.security.device.gears.device.GearsDeviceProvider;
import de.obvara.security.document.type.digestinfo.signature.DigestInfoDocumentSignerFactory;
import de.obvara.security.processor.signature.CommonDocumentSigner;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.EmbeddedRequestContext;
import de.obvara.tools.jaxrs.IRequestContext;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gears device of the provider the gears core registers ("gears", its GearsDeviceConfiguration
 * bean), against that core started in process (less the licence listener). Its signer posts the
 * DigestInfo of a hash as document "digest-0" to the core's signer flow, whose DigestInfo document
 * signer refuses without a licence, as every document signer does. Behind that check the same
 * signer, asked for CAdES, signs the hash with the demo digest signer as a detached CMS signature
 * that verifies with the demo certificate it carries. The signer hands on the certificates of the
 * validation data the core returns with a signature.
 */
@SuppressWarnings("unchecked")
class GearsDeviceTest {

	@TempDir
	static Path dir;

	@Test
	void signerReachesTheCoresDigestInfoSignerWhichSignsBehindTheLicence() throws Exception {
		// the device runs outside a request of its own web application: its redirect back goes to
		// the embedded context
		ServiceLocator.get().put(IRequestContext.class, new EmbeddedRequestContext());
		byte[] hash = MessageDigest.getInstance("SHA-256").digest("gears content".getBytes(StandardCharsets.UTF_8));
		IArgs digestSigner = Args.createNamed("factory", "de.obvara.security.device.demo.processor.DemoDigestSignerFactory",
				"args", Args.createNamed("device", Args.createNamed("factory",
						"de.obvara.security.device.demo.device.DemoDeviceProvider", "args", Args.createNamed("id", "gears"))));
		ISigner signer;
		try (GearsCoreServer server = new GearsCoreServer(dir)) {
			GearsDeviceProvider provider = (GearsDeviceProvider) DeviceTools.toDeviceProvider("gears");
			GearsDevice device = provider.createInstance(Args.createNamed("id", "core", "baseUrl", server.url));
			signer = (ISigner) device.createApplication(ISigner.class.getName(), Args.createNamed("remote",
					Args.createNamed("args", Args.createNamed("documentSigner", Args.createNamed("args",
							Args.createNamed("digestSigner", digestSigner))))));
			signer.setSignatureFormat(SignatureFormat.CAdES);
			ExecutionException refused = assertThrows(ExecutionException.class, () -> signer
					.sign(ToBeSignedData.create(DigestTools.createDigest("SHA-256", hash))).get(30, TimeUnit.SECONDS));
			assertTrue(String.valueOf(refused.getCause()).contains("LicenseException"), String.valueOf(refused));
		} finally {
			ServiceLocator.get().remove(IRequestContext.class);
		}

		// behind the licence check: the core's signer of the document the device sent
		File digestInfo = dir.resolve("digest-0.digestinfo").toFile();
		Files.write(digestInfo.toPath(), new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256,
				DERNull.INSTANCE), hash).getEncoded());
		IDocument<?> document = DocumentTools.createFromLocator(new FileLocator(digestInfo), Args.create());
		Object documentSigner = new DigestInfoDocumentSignerFactory().createInstance(Args.createNamed("document",
				document, "digestSigner", digestSigner, "format", "CAdES-B"));
		Method basicSign = CommonDocumentSigner.class.getDeclaredMethod("basicSign", IDigester.class);
		basicSign.setAccessible(true);
		byte[] cades = ((IConversation<ISignatureContainer>) basicSign.invoke(documentSigner, (IDigester) null))
				.get(30, TimeUnit.SECONDS).getLocator().getInputStream().readAllBytes();
		CMSSignedData cms = new CMSSignedData(Map.of(NISTObjectIdentifiers.id_sha256.getId(), hash), cades);
		SignerInformation info = cms.getSignerInfos().getSigners().iterator().next();
		X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(info.getSID())
				.iterator().next();
		assertTrue(holder.getSubject().toString().contains("gears"), holder.getSubject().toString());
		assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)));

		// the signer's result as the core's JSON answer gives it: the validation data of a
		// signature is a map, whose certificates the signer hands on
		Map<String, Object> validationData = Map.of("certificates",
				List.of(Base64.getEncoder().encodeToString(holder.getEncoded())));
		String json = new ObjectMapper().writeValueAsString(Map.of("signatures", List.of(Map.of("name", "digest-0",
				"content", Base64.getEncoder().encodeToString(cades), "properties",
				Map.of("validationData", validationData)))));
		Method toSignatures = GearsSigner.class.getDeclaredMethod("gearsToSignatureDataList", ResultSigner.class);
		toSignatures.setAccessible(true);
		ISignatureDataList signatures = (ISignatureDataList) toSignatures.invoke(signer,
				new ObjectMapper().readValue(json, ResultSigner.class));
		assertEquals(1, ((IExtendedValidationData) signatures.getSignatures().get(0)).getCertificates().count());
	}
}
