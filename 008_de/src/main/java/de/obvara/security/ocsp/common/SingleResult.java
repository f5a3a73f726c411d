/*
 * Wraps one BouncyCastle SingleResp, optionally tied to the certificate it was matched to, and
 * answers status, revocation, update times and extensions for it. Status readers inspect the type
 * of the status object. hasPositiveStatement compares the Common PKI certHash extension against a
 * fresh digest of the tied certificate's encoding. Parsing failures in the extension readers are
 * logged rather than thrown.
 */
package de.obvara.security.ocsp.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Date;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.isismtt.ocsp.CertHash;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;

public class SingleResult implements IOCSPSingleResult {

	public static final Logger Log = PACKAGE.Log;
	private SingleResp impl;
	private IX509Certificate certificate;

	/**
	 * A result not matched to a certificate (e.g. for reporting its extensions).
	 */
	public SingleResult(SingleResp impl) {
		this(impl, null);
	}

	/**
	 * The certificate may be null; only hasPositiveStatement needs it, and getCertificate returns
	 * it as given.
	 */
	public SingleResult(SingleResp impl, IX509Certificate certificate) {
		super();
		this.impl = impl;
		this.certificate = certificate;
	}

	/**
	 * The archive cutoff extension (RFC 6960 id-pkix-ocsp-archive-cutoff) of this result, null if
	 * absent or unreadable.
	 */
	@Override
	public Date getArchiveCutoff() {
		try {
			ASN1GeneralizedTime time = ASN1GeneralizedTime.getInstance(CertificateTools.getExtensionValue(this,
					"1.3.6.1.5.5.7.48.1.6")); //$NON-NLS-1$
			if (time == null) {
				return null;
			}
			return time.getDate();
		} catch (IOException | ParseException | IllegalArgumentException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
		}
		return null;
	}

	@Override
	public IX509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public Set getCriticalExtensionOIDs() {
		return OCSPTools.toOIDStrings(getImpl().getCriticalExtensionOIDs());
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		ASN1ObjectIdentifier id = OCSPTools.toOID(oid);
		// An OID string that OCSPTools cannot convert gives null instead of an exception.
		return id == null ? null : OCSPTools.getExtensionValue(getImpl().getExtension(id));
	}

	public SingleResp getImpl() {
		return impl;
	}

	@Override
	public Date getNextUpdate() {
		return getImpl().getNextUpdate();
	}

	@Override
	public Set getNonCriticalExtensionOIDs() {
		return OCSPTools.toOIDStrings(getImpl().getNonCriticalExtensionOIDs());
	}

	@Override
	public int getRevocationReason() {
		// Returns the reason only for a revoked status that carries one, and 0 otherwise; 0 is
		// also the CRL reason code for unspecified, so this value alone cannot tell the two cases
		// apart.
		Object certStatus = getStatusObject();
		if (certStatus instanceof RevokedStatus) {
			RevokedStatus revoked = (RevokedStatus) certStatus;
			if (revoked.hasRevocationReason()) {
				return revoked.getRevocationReason();
			}
		}
		return 0;
	}

	@Override
	public Date getRevocationTime() {
		// Null unless the status is revoked.
		Object certStatus = getStatusObject();
		if (certStatus instanceof RevokedStatus) {
			RevokedStatus revoked = (RevokedStatus) certStatus;
			return revoked.getRevocationTime();
		}
		return null;
	}

	@Override
	public int getStatus() {
		Object certStatus = getImpl().getCertStatus();
		// 0 = unknown, 1 = good, 2 = revoked
		if (certStatus instanceof UnknownStatus) {
			return 0;
		}
		if (certStatus instanceof RevokedStatus) {
			return 2;
		}
		// Any other status, including the null that BouncyCastle uses for good, is reported as 1.
		return 1;
	}

	public Object getStatusObject() {
		return getImpl().getCertStatus();
	}

	@Override
	public Date getThisUpdate() {
		return getImpl().getThisUpdate();
	}

	/**
	 * True if the result carries the Common PKI certHash extension (id-isismtt-at-certHash) and it
	 * matches the certificate: a positive statement that the certificate is known to the responder.
	 */
	@Override
	public boolean hasPositiveStatement() {
		// Without a tied certificate there is nothing to compare, so the result is false.
		if (getCertificate() == null) {
			return false;
		}
		try {
			CertHash certHash = CertHash.getInstance(CertificateTools.getExtensionValue(this, "1.3.36.8.3.13")); //$NON-NLS-1$
			if (certHash == null) {
				return false;
			}
			// The digest algorithm is taken from the extension itself; an OID with no known name
			// raises NoSuchAlgorithmException, which the catch below turns into a logged false.
			String certHashAlgOid = certHash.getHashAlgorithm().getAlgorithm().getId();
			String certHashAlgorithm = OIDTools.getDigestAlgorithmName(certHashAlgOid);
			if (certHashAlgorithm == null) {
				throw new NoSuchAlgorithmException(certHashAlgOid);
			}
			// Both sides are wrapped as IDigest values of the same algorithm and compared with
			// equals.
			IDigest certDigest = DigestTools.createDigest(certHashAlgorithm, certHash.getCertificateHash());
			IDigester digester = DigestTools.createDigester(certHashAlgorithm);
			IDigest certificateDigest = digester.digest(getCertificate().getEncoded());
			return certDigest.equals(certificateDigest);
		} catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * No critical extension of a single response is processed, so any critical one is
	 * unsupported.
	 */
	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return !getCriticalExtensionOIDs().isEmpty();
	}

}
