/*
 * Wraps a Bouncy Castle BasicOCSPResp and answers queries about it. The single responses are read
 * once at construction and kept for lookups. Metadata getters and extension methods pass through
 * to the wrapped response, and the responder ID and signature algorithm are turned into readable
 * strings. To find one certificate's status, getSingleResult scans the single responses in order
 * and calls match, which compares serial number, issuer name hash and issuer key hash. The first
 * hit is wrapped in SingleResult.
 */
package de.obvara.security.ocsp.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.hex.HexTools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.util.Date;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.RespID;
import org.bouncycastle.ocsp.RevokedStatus;
import org.bouncycastle.ocsp.SingleResp;
import org.bouncycastle.ocsp.UnknownStatus;

public class OCSPResponse implements IOCSPResponse {

	static public final Logger Log = PACKAGE.Log;

	final private BasicOCSPResp resp;

	/**
	 * Taken from resp in the constructor; getSingleResult and isAllCertificatesGood scan this
	 * array instead of asking resp again.
	 */
	private SingleResp[] responses;

	public OCSPResponse(BasicOCSPResp resp) {
		super();
		this.resp = resp;
		this.responses = resp.getResponses();
	}

	@Override
	public Set getCriticalExtensionOIDs() {
		return resp.getCriticalExtensionOIDs();
	}

	/**
	 * Parses the key encoding as SubjectPublicKeyInfo and returns only its bit string content, the
	 * key bits without the algorithm identifier; match hashes these bytes for the key hash check.
	 */
	protected byte[] getDigesterData(PublicKey publicKey) throws IOException {
		ASN1InputStream in = new ASN1InputStream(publicKey.getEncoded());
		SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(in
				.readObject());
		byte[] digesterData = info.getPublicKeyData().getBytes();
		return digesterData;
	}

	public byte[] getEncoded() throws IOException {
		BasicOCSPResp r = getResp();
		if (r == null) {
			return null;
		}
		return r.getEncoded();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return resp.getExtensionValue(oid);
	}

	public Object getImpl() {
		return getResp();
	}

	@Override
	public Set getNonCriticalExtensionOIDs() {
		return resp.getNonCriticalExtensionOIDs();
	}

	public Date getProducedAt() {
		BasicOCSPResp r = getResp();
		if (r == null) {
			return null;
		}
		return r.getProducedAt();
	}

	/**
	 * Unwraps the responder ID to a tagged object: tag 1 is read as an X.500 name and printed as
	 * text, tag 2 as an octet string printed as hex. A missing response or ID, or any other tag,
	 * gives null.
	 */
	public String getReponderId() {
		BasicOCSPResp r = getResp();
		if (r == null) {
			return null;
		}
		RespID rid = r.getResponderId();
		if (rid == null) {
			return null;
		}
		ResponderID rid2 = rid.toASN1Object();
		if (rid2 == null) {
			return null;
		}
		ASN1TaggedObject o = ASN1TaggedObject.getInstance(rid2.toASN1Object());
		if (o == null) {
			return null;
		}
		switch (o.getTagNo()) {
		case 1:
			return X509Name.getInstance(o.getObject()).toString();
		case 2:
			DEROctetString os = (DEROctetString) DEROctetString.getInstance(o
					.getObject());
			// The octets are the key hash itself and are returned as hex.
			return HexTools.bytesToHexString(os.getOctets());
		default:
			return null;
		}
	}

	public BasicOCSPResp getResp() {
		return resp;
	}

	public byte[] getSignature() {
		BasicOCSPResp r = getResp();
		if (r == null) {
			return null;
		}
		return r.getSignature();
	}

	/**
	 * Resolves the OID through provider properties "Alg.Alias.Signature.<oid>". The BC provider is
	 * asked first, then each registered provider in order, and the first non-null alias wins. If
	 * none knows it, the OID string is returned.
	 */
	public String getSignatureAlgorithm() {
		BasicOCSPResp r = getResp();
		if (r == null) {
			return null;
		}
		String bcId = r.getSignatureAlgOID();
		// first try the most predictable way: real BC naming
		Provider bc = Security.getProvider("BC");
		String signatureName;
		signatureName = bc.getProperty("Alg.Alias.Signature." + bcId);
		if (signatureName != null) {
			return signatureName;
		}
		Provider[] providers = Security.getProviders();

		for (int i = 0; i != providers.length; i++) {
			signatureName = providers[i]
					.getProperty("Alg.Alias.Signature." + bcId);
			if (signatureName != null) {
				return signatureName;
			}
		}
		// no idea what this is - handle it as oid.
		return bcId;

	}

	/**
	 * Entries without a CertificateID are skipped. If match throws for an entry, the error is
	 * logged and the scan goes on, so that entry counts as a non-match. The result is null when
	 * nothing matches.
	 */
	public IOCSPSingleResult getSingleResult(IX509Certificate certificate,
			IX509PublicKeyCertificate issuer) {
		if (responses == null) {
			return null;
		}
		for (int i = 0; i < this.responses.length; i++) {
			SingleResp singleResp = responses[i];
			CertificateID certId = singleResp.getCertID();
			try {
				if ((certId != null) && match(certId, certificate, issuer)) {
					return new SingleResult(singleResp, certificate);
				}
			} catch (IOException e) {
				Log.log(Level.WARNING, e.getMessage(), e);
			} catch (NoSuchAlgorithmException e) {
				Log.log(Level.WARNING, e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * Without a wrapped response the version defaults to 1.
	 */
	public int getVersion() {
		BasicOCSPResp r = getResp();
		if (r == null) {
			return 1;
		}
		return r.getVersion();
	}

	/**
	 * Does the {@link IOCSPResponse} contain any statement about
	 * {@link IX509Certificate}.
	 * 
	 * @param certificate
	 *            The {@link IX509Certificate} to check for.
	 * @param issuer
	 *            The {@link IX509PublicKeyCertificate} of the certificate's
	 *            issuer.
	 * @return true if there is an {@link IOCSPSingleResult} statement for
	 *         {@link IX509Certificate} in this {@link IOCSPResponse}.
	 */
	public boolean hasStatusOfCertificate(IX509Certificate certificate,
			IX509PublicKeyCertificate issuer) {
		return getSingleResult(certificate, issuer) != null;
	}

	public boolean hasUnsupportedCriticalExtension() {
		return resp.hasUnsupportedCriticalExtension();
	}

	/**
	 * An absent or empty array yields true. For example, entries good, revoked, good stop at the
	 * second and return false.
	 */
	public boolean isAllCertificatesGood() {
		if (responses == null) {
			return true;
		}
		for (int i = 0; i < this.responses.length; i++) {
			SingleResp singleResp = responses[i];
			if ((singleResp.getCertStatus() instanceof UnknownStatus)
					|| (singleResp.getCertStatus() instanceof RevokedStatus)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only the parts that the CertificateID carries are checked, and the result is true only if
	 * every checked part agrees.
	 */
	public boolean match(CertificateID certificateID,
			IX509Certificate certificate, IX509PublicKeyCertificate issuer)
			throws IOException, NoSuchAlgorithmException {
		BigInteger serialNumber = certificateID.getSerialNumber();
		// check serial number match
		if ((serialNumber != null)
				&& !serialNumber.equals(certificate.getSerialNumber())) {
			return false;
		}
		byte[] certificateIssuerKeyHash = certificateID.getIssuerKeyHash();
		byte[] certificateIssuerNameHash = certificateID.getIssuerNameHash();
		String hashAlgOID = certificateID.getHashAlgOID();

		// A hash cannot be recomputed without its algorithm OID, so such an ID is treated as not
		// matching.
		if (((certificateIssuerNameHash != null) || (certificateIssuerKeyHash != null))
				&& (hashAlgOID == null)) {
			return false;
		}
		String digestName = OIDTools.getDigestAlgorithmName(hashAlgOID);
		String digesterName = OIDTools.getDigestAlgorithmName(hashAlgOID);
		// An OID with no known digest name throws NoSuchAlgorithmException, which getSingleResult
		// logs before moving on.
		if (digesterName == null) {
			throw new NoSuchAlgorithmException(hashAlgOID);
		}
		IDigester digester = DigestEnvironment.get().createDigester(
				digesterName);
		// check the issuer name hash
		if (certificateIssuerNameHash != null) {
			IDigest certificateDigest = DigestEnvironment.get().createDigest(
					digestName, certificateIssuerNameHash);
			IDigest issuerDigest = digester.digest(issuer.getSubjectX500Principal()
					.getEncoded());
			if (!certificateDigest.equals(issuerDigest)) {
				return false;
			}
		}
		// check the issuer key hash
		if (certificateIssuerKeyHash != null) {
			IDigest certificateDigest = DigestEnvironment.get().createDigest(
					digestName, certificateIssuerKeyHash);
			IDigest issuerDigest = digester.digest(getDigesterData(issuer
					.getPublicKey()));
			if (!certificateDigest.equals(issuerDigest)) {
				return false;
			}
		}
		return true;
	}
}
