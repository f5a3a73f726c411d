package de.obvara.security.ocsp.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.ocsp.IOCSPSingleResult;

import java.util.Date;
import java.util.Set;
import java.util.logging.Logger;

import org.bouncycastle.ocsp.RevokedStatus;
import org.bouncycastle.ocsp.SingleResp;
import org.bouncycastle.ocsp.UnknownStatus;

/**
 * Wraps a single BouncyCastle OCSP response entry together with the certificate it was matched to.
 */
public class SingleResult implements IOCSPSingleResult {

	public static final Logger Log = PACKAGE.Log;
	private SingleResp impl;
	private IX509Certificate certificate;

	public SingleResult(SingleResp impl, IX509Certificate certificate) {
		super();
		this.impl = impl;
		this.certificate = certificate;
	}

	@Override
	public IX509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public Set getCriticalExtensionOIDs() {
		return getImpl().getCriticalExtensionOIDs();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return getImpl().getExtensionValue(oid);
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
		return getImpl().getNonCriticalExtensionOIDs();
	}

	/**
	 * Returns 0 both when the certificate is not revoked and when no reason is given.
	 */
	@Override
	public int getRevocationReason() {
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
		return 1;
	}

	public Object getStatusObject() {
		return getImpl().getCertStatus();
	}

	@Override
	public Date getThisUpdate() {
		return getImpl().getThisUpdate();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return getImpl().hasUnsupportedCriticalExtension();
	}

}
