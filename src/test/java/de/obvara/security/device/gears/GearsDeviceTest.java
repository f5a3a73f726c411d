package de.obvara.security.device.gears;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.cloudsuite.gears.core.config.GearsCoreServer;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.gears.device.GearsDevice;
import de.obvara.security.device.gears.device.GearsDeviceProvider;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.EmbeddedRequestContext;
import de.obvara.tools.jaxrs.IRequestContext;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gears device of the provider the gears core registers ("gears", its GearsDeviceConfiguration
 * bean), against that core started in process (less the licence listener). Its signer posts the
 * DigestInfo of a hash as document "digest-0" to the core's signer flow, which signs it with the
 * demo digest signer; asked for CAdES, the core answers a detached CMS signature over the hash that
 * verifies with the demo certificate it carries.
 */
class GearsDeviceTest {

	@TempDir
	static Path dir;

	@Test
	void signerSignsTheHashThroughTheCoresSignerFlow() throws Exception {
		// the device runs outside a request of its own web application: its redirect back goes to
		// the embedded context
		ServiceLocator.get().put(IRequestContext.class, new EmbeddedRequestContext());
		try (GearsCoreServer server = new GearsCoreServer(dir)) {
			GearsDeviceProvider provider = (GearsDeviceProvider) DeviceTools.toDeviceProvider("gears");
			GearsDevice device = provider.createInstance(Args.createNamed("id", "core", "baseUrl", server.url));
			IArgs digestSigner = Args.createNamed("factory", "de.obvara.security.device.demo.processor.DemoDigestSignerFactory",
					"args", Args.createNamed("device", Args.createNamed("factory",
							"de.obvara.security.device.demo.device.DemoDeviceProvider", "args", Args.createNamed("id", "gears"))));
			ISigner signer = (ISigner) device.createApplication(ISigner.class.getName(), Args.createNamed("remote",
					Args.createNamed("args", Args.createNamed("documentSigner", Args.createNamed("args",
							Args.createNamed("digestSigner", digestSigner))))));
			byte[] hash = MessageDigest.getInstance("SHA-256").digest("gears content".getBytes(StandardCharsets.UTF_8));

			signer.setSignatureFormat(SignatureFormat.CAdES);
			byte[] cades = signer.sign(ToBeSignedData.create(DigestTools.createDigest("SHA-256", hash)))
					.get(30, TimeUnit.SECONDS).getEncodedSignature();
			CMSSignedData cms = new CMSSignedData(Map.of(NISTObjectIdentifiers.id_sha256.getId(), hash), cades);
			SignerInformation info = cms.getSignerInfos().getSigners().iterator().next();
			X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(info.getSID())
					.iterator().next();
			assertTrue(holder.getSubject().toString().contains("gears"), holder.getSubject().toString());
			assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)));
		} finally {
			ServiceLocator.get().remove(IRequestContext.class);
		}
	}
}
