/*
 * Runs an HTTP server on the loopback address that answers time-stamp queries with tokens signed
 * by a key generated at start. The TSA certificate for that key is issued by a self-signed CA,
 * also created at start. Both certificates go into each token, so a verifier needs no other source
 * for them.
 */
package stubs.tsa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.CollectionStore;

/**
 * Stands in for an RFC 3161 time-stamp authority over HTTP: {@code POST /} with a time-stamp query
 * ({@code application/timestamp-query}) is answered with a time-stamp response
 * ({@code application/timestamp-reply}) signed by a TSA certificate that its own CA issued; a
 * malformed query or a digest algorithm it does not accept gets a rejection.
 * <p>
 * Start: {@code java -cp "target/classes:target/lib/*" stubs.tsa.TsaStandIn [port]} (8095 by default); in
 * tests {@link #start(int)} (0 picks a free port), {@link #getUrl()} and {@link #stop()}.
 */
public class TsaStandIn {

	static public final String POLICY = "1.3.6.1.4.1.99999.3161.1"; //$NON-NLS-1$

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
		TsaStandIn standIn = start(port);
		System.out.println("TSA stand-in listening at " + standIn.getUrl());
	}

	public static TsaStandIn start(int port) throws Exception {
		TsaStandIn standIn = new TsaStandIn();
		standIn.basicStart(port);
		return standIn;
	}

	/**
	 * A certificate issued by <code>issuer</code> (self-signed when it is null) for <code>key</code>.
	 */
	static X509Certificate issue(String subject, PublicKey key, X500Name issuer, PrivateKey issuerKey,
			boolean ca, KeyPurposeId purpose) throws Exception {
		X500Name name = new X500Name(subject);
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer == null ? name : issuer,
				BigInteger.valueOf(now).shiftLeft(8).add(BigInteger.valueOf(SERIALS.incrementAndGet() & 0xff)),
				new Date(now - 3600000L), new Date(now + 365L * 86400000L), name, key);
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		if (ca) {
			builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		} else {
			builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
			builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(purpose));
		}
		X509CertificateHolder holder = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)); //$NON-NLS-1$
		return new JcaX509CertificateConverter().getCertificate(holder);
	}

	/**
	 * RSA keys of 3072 bits, as a TSA signs with today: the validators' algorithm catalogue holds
	 * 2048 bit keys suitable only until 2024, so a time-stamp signed now with one is expired.
	 */
	static KeyPair createKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA"); //$NON-NLS-1$
		generator.initialize(3072);
		return generator.generateKeyPair();
	}

	static private final AtomicLong SERIALS = new AtomicLong();

	private X509Certificate caCertificate;

	private X509Certificate tsaCertificate;

	private TimeStampResponseGenerator responseGenerator;

	private HttpServer server;

	protected void basicStart(int port) throws Exception {
		KeyPair caKeys = createKeyPair();
		caCertificate = issue("CN=Stand-in TSA CA,O=Stand-in", caKeys.getPublic(), null, caKeys.getPrivate(), true, null);
		KeyPair tsaKeys = createKeyPair();
		tsaCertificate = issue("CN=Stand-in TSA,O=Stand-in", tsaKeys.getPublic(), new X500Name("CN=Stand-in TSA CA,O=Stand-in"),
				caKeys.getPrivate(), false, KeyPurposeId.id_kp_timeStamping);
		TimeStampTokenGenerator tokenGenerator = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", tsaKeys.getPrivate(), tsaCertificate), //$NON-NLS-1$
				new JcaDigestCalculatorProviderBuilder().build().get(
						new org.bouncycastle.asn1.x509.AlgorithmIdentifier(org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha256)),
				new ASN1ObjectIdentifier(POLICY));
		tokenGenerator.addCertificates(new CollectionStore<>(List.of(new X509CertificateHolder(tsaCertificate.getEncoded()),
				new X509CertificateHolder(caCertificate.getEncoded()))));
		responseGenerator = new TimeStampResponseGenerator(tokenGenerator, TSPAlgorithms.ALLOWED);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle); //$NON-NLS-1$
		server.start();
	}

	/**
	 * The response to the DER encoded query.
	 */
	public byte[] answer(byte[] query) throws IOException {
		try {
			TimeStampRequest request;
			try {
				request = new TimeStampRequest(query);
			} catch (IOException | RuntimeException e) {
				return responseGenerator.generateRejectedResponse(new TSPException("bad request: " + e.getMessage())) //$NON-NLS-1$
						.getEncoded();
			}
			// The token time is the local clock's current time. Its serial comes from the counter
			// that also numbers certificates, so the first token after start already skips the two
			// serials used for the CA and TSA certificates.
			TimeStampResponse response = responseGenerator.generate(request,
					BigInteger.valueOf(SERIALS.incrementAndGet()), new Date());
			return response.getEncoded();
		} catch (TSPException e) {
			throw new IOException(e);
		}
	}

	public X509Certificate getCaCertificate() {
		return caCertificate;
	}

	public X509Certificate getTsaCertificate() {
		return tsaCertificate;
	}

	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			if (!"POST".equals(exchange.getRequestMethod())) { //$NON-NLS-1$
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			byte[] query;
			try (InputStream in = exchange.getRequestBody()) {
				query = in.readAllBytes();
			}
			byte[] response = answer(query);
			exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply"); //$NON-NLS-1$ //$NON-NLS-2$
			exchange.sendResponseHeaders(200, response.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(response);
			}
		}
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}
}
