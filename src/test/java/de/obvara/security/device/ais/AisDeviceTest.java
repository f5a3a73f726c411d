/*
 * Starts an AisStandIn server and creates two AIS devices through one provider, one at its address
 * and one at a port known to be closed. A static signature from the first device must carry the
 * server's static certificate in its CMS and verify with it over the original content. The
 * provider's health indicator is then polled until the device on the closed port is reported
 * unavailable with a connection reason, while the other device stays available.
 */
package de.obvara.security.device.ais;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.device.ais.device.AisDevice;
import de.obvara.security.device.ais.device.AisDeviceProvider;
import de.obvara.security.manage.device.DeviceHealthContributor;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;

import stubs.ais.AisStandIn;

/**
 * The AIS device as its provider creates it, against the AIS stand-in: a static signature verifies
 * with the stand-in's certificate it carries; device health (016) reports the device whose server is
 * down.
 */
class AisDeviceTest {

	/**
	 * Builds the nested args the provider reads: service holds the address and SSL context, and
	 * healthMonitor is a copy of it with interval 1, so the monitor probes the same endpoint as
	 * the device.
	 */
	static AisDevice createDevice(AisDeviceProvider provider, String id, String address, SSLContext sslContext)
			throws Exception {
		IArgs service = Args.create();
		service.put("serviceAddress", address);
		service.put("sslContext", sslContext);
		IArgs monitor = service.copy();
		monitor.put("interval", 1);
		IArgs args = Args.create();
		args.put("id", id);
		args.put("customerName", "test");
		args.put("service", service);
		args.put("healthMonitor", monitor);
		return provider.createInstance(args);
	}

	@Test
	void staticSignatureVerifiesAndHealthReportsTheServerDown() throws Exception {
		// Port 0 lets the server choose a free port, which getServiceAddress gives back.
		AisStandIn standIn = AisStandIn.start(0, true);
		try {
			AisDeviceProvider provider = new AisDeviceProvider();
			provider.init();
			SSLContext sslContext = standIn.createClientSslContext();
			AisDevice device = createDevice(provider, "up", standIn.getServiceAddress(), sslContext);
			int closedPort;
			// The socket is opened only to learn a free port and is closed at once, so nothing
			// listens there when the down device connects.
			try (ServerSocket socket = new ServerSocket(0)) {
				closedPort = socket.getLocalPort();
			}
			// The returned device is not kept; it is found later only by its id in the provider's
			// health details.
			createDevice(provider, "down", "https://localhost:" + closedPort + "/AIS-Server/ws", sslContext);

			IArgs signerArgs = Args.create();
			// Static mode is the case whose certificate can be compared with getStaticCertificate
			// below.
			signerArgs.put("mode", "static");
			signerArgs.put("keyEntity", "static");
			ISigner signer = device.createApplication(ISigner.class.getName(), signerArgs);
			byte[] content = "ais content".getBytes(StandardCharsets.UTF_8);
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(content);
			ISignatureData signature = signer.sign(ToBeSignedData.create(DigestTools.createDigest("SHA-256", hash)))
					.get(30, TimeUnit.SECONDS);
			// The signature is detached, so the content is supplied again and verify recomputes
			// the digest over it.
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(content), signature.getEncodedSignature());
			SignerInformation signerInfo = cms.getSignerInfos().getSigners().iterator().next();
			// the AIS signer knows its certificate only from the signature it received
			X509CertificateHolder certificate = (X509CertificateHolder) cms.getCertificates()
					.getMatches(signerInfo.getSID()).iterator().next();
			assertEquals(new X509CertificateHolder(standIn.getKeys().getStaticCertificate().getEncoded()), certificate);
			assertTrue(signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));

			HealthIndicator indicator = (HealthIndicator) new DeviceHealthContributor().getContributor(provider.getId());
			Map<String, Health> devices = null;
			// Health is polled up to 50 times at 100 ms, about five seconds, because the down
			// state appears only once the monitor has probed.
			for (int i = 0; i < 50; i++) {
				devices = (Map<String, Health>) indicator.health().getDetails().get("devices");
				if ("unavailable".equals(devices.get("down").getDetails().get("state"))) {
					break;
				}
				Thread.sleep(100);
			}
			assertEquals("unavailable", devices.get("down").getDetails().get("state"), devices.toString());
			assertTrue(String.valueOf(devices.get("down").getDetails().get("stateReason")).contains("Cannot connect"));
			// The device at the live address must still report available, so one device failing
			// does not mark the other.
			assertEquals("available", devices.get("up").getDetails().get("state"), devices.toString());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			standIn.stop();
		}
	}

}
