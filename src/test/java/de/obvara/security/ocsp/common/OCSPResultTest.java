/*
 * Builds signed BasicOCSP responses with BouncyCastle and reads them back through the SingleResult
 * and OCSPResponse wrappers. Each call to the response helpers makes a fresh RSA key and one
 * single response for a fixed CertID, and attaches a critical archive-cutoff extension to that
 * single response. The tests then check status codes, revocation data, extension OID sets and raw
 * extension values, the rendering of both kinds of responder ID, and the response version.
 */
package de.obvara.security.ocsp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * The OCSP wrappers on the BouncyCastle cert.ocsp API: status, revocation and the extensions as
 * java.security.cert.X509Extension answers them (dotted OIDs, DER encoded OCTET STRING).
 */
class OCSPResultTest {

	/**
	 * The dotted form of OCSPObjectIdentifiers.id_pkix_ocsp_archive_cutoff, which is used when
	 * building, so the wrapper's OID sets can be compared as plain strings.
	 */
	static final String ARCHIVE_CUTOFF = "1.3.6.1.5.5.7.48.1.6";

	static BasicOCSPResp response(CertificateStatus status) throws Exception {
		// The default responder is identified by name, which the response wrapper renders as that
		// name string.
		return response(status, new RespID(new X500Name("CN=Responder")));
	}

	static BasicOCSPResp response(CertificateStatus status, RespID responderId) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// The key is discarded after signing and no test verifies the signature, so the key size
		// only affects run time.
		generator.initialize(1024);
		KeyPair keyPair = generator.generateKeyPair();
		// The CertID is built from fixed 20-byte hash fields and serial 10 rather than from a
		// certificate.
		CertificateID id = new CertificateID(new CertID(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1,
				DERNull.INSTANCE), new DEROctetString(new byte[20]), new DEROctetString(new byte[20]),
				new ASN1Integer(BigInteger.TEN)));
		Date cutoff = new Date(1000000000000L);
		// The extension is marked critical and holds a DER GeneralizedTime inside an OCTET STRING,
		// so the wrapper must list it as critical and decode the time back for getArchiveCutoff.
		Extensions singleExtensions = new Extensions(new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_archive_cutoff,
				true, new DEROctetString(new DERGeneralizedTime(cutoff).getEncoded(ASN1Encoding.DER))));
		BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(responderId);
		// The null next-update leaves the single response without a nextUpdate value.
		builder.addResponse(id, status, new Date(), null, singleExtensions);
		// The null chain means the response is signed but carries no responder certificates.
		return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()), null,
				new Date());
	}

	@Test
	void revokedResultWithArchiveCutoffExtension() throws Exception {
		Date revoked = new Date(1500000000000L);
		BasicOCSPResp resp = response(new RevokedStatus(revoked, CRLReason.keyCompromise));
		SingleResult result = new SingleResult(resp.getResponses()[0]);

		// The wrapper reports a revoked entry as status 2, while the good response below reports
		// 1.
		assertEquals(2, result.getStatus());
		assertEquals(revoked, result.getRevocationTime());
		assertEquals(CRLReason.keyCompromise, result.getRevocationReason());
		assertEquals(Set.of(ARCHIVE_CUTOFF), result.getCriticalExtensionOIDs());
		assertTrue(result.getNonCriticalExtensionOIDs().isEmpty());
		// The critical archive-cutoff extension is counted as unsupported even though
		// getArchiveCutoff can read it.
		assertTrue(result.hasUnsupportedCriticalExtension());
		assertEquals(new Date(1000000000000L), result.getArchiveCutoff());
		// Only the first byte is checked: 0x04 is the DER tag of the outer OCTET STRING wrapper.
		assertEquals(0x04, result.getExtensionValue(ARCHIVE_CUTOFF)[0], "extnValue as OCTET STRING");
		assertNull(result.getExtensionValue("1.2.3"));
		// An unknown OID and a string that does not parse as an OID both give null rather than an
		// exception.
		assertNull(result.getExtensionValue("not an oid"));
		assertFalse(result.hasPositiveStatement(), "no certificate to compare");
	}

	@Test
	void goodResultAndResponseHeader() throws Exception {
		OCSPResponse response = new OCSPResponse(response(CertificateStatus.GOOD));

		assertTrue(response.isAllCertificatesGood());
		assertEquals("CN=Responder", response.getReponderId());
		assertEquals(1, response.getVersion());
		assertTrue(response.getCriticalExtensionOIDs().isEmpty());
		assertFalse(response.hasUnsupportedCriticalExtension());
		// The builder set no response-level extensions, and the archive cutoff sits on the single
		// response, so the response-level getter gives null.
		assertNull(response.getArchiveCutoff());
		// getResp exposes the wrapped BasicOCSPResp, so a single result can be built from that
		// same response.
		assertEquals(1, new SingleResult(response.getResp().getResponses()[0]).getStatus());
	}

	@Test
	void responderIdentifiedByKeyHash() throws Exception {
		// Only the first and last bytes are set, so the expected string shows that both ends are
		// rendered in byte order.
		byte[] keyHash = new byte[20];
		keyHash[0] = (byte) 0xAB;
		keyHash[19] = 0x01;
		OCSPResponse response = new OCSPResponse(response(CertificateStatus.GOOD,
				new RespID(new ResponderID(new DEROctetString(keyHash)))));

		// A key-hash responder ID becomes 40 uppercase hex digits, two for each of the 20 bytes,
		// with no separators.
		assertEquals("AB00000000000000000000000000000000000001", response.getReponderId());
	}

}
