/*
 * Wraps an RFC 3161 timestamp token: a CMS SignedData held in its own CMSSignatureContainer, whose
 * encapsulated content must be a TSTInfo. Every create method ends in the protected constructor,
 * which does no checking. The first call of getTimestampInfo checks the content type, takes the
 * signed content and parses it into the nested Info class, which is then kept. Info answers the
 * TSTInfo fields and the X509Extension queries from the parsed BouncyCastle TSTInfo.
 */
package de.obvara.security.method.cms.timestamp;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.timestamp.ITimestampToken;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Extension;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.tsp.Accuracy;
import org.bouncycastle.asn1.tsp.TSTInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;

/**
 * An RFC 3161 timestamp token: a CMS SignedData structure whose encapsulated content is a TSTInfo.
 */
public class TimestampToken implements ITimestampToken {

	/** id-ct-TSTInfo */
	public static final String OID_TSTINFO = "1.2.840.113549.1.9.16.1.4";

	public static TimestampToken create(byte[] encoded) throws IOException {
		return create(ASN1BasedTools.create(CMS.FACTORY, encoded));
	}

	public static TimestampToken create(CMS cms) {
		return new TimestampToken(cms);
	}

	public static TimestampToken create(CMSSignature signature) {
		return new TimestampToken(signature.getCMS());
	}

	/**
	 * A token given as any ASN.1 object (e.g. a ContentInfo model object).
	 */
	public static TimestampToken create(ASN1Encodable token) throws IOException {
		// A CMS model object is used as it is; any other object is encoded as DER and parsed
		// again, so it must encode a ContentInfo.
		if (token instanceof CMS) {
			return create((CMS) token);
		}
		return create(token.toASN1Primitive().getEncoded(ASN1Encoding.DER));
	}

	private final CMSSignatureContainer signatureContainer;

	private ITimestampInfo timestampInfo;

	/**
	 * A structure that is not a timestamp is accepted here and only detected in getTimestampInfo.
	 */
	protected TimestampToken(CMS cms) {
		super();
		this.signatureContainer = new CMSSignatureContainer(cms);
	}

	public CMS getCms() {
		return signatureContainer.getCms();
	}

	@Override
	public byte[] getEncoded() throws IOException {
		return signatureContainer.getEncoded();
	}

	public Object getImpl() {
		return signatureContainer;
	}

	@Override
	public CMSSignatureContainer getSignatureContainer() {
		return signatureContainer;
	}

	/**
	 * The parsed TSTInfo.
	 *
	 * @throws IOException
	 *             if the token holds no valid TSTInfo
	 */
	@Override
	public synchronized ITimestampInfo getTimestampInfo() throws IOException {
		// A failure is not cached, so each later call checks again and throws again.
		if (timestampInfo == null) {
			if (!OID_TSTINFO.equals(signatureContainer.getSignedContentType())) {
				throw new IOException("not a timestamp token, content type "
						+ signatureContainer.getSignedContentType());
			}
			// Null when there is no encapsulated content and no detached content was set on the
			// container.
			byte[] content = signatureContainer.getSignedContent();
			if (content == null) {
				throw new IOException("timestamp token without TSTInfo");
			}
			timestampInfo = new Info(content);
		}
		return timestampInfo;
	}

	@Override
	public String toString() {
		try {
			// Building the text can trigger the first parse; any failure gives the fixed invalid
			// text instead of an exception.
			return "timestamp " + getTimestampInfo().getGenTime();
		} catch (IOException e) {
			return "timestamp (invalid)";
		}
	}

	/**
	 * The {@link ITimestampInfo} of a TSTInfo.
	 */
	static class Info implements ITimestampInfo, X509Extension {

		private final TSTInfo info;

		/**
		 * The time is read once in the constructor, so a malformed GeneralizedTime fails there and
		 * not in getGenTime.
		 */
		private final Date genTime;

		Info(byte[] encoded) throws IOException {
			try {
				this.info = TSTInfo.getInstance(encoded);
				this.genTime = info.getGenTime().getDate();
			} catch (IllegalArgumentException | ParseException e) {
				throw new IOException("invalid TSTInfo", e);
			}
		}

		private static BigInteger value(ASN1Integer value) {
			// The bytes are read as an unsigned magnitude, e.g. a one-byte encoding 0xFF gives
			// 255, not -1.
			return value == null ? null : value.getPositiveValue();
		}

		@Override
		public BigInteger getAccuracyMicros() {
			// Null when the accuracy is absent; a present accuracy that lacks this unit also gives
			// null.
			Accuracy accuracy = info.getAccuracy();
			return accuracy == null ? null : value(accuracy.getMicros());
		}

		@Override
		public BigInteger getAccuracyMillis() {
			Accuracy accuracy = info.getAccuracy();
			return accuracy == null ? null : value(accuracy.getMillis());
		}

		@Override
		public BigInteger getAccuracySeconds() {
			Accuracy accuracy = info.getAccuracy();
			return accuracy == null ? null : value(accuracy.getSeconds());
		}

		@Override
		public Set<String> getCriticalExtensionOIDs() {
			return getExtensionOIDs(true);
		}

		@Override
		public byte[] getEncoded() {
			try {
				return info.getEncoded(ASN1Encoding.DER);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		private Set<String> getExtensionOIDs(boolean critical) {
			// A new set on each call, empty rather than null when the TSTInfo has no extensions.
			Set<String> result = new HashSet<>();
			Extensions extensions = info.getExtensions();
			if (extensions != null) {
				for (ASN1ObjectIdentifier oid : critical ? extensions.getCriticalExtensionOIDs()
						: extensions.getNonCriticalExtensionOIDs()) {
					result.add(oid.getId());
				}
			}
			return result;
		}

		@Override
		public byte[] getExtensionValue(String oid) {
			Extensions extensions = info.getExtensions();
			if (extensions == null) {
				return null;
			}
			// A malformed dotted string makes the ASN1ObjectIdentifier constructor throw
			// IllegalArgumentException.
			Extension extension = extensions.getExtension(new ASN1ObjectIdentifier(oid));
			if (extension == null) {
				return null;
			}
			try {
				// The OCTET STRING is returned with its tag and length, as
				// X509Extension.getExtensionValue expects.
				return extension.getExtnValue().getEncoded(ASN1Encoding.DER);
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		public Date getGenTime() {
			return genTime;
		}

		@Override
		public String getMessageImprintAlgorithmName() {
			String oid = getMessageImprintAlgorithmOID();
			// An unknown hash algorithm keeps its dotted OID as its name.
			DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithmCanonical(oid);
			return algorithm == null ? oid : algorithm.getName();
		}

		@Override
		public String getMessageImprintAlgorithmOID() {
			return info.getMessageImprint().getHashAlgorithm().getAlgorithm().getId();
		}

		@Override
		public byte[] getMessageImprintAlgorithmParams() {
			ASN1Encodable parameters = info.getMessageImprint().getHashAlgorithm().getParameters();
			if (parameters == null) {
				return null;
			}
			try {
				return parameters.toASN1Primitive().getEncoded(ASN1Encoding.DER);
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		public byte[] getMessageImprintHash() {
			return info.getMessageImprint().getHashedMessage();
		}

		@Override
		public BigInteger getNonce() {
			// The nonce is returned as a signed value, unlike the serial number, which goes
			// through value.
			return info.getNonce() == null ? null : info.getNonce().getValue();
		}

		@Override
		public Set<String> getNonCriticalExtensionOIDs() {
			return getExtensionOIDs(false);
		}

		@Override
		public Boolean getOrdering() {
			// Null means the field is absent, which callers can tell apart from an explicit false.
			return info.getOrdering() == null ? null : Boolean.valueOf(info.getOrdering().isTrue());
		}

		@Override
		public String getPolicy() {
			return info.getPolicy() == null ? null : info.getPolicy().getId();
		}

		@Override
		public BigInteger getSerialNumber() {
			return value(info.getSerialNumber());
		}

		@Override
		public X500Principal getTsa() {
			GeneralName tsa = info.getTsa();
			// Only the directoryName form becomes a principal; a name in DNS, URI or any other
			// form gives null.
			if (tsa == null || tsa.getTagNo() != GeneralName.directoryName) {
				return null;
			}
			try {
				return new X500Principal(tsa.getName().toASN1Primitive().getEncoded(ASN1Encoding.DER));
			} catch (IOException | IllegalArgumentException e) {
				return null;
			}
		}

		/**
		 * A critical extension is not understood here.
		 */
		@Override
		public boolean hasUnsupportedCriticalExtension() {
			// No critical extension is handled here, so a single critical OID is enough to return
			// true.
			return !getCriticalExtensionOIDs().isEmpty();
		}
	}
}
