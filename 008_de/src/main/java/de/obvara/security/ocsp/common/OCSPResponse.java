/*
 * Wraps a BouncyCastle BasicOCSPResp and exposes it through IOCSPResponse, with extension OIDs and
 * values converted to strings and byte arrays by OCSPTools. The single responses are taken from
 * the wrapped response once at construction and reused by getSingleResult and
 * isAllCertificatesGood. getSingleResult walks them in order and uses match to tie an entry to a
 * certificate. match compares the serial number, and also the issuer name and key hashes computed
 * with the entry's own digest algorithm, against the issuer certificate. Readers of optional data
 * log parsing problems and return null instead of throwing.
 */
package de.obvara.security.ocsp.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.hex.HexTools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.text.ParseException;
import java.util.Date;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;

public class OCSPResponse implements IOCSPResponse {
	public static final Logger Log = PACKAGE.Log;

	private final BasicOCSPResp resp;

	private SingleResp[] responses;

	public OCSPResponse(BasicOCSPResp resp) {
		super();
		this.resp = resp;
		this.responses = resp.getResponses();
	}

	/**
	 * Equal when the wrapped responses are, so a store finds a response it already holds.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof OCSPResponse && getResp().equals(((OCSPResponse) obj).getResp());
	}

	@Override
	public Date getArchiveCutoff() {
		try {

			// The value is read through this object's getExtensionValue and parsed as a
			// GeneralizedTime; a missing extension gives null, and malformed content is logged and
			// also yields null.
			ASN1GeneralizedTime asn1Time = ASN1GeneralizedTime
					.getInstance(CertificateTools.getExtensionValue(this,
							"1.3.6.1.5.5.7.48.1.6")); //$NON-NLS-1$
			if (asn1Time == null)
				return null;
			return asn1Time.getDate();
		} catch (IOException | ParseException | IllegalArgumentException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
		}
		return null;
	}

	@Override
	public Set getCriticalExtensionOIDs() {
		return OCSPTools.toOIDStrings(resp.getCriticalExtensionOIDs());
	}

	/**
	 * Returns only the public key bits of the SubjectPublicKeyInfo, without the algorithm
	 * identifier, which is the data the OCSP issuer key hash is computed over.
	 */
	protected byte[] getDigesterData(PublicKey key) throws IOException {
		ASN1InputStream input = new ASN1InputStream(key.getEncoded());
		SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(input
				.readObject());
		return info.getPublicKeyData().getBytes();
	}

	@Override
	public byte[] getEncoded() throws IOException {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return null;
		}
		return resp.getEncoded();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		ASN1ObjectIdentifier id = OCSPTools.toOID(oid);
		return id == null ? null : OCSPTools.getExtensionValue(resp.getExtension(id));
	}

	public Object getImpl() {
		return getResp();
	}

	@Override
	public Set getNonCriticalExtensionOIDs() {
		return OCSPTools.toOIDStrings(resp.getNonCriticalExtensionOIDs());
	}

	@Override
	public Date getProducedAt() {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return null;
		}
		return resp.getProducedAt();
	}

	@Override
	public String getReponderId() {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return null;
		}
		RespID respID = resp.getResponderId();
		if (respID == null) {
			return null;
		}
		ResponderID asn1Object = respID.toASN1Primitive();
		if (asn1Object == null) {
			return null;
		}
		ASN1TaggedObject tobj = ASN1TaggedObject.getInstance(asn1Object
				.toASN1Primitive());
		if (tobj == null) {
			return null;
		}
		switch (tobj.getTagNo()) {
		// The responder ID is a tagged choice whose tag selects the rendering: tag 1 identifies
		// the responder by name, returned in X500Name string form.
		case 1:
			X500Name instance = X500Name.getInstance(tobj.getExplicitBaseObject());
			String name = instance.toString();
			return name;
		// Tag 2 identifies it by a hash of its key, returned as a hex string; any other tag gives
		// null.
		case 2:
			DEROctetString octets = (DEROctetString) DEROctetString
					.getInstance(tobj.getExplicitBaseObject());
			return HexTools.bytesToHexString(octets.getOctets());
		default:
			break;
		}
		return null;
	}

	public BasicOCSPResp getResp() {
		return resp;
	}

	@Override
	public byte[] getSignature() {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return null;
		}
		return resp.getSignature();
	}

	@Override
	public String getSignatureAlgorithm() {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return null;
		}
		String algOid = resp.getSignatureAlgOID().getId();
		// The BouncyCastle provider's alias table is asked first for a name registered under the
		// signature algorithm OID.
		Provider prov = Security.getProvider("BC"); //$NON-NLS-1$
		String sigName = prov == null ? null : prov.getProperty("Alg.Alias.Signature." + algOid); //$NON-NLS-1$
		if (sigName != null) {
			return sigName;
		}
		// Then every installed provider is tried in preference order, and if none knows the OID,
		// the dotted OID string itself is returned.
		Provider[] provs = Security.getProviders();
		for (int i = 0; i != provs.length; i++) {
			sigName = provs[i].getProperty("Alg.Alias.Signature." + algOid); //$NON-NLS-1$
			if (sigName != null) {
				return sigName;
			}
		}
		return algOid;
	}

	@Override
	public IOCSPSingleResult getSingleResult(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCert) {
		if (responses == null)
			return null;
		// The first entry that matches wins, so later entries for the same certificate are
		// ignored.
		for (int i = 0; i < responses.length; i++) {
			SingleResp singleResp = responses[i];
			CertificateID certID = singleResp.getCertID();
			try {
				if (certID != null) {
					if (match(certID, certificate, issuerCert))
						return new SingleResult(singleResp, certificate);
				}
			} catch (IOException e) {
				// A failure while matching one entry is logged and the search goes on with the
				// next entry, so an unreadable entry does not stop a later match from being found.
				Log.log(Level.WARNING, e.getMessage(), e);
			} catch (NoSuchAlgorithmException e) {
				Log.log(Level.WARNING, e.getMessage(), e);
			}
		}
		return null;
	}

	@Override
	public int getVersion() {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return 1;
		}
		return resp.getVersion();
	}

	@Override
	public int hashCode() {
		return getResp().hashCode();
	}

	/**
	 * True when getSingleResult finds an entry for the certificate, whatever status that entry
	 * reports.
	 */
	public boolean hasStatusOfCertificate(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCert) {
		return getSingleResult(certificate, issuerCert) != null;
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		// no critical response extension is processed
		return !getCriticalExtensionOIDs().isEmpty();
	}

	/**
	 * 
	 * @return True, iff all certificates in this response are reported as
	 *         status:good.
	 */
	public boolean isAllCertificatesGood() {
		// With no entries the result is true; otherwise each entry is checked in turn, the first
		// unknown or revoked status gives false, and any other status counts as good.
		if (responses == null) {
			return true;
		}
		for (int i = 0; i < responses.length; i++) {
			SingleResp singleResp = responses[i];
			if (singleResp.getCertStatus() instanceof UnknownStatus) {
				return false;
			}
			if (singleResp.getCertStatus() instanceof RevokedStatus) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true only when each identifier part present in the CertificateID agrees with the
	 * certificate and its issuer; absent parts are skipped. It throws NoSuchAlgorithmException
	 * when the hash algorithm OID maps to no digest name, and IOException when the issuer key
	 * cannot be parsed.
	 */
	public boolean match(CertificateID ourId, IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCert) throws IOException,
			NoSuchAlgorithmException {
		BigInteger serial = ourId.getSerialNumber();
		// A missing serial number is not checked, so the entry then matches on the issuer hashes
		// alone.
		if (serial != null) {
			if (!serial.equals(certificate.getSerialNumber())) {
				return false;
			}
		}
		byte[] issuerKeyHash = ourId.getIssuerKeyHash();
		byte[] issuerNameHash = ourId.getIssuerNameHash();
		String hashAlgOID = ourId.getHashAlgOID() == null ? null : ourId.getHashAlgOID().getId();
		// Hashes without an algorithm cannot be recomputed, so such an entry is treated as not
		// matching.
		if ((issuerNameHash != null || issuerKeyHash != null)
				&& hashAlgOID == null) {
			// unsupported
			return false;
		}
		String encName = OIDTools.getDigestAlgorithmName(hashAlgOID);
		String digesterName = OIDTools.getDigestAlgorithmName(hashAlgOID);
		if (digesterName == null) {
			throw new NoSuchAlgorithmException(hashAlgOID);
		}
		IDigester otherDigester = DigestTools.createDigester(digesterName);
		if (issuerNameHash != null) {
			// The name hash is compared with a digest of the DER encoding of the issuer
			// certificate's subject name.
			byte[] subjectEncoded = issuerCert.getSubjectX500Principal()
					.getEncoded();
			Object d1 = DigestTools.createDigest(encName, issuerNameHash);
			Object d2 = otherDigester.digest(subjectEncoded);
			if (!d1.equals(d2)) {
				return false;
			}
		}
		if (issuerKeyHash != null) {
			// The key hash is compared with a digest of the issuer's raw public key bits from
			// getDigesterData.
			byte[] data = getDigesterData(issuerCert.getPublicKey());
			Object d1 = DigestTools.createDigest(encName, issuerKeyHash);
			Object d2 = otherDigester.digest(data);
			if (!d1.equals(d2)) {
				return false;
			}
		}
		return true;
	}

}
