/*
 * Wraps one Bouncy Castle single response together with the certificate it was matched for, and
 * answers status queries about that entry. The status object is mapped to the three status
 * constants, and the revocation accessors read from it only when it is a RevokedStatus. Archive
 * cutoff and positive statement are read from extensions of the single response through
 * CertificateTools. The positive statement is checked by hashing the stored certificate's
 * encoding.
 */
package de.obvara.security.ocsp.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.isismtt.ocsp.CertHash;
import org.bouncycastle.ocsp.RevokedStatus;
import org.bouncycastle.ocsp.SingleResp;
import org.bouncycastle.ocsp.UnknownStatus;

public class SingleResult implements IOCSPSingleResult {

	static public final Logger Log = PACKAGE.Log;

	private SingleResp impl;

	/**
	 * hasPositiveStatement hashes the encoding of this certificate.
	 */
	public IX509Certificate certificate;

	public SingleResult(SingleResp impl, IX509Certificate certificate) {
		super();
		this.impl = impl;
		this.certificate = certificate;
	}

	/**
	 * Reads the extension under this OID as a generalized time. An absent extension yields null,
	 * and IO or parse failures are logged and also yield null.
	 */
	public Date getArchiveCutoff() {
		try {
			DERGeneralizedTime t = DERGeneralizedTime
					.getInstance(CertificateTools.getExtensionValue(getImpl(),
							"1.3.6.1.5.5.7.48.1.6"));
			if (t == null) {
				return null;
			}
			return t.getDate();
		} catch (IOException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
		} catch (ParseException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
		}
		return null;
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	public SingleResp getImpl() {
		return impl;
	}

	public Date getNextUpdate() {
		return getImpl().getNextUpdate();
	}

	/**
	 * Returns 0 both when the status is not revoked and when a revoked status carries no reason.
	 */
	public int getRevocationReason() {
		Object status = getStatusObject();
		if (status instanceof RevokedStatus) {
			RevokedStatus revokedStatus = (RevokedStatus) status;
			if (revokedStatus.hasRevocationReason()) {
				return revokedStatus.getRevocationReason();
			}
		}
		return 0;
	}

	public Date getRevocationTime() {
		Object status = getStatusObject();
		if (status instanceof RevokedStatus) {
			RevokedStatus revokedStatus = (RevokedStatus) status;
			return revokedStatus.getRevocationTime();
		}
		return null;
	}

	/**
	 * Only unknown and revoked status objects are recognized; any other value, including null, is
	 * reported as STATUS_GOOD.
	 */
	public int getStatus() {
		Object okay = getImpl().getCertStatus();
		if (okay instanceof UnknownStatus) {
			return IOCSPSingleResult.STATUS_UNKNOWN;
		}
		if (okay instanceof RevokedStatus) {
			return IOCSPSingleResult.STATUS_REVOKED;
		}
		return IOCSPSingleResult.STATUS_GOOD;
	}

	public Object getStatusObject() {
		return getImpl().getCertStatus();
	}

	public Date getThisUpdate() {
		return getImpl().getThisUpdate();
	}

	/**
	 * Reads the extension under this OID as a CertHash and returns false when it is absent. The
	 * stored hash, wrapped as a digest of the named algorithm, is compared with a digest of the
	 * certificate's encoding. An unknown algorithm throws NoSuchAlgorithmException, which is
	 * logged like IO errors and yields false.
	 */
	public boolean hasPositiveStatement() {
		try {
			CertHash certHash = CertHash.getInstance(CertificateTools
					.getExtensionValue(getImpl(), "1.3.36.8.3.13"));
			if (certHash == null) {
				return false;
			}
			String certHashAlgOid = certHash.getHashAlgorithm().getObjectId()
					.getId();
			String certHashAlgorithm1 = OIDTools
					.getDigestAlgorithmName(certHashAlgOid);
			IDigest certDigest = DigestEnvironment.get().createDigest(
					certHashAlgorithm1, certHash.getCertificateHash());
			String certHashAlgorithm2 = OIDTools
					.getDigestAlgorithmName(certHashAlgOid);
			if (certHashAlgorithm2 == null) {
				throw new NoSuchAlgorithmException(certHashAlgOid);
			}
			IDigester digester = DigestEnvironment.get().createDigester(
					certHashAlgorithm2);
			IDigest certificateDigest = digester.digest(getCertificate()
					.getEncoded());
			return certDigest.equals(certificateDigest);
		} catch (IOException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
		}
		return false;
	}

}
