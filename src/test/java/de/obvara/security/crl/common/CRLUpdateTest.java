/*
 * Builds a signed CRL with one revoked serial, serves its DER bytes from an embedded HTTP server
 * on a free port, and lets a new CRL folder update itself from that URL, save, and be read back
 * through the same FileLocator. The reloaded CRL must give back the same URL, the identical
 * encoding, the issuer and the single entry. A second folder pointed at a URL nothing serves
 * checks that update reports failure in its result.
 */
package de.obvara.security.crl.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.remote.RemoteAccessInfoHTTP;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A CRL folder is updated from its distribution point, saved with its crl.xml and read back.
 */
class CRLUpdateTest {

	@Test
	void updateSaveAndReload(@TempDir Path dir) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit key keeps key generation fast; the key pair exists only to sign this one CRL.
		generator.initialize(1024);
		KeyPair keyPair = generator.generateKeyPair();
		X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name("CN=Test CA"), new Date());
		// Serial 7 is the only entry, which is why the reloaded CRL must list exactly one revoked
		// certificate.
		builder.addCRLEntry(BigInteger.valueOf(7), new Date(), CRLReason.keyCompromise);
		byte[] encoded = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()))
				.getEncoded();

		// Port 0 lets the system pick a free port; the real port is read back from getAddress when
		// the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/ca.crl", exchange -> {
			// The exact length is sent so the client reads the whole DER encoding that is compared
			// byte for byte after the reload.
			exchange.sendResponseHeaders(200, encoded.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(encoded);
			}
		});
		server.start();
		// The new CRL and the reloaded one share this locator, so the reload reads the folder
		// under testca that save wrote.
		FileLocator locator = new FileLocator(new File(dir.toFile(), "testca"));
		try {
			CRL crl = CRL.createNew(locator);
			String url = "http://localhost:" + server.getAddress().getPort() + "/ca.crl";
			crl.setAccessInfos(Arrays.<IRemoteAccessInfo> asList(new RemoteAccessInfoHTTP(url)));
			// The download has to succeed here, before save, so that there is a CRL to write and
			// compare.
			assertTrue(crl.update().isSuccessful());
			crl.save();

			CRL loaded = CRL.createFromLocator(locator);
			assertEquals(url, ((RemoteAccessInfoHTTP) loaded.getAccessInfos().get(0)).getUrl());
			assertArrayEquals(encoded, loaded.getX509CRL().getEncoded());
			assertArrayEquals(new X500Principal[] { new X500Principal("CN=Test CA") }, loaded.getIssuers());
			assertEquals(1, loaded.getX509CRL().getRevokedCertificates().size());
		} finally {
			// stop(0) does not wait for open exchanges, and the finally block frees the port even
			// when an assertion fails.
			server.stop(0);
		}

		// no reachable distribution point: the update fails and says why
		CRL offline = CRL.createNew(new FileLocator(new File(dir.toFile(), "offline")));
		// Nothing is expected to answer on port 1 of localhost, so update must return an
		// unsuccessful result.
		offline.setAccessInfos(Arrays.<IRemoteAccessInfo> asList(new RemoteAccessInfoHTTP("http://localhost:1/none.crl")));
		assertFalse(offline.update().isSuccessful());
	}
}
