/*
 * Acts as a small certificate authority with its own OCSP responder on a loopback HTTP server, all
 * held in memory. basicStart must run first: it creates the CA and responder keys and
 * certificates, then starts the server. issue records each end-entity serial in the shared issued
 * map as not revoked, and revoke replaces that marker with the current date. answer builds a
 * signed OCSP response from that map, getCrl lists the revoked entries, and handle sends POST
 * bodies to answer and GET /crl to getCrl. Certificates issued after the server starts carry its
 * OCSP and CRL URLs.
 */
package stubs.ocsp;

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
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Stands in for a CA with its OCSP responder (RFC 6960 over HTTP): {@link #issue(String, PublicKey)}
 * issues end-entity certificates that name this responder (authority information access) and the
 * CRL (distribution point); {@code POST /} with an OCSP request ({@code application/ocsp-request})
 * is answered, signed by a responder certificate of the CA, with good for a certificate it issued,
 * revoked after {@link #revoke(BigInteger)} and unknown for any other; {@code GET /crl} serves the
 * CA's current CRL.
 * <p>
 * Start: {@code java -cp "target/classes:target/lib/*" stubs.ocsp.OcspStandIn [port]} (8096 by default); in
 * tests {@link #start(int)} (0 picks a free port), {@link #getUrl()} and {@link #stop()}.
 */
public class OcspStandIn {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8096;
		OcspStandIn standIn = start(port);
		System.out.println("OCSP stand-in listening at " + standIn.getUrl());
	}

	public static OcspStandIn start(int port) throws Exception {
		OcspStandIn standIn = new OcspStandIn();
		standIn.basicStart(port);
		return standIn;
	}

	static private final X500Name CA_NAME = new X500Name("CN=Stand-in OCSP CA,O=Stand-in"); //$NON-NLS-1$

	private final AtomicLong serials = new AtomicLong(System.currentTimeMillis() << 8);

	/** Issued serial numbers with their revocation date ({@link #NOT_REVOKED} while not revoked). */
	private final Map<BigInteger, Date> issued = new ConcurrentHashMap<>();

	private KeyPair caKeys;

	private X509Certificate caCertificate;

	private KeyPair responderKeys;

	private X509Certificate responderCertificate;

	private HttpServer server;

	/**
	 * The response to the DER encoded request.
	 */
	public byte[] answer(byte[] request) throws IOException {
		try {
			OCSPReq req;
			try {
				req = new OCSPReq(request);
			} catch (IOException | RuntimeException e) {
				return new OCSPRespBuilder().build(OCSPRespBuilder.MALFORMED_REQUEST, null).getEncoded();
			}
			X509CertificateHolder responder = new X509CertificateHolder(responderCertificate.getEncoded());
			BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(responder.getSubject()));
			Date now = new Date();
			for (Req one : req.getRequestList()) {
				CertificateID id = one.getCertID();
				boolean ours = id.matchesIssuer(new X509CertificateHolder(caCertificate.getEncoded()),
						new JcaDigestCalculatorProviderBuilder().build());
				CertificateStatus status;
				if (!ours || !issued.containsKey(id.getSerialNumber())) {
					status = new UnknownStatus();
				} else {
					Date revoked = issued.get(id.getSerialNumber());
					status = revoked == NOT_REVOKED ? CertificateStatus.GOOD
							: new RevokedStatus(revoked, CRLReason.keyCompromise);
				}
				builder.addResponse(id, status, now, new Date(now.getTime() + 3600000L), null);
			}
			Extension nonce = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
			if (nonce != null) {
				builder.setResponseExtensions(new org.bouncycastle.asn1.x509.Extensions(nonce));
			}
			ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(responderKeys.getPrivate()); //$NON-NLS-1$
			OCSPResp response = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
					builder.build(signer, new X509CertificateHolder[] { responder }, now));
			return response.getEncoded();
		} catch (OCSPException | org.bouncycastle.operator.OperatorCreationException
				| java.security.cert.CertificateEncodingException e) {
			throw new IOException(e);
		}
	}

	protected void basicStart(int port) throws Exception {
		caKeys = createKeyPair();
		caCertificate = build(CA_NAME, caKeys.getPublic(), true, null);
		responderKeys = createKeyPair();
		responderCertificate = build(new X500Name("CN=Stand-in OCSP Responder,O=Stand-in"), responderKeys.getPublic(), //$NON-NLS-1$
				false, KeyPurposeId.id_kp_OCSPSigning);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle); //$NON-NLS-1$
		server.start();
	}

	protected X509Certificate build(X500Name subject, PublicKey key, boolean ca, KeyPurposeId purpose) throws Exception {
		long now = System.currentTimeMillis();
		BigInteger serial = BigInteger.valueOf(serials.incrementAndGet());
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(CA_NAME, serial, new Date(now - 3600000L),
				new Date(now + 365L * 86400000L), subject, key);
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		if (ca) {
			builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		} else if (purpose != null) {
			builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
			builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(purpose));
			builder.addExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nocheck, false, org.bouncycastle.asn1.DERNull.INSTANCE);
		} else {
			builder.addExtension(Extension.keyUsage, true,
					new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment));
			if (server != null) {
				builder.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
						new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, getUrl()))));
				builder.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
						new DistributionPoint(new DistributionPointName(new GeneralNames(
								new GeneralName(GeneralName.uniformResourceIdentifier, getUrl() + "crl"))), null, null) })); //$NON-NLS-1$
			}
			issued.put(serial, NOT_REVOKED);
		}
		X509CertificateHolder holder = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())); //$NON-NLS-1$
		return new JcaX509CertificateConverter().getCertificate(holder);
	}

	static private final Date NOT_REVOKED = new Date(0);

	static KeyPair createKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA"); //$NON-NLS-1$
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	public X509Certificate getCaCertificate() {
		return caCertificate;
	}

	public PrivateKey getCaPrivateKey() {
		return caKeys.getPrivate();
	}

	/**
	 * The CA's current CRL, listing the certificates revoked so far.
	 */
	public X509CRL getCrl() throws Exception {
		Date now = new Date();
		X509v2CRLBuilder builder = new X509v2CRLBuilder(CA_NAME, now);
		builder.setNextUpdate(new Date(now.getTime() + 86400000L));
		for (Map.Entry<BigInteger, Date> entry : issued.entrySet()) {
			if (entry.getValue() != NOT_REVOKED) {
				// The CRL uses the same fixed keyCompromise reason for each entry, so CRL and OCSP
				// answers always agree on the reason.
				builder.addCRLEntry(entry.getKey(), entry.getValue(), CRLReason.keyCompromise);
			}
		}
		return new JcaX509CRLConverter().getCRL(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate()))); //$NON-NLS-1$
	}

	public X509Certificate getResponderCertificate() {
		return responderCertificate;
	}

	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			byte[] response;
			String type;
			if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals("/crl")) { //$NON-NLS-1$ //$NON-NLS-2$
				try {
					response = getCrl().getEncoded();
				} catch (Exception e) {
					throw new IOException(e);
				}
				type = "application/pkix-crl"; //$NON-NLS-1$
			} else if ("POST".equals(exchange.getRequestMethod())) { //$NON-NLS-1$
				try (InputStream in = exchange.getRequestBody()) {
					response = answer(in.readAllBytes());
				}
				type = "application/ocsp-response"; //$NON-NLS-1$
			} else {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", type); //$NON-NLS-1$
			exchange.sendResponseHeaders(200, response.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(response);
			}
		}
	}

	/**
	 * Issues an end-entity certificate for the key, its status known to the responder.
	 */
	public X509Certificate issue(String subject, PublicKey key) throws Exception {
		return build(new X500Name(subject), key, false, null);
	}

	/**
	 * Revokes the certificate with this serial number now.
	 */
	public void revoke(BigInteger serial) {
		issued.computeIfPresent(serial, (s, d) -> new Date());
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}
}
