/*
 * Wraps a BouncyCastle TSTInfo, the signed content of an RFC 3161 time-stamp token, and exposes
 * its fields through ITimestampInfo. The constructor converts the generation time, the imprint
 * hash algorithm and the TSA name once and keeps them in fields, so their parse errors surface at
 * construction. The other getters read the wrapped TSTInfo on each call. Absent optional fields
 * come back as null rather than as errors.
 */
package de.obvara.security.timestamp.common;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.GeneralName;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.timestamp.ITimestampInfo;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.tsp.Accuracy;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.tsp.TSTInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.ASN1Encoding;

/**
 * Implementation of an {@link ITimestampInfo} object.
 * 
 */

public class TimestampInfo implements ITimestampInfo {
	private TSTInfo info;

	private Date genTime;

	private AlgorithmIdentifier imprintAlgorithm;

	/**
	 * Encoded parameters of imprintAlgorithm; null when the imprint, its algorithm or the
	 * converted identifier is missing.
	 */
	private byte[] imprintAlgorithmParams;

	/**
	 * TSA name from the optional tsa field, converted by CertificateTools.parsePrincipal; null
	 * when the token names no TSA.
	 */
	private X500Principal tsa;

	/**
	 * @param info
	 * @throws GeneralSecurityException
	 */
	public TimestampInfo(TSTInfo info) throws GeneralSecurityException {
		this.info = info;
		try {
			ASN1GeneralizedTime time = this.info.getGenTime();
			if (time != null) {
				genTime = time.getDate();
			}
			MessageImprint messageImprint = this.info.getMessageImprint();
			if (messageImprint != null) {
				org.bouncycastle.asn1.x509.AlgorithmIdentifier hashAlgorithm = messageImprint.getHashAlgorithm();
				if (hashAlgorithm != null) {
					byte[] algorithmEncoded = hashAlgorithm.getEncoded(ASN1Encoding.DER);
					// The BouncyCastle hash algorithm is re-parsed from its DER bytes into the
					// de.obvara.asn1 AlgorithmIdentifier type.
					imprintAlgorithm = (AlgorithmIdentifier) AlgorithmIdentifier.FACTORY
							.create(algorithmEncoded);
					if (imprintAlgorithm != null) {
						imprintAlgorithmParams = imprintAlgorithm.getParametersEncoded();
					}
				}
			}
			if (this.info.getTsa() != null) {
				// The BouncyCastle GeneralName is re-encoded and parsed into the de.obvara.asn1
				// GeneralName before conversion, the same round trip used for the hash algorithm.
				tsa = CertificateTools.parsePrincipal((GeneralName) GeneralName.FACTORY.create(this.info.getTsa()
																							.getEncoded()));
			}
		} catch (ParseException e) {
			// Either failure surfaces as a GeneralSecurityException, since CertificateException is
			// a subclass of it; only the IOException is attached as the cause.
			throw new GeneralSecurityException("invalid data structure in timestamp!");
		} catch (IOException e) {
			throw new CertificateException(
					"invalid data structure in timestamp!", e);
		}
	}

	/**
	 * Reads only the first ASN.1 object from timestampData, so trailing bytes are ignored, and
	 * hands the decoded TSTInfo to the constructor, whose conversions run immediately.
	 */
	public static ITimestampInfo parse(byte[] timestampData)
			throws GeneralSecurityException, IOException {
		ASN1InputStream is = new ASN1InputStream(timestampData);
		TSTInfo info = TSTInfo.getInstance(is.readObject());
		return new TimestampInfo(info);
	}

	/**
	 * @return Returns the info.
	 */
	public TSTInfo getInfo() {
		return info;
	}

	/**
	 * Collects the dotted OID strings of extensions whose critical flag is set; yields an empty
	 * set, not null, when the token has no extensions.
	 */
	@Override
	public Set getCriticalExtensionOIDs() {
		Set result = new HashSet();
		Extensions exts = info.getExtensions();
		if (exts != null) {
			Enumeration e = exts.oids();
			while (e.hasMoreElements()) {
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) e.nextElement();
				Extension value = exts.getExtension(oid);
				if (value != null && value.isCritical()) {
					result.add(oid.getId());
				}
			}
		}
		return result;
	}

	/**
	 * Returns the DER encoding of the extension's OCTET STRING, tag and length included, not just
	 * its contents; null when there are no extensions, the OID is absent, or encoding fails.
	 */
	@Override
	public byte[] getExtensionValue(String oid) {
		Extensions exts = info.getExtensions();
		if (exts == null) {
			return null;
		}
		Extension ext = exts.getExtension(new ASN1ObjectIdentifier(oid));
		if (ext == null) {
			return null;
		}
		try {
			return ext.getExtnValue().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Counterpart of getCriticalExtensionOIDs; together the two sets split the OIDs of all
	 * extensions present.
	 */
	@Override
	public Set getNonCriticalExtensionOIDs() {
		Set result = new HashSet();
		Extensions exts = info.getExtensions();
		if (exts != null) {
			Enumeration e = exts.oids();
			while (e.hasMoreElements()) {
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) e.nextElement();
				Extension value = exts.getExtension(oid);
				if (value != null && !value.isCritical()) {
					result.add(oid.getId());
				}
			}
		}
		return result;
	}

	/**
	 * No critical extension is recognized here, so any critical one counts as unsupported: one
	 * critical plus one non-critical extension gives a one-element critical set and a result of
	 * true.
	 */
	@Override
	public boolean hasUnsupportedCriticalExtension() {
		Set oids = getCriticalExtensionOIDs();
		return oids != null && !oids.isEmpty();
	}

    @Override
    public byte[] getEncoded() {
	    try {
	        return info.getEncoded(ASN1Encoding.DER);
	    } catch (IOException e) {
	        return null;
	    }
    }

    /**
     * getPositiveValue reads the integer as an unsigned magnitude; the millis and micros getters
     * below follow the same null rules for a missing accuracy or a missing component.
     */
    @Override
    public BigInteger getAccuracySeconds() {
		Accuracy accuracy = info.getAccuracy();
		if (accuracy == null) {
			return null;
		}
		ASN1Integer seconds = accuracy.getSeconds();
		if (seconds == null) {
			return null;
		}
		return seconds.getPositiveValue();
	}

    @Override
    public BigInteger getAccuracyMillis() {
		Accuracy accuracy = info.getAccuracy();
		if (accuracy == null) {
			return null;
		}
		ASN1Integer millis = accuracy.getMillis();
		if (millis == null) {
			return null;
		}
		return millis.getPositiveValue();
	}

    @Override
    public BigInteger getAccuracyMicros() {
		Accuracy accuracy = info.getAccuracy();
		if (accuracy == null) {
			return null;
		}
		ASN1Integer micros = accuracy.getMicros();
		if (micros == null) {
			return null;
		}
		return micros.getPositiveValue();
	}

    @Override
    public Date getGenTime() {
		return genTime;
	}

    @Override
    public String getMessageImprintAlgorithmOID() {
		if (imprintAlgorithm == null) {
			return null;
		}
		return imprintAlgorithm.getAlgorithm();
	}

    /**
     * Maps the imprint OID to a digest name through OIDTools and falls back to the dotted OID
     * string when no name is known.
     */
    @Override
    public String getMessageImprintAlgorithmName() {
		String algorithm = OIDTools.getDigestAlgorithmName(getMessageImprintAlgorithmOID());
		if (algorithm != null) {
			return algorithm;
		}
		return getMessageImprintAlgorithmOID();
	}

    @Override
    public byte[] getMessageImprintAlgorithmParams() {
		return imprintAlgorithmParams;
	}

    @Override
    public byte[] getMessageImprintHash() {
		MessageImprint imprint = info.getMessageImprint();
		if (imprint == null) {
			return null;
		}
		return imprint.getHashedMessage();
	}

    /**
     * Unlike the serial number and accuracy getters, the nonce uses getValue, so its sign follows
     * the two's-complement encoding.
     */
    @Override
    public BigInteger getNonce() {
		ASN1Integer nonce = info.getNonce();
		if (nonce == null) {
			return null;
		}
		return nonce.getValue();
	}

    /**
     * Null means the optional ordering field is absent, which is distinct from an explicit false.
     */
    @Override
    public Boolean getOrdering() {
		ASN1Boolean ordering = info.getOrdering();
		if (ordering == null) {
			return null;
		}
		return new Boolean(ordering.isTrue());
	}

    @Override
    public String getPolicy() {
		ASN1ObjectIdentifier policy = info.getPolicy();
		if (policy == null) {
			return null;
		}
		return policy.getId();
	}

    @Override
    public BigInteger getSerialNumber() {
		ASN1Integer serialNumber = info.getSerialNumber();
		if (serialNumber == null) {
			return null;
		}
		return serialNumber.getPositiveValue();
	}

    @Override
    public X500Principal getTsa() {
		return tsa;
	}

}
