/*
 * Produces a timestamp attribute holding the CMS of a timestamp token. The token first comes from
 * the builder's signature data, when that data supports timestamps. Otherwise, a configured
 * ITimestampCreator is asked to stamp a digest of the signer's signature value. The first token
 * found is cached in the encoder and reused by every later getAttribute call, whatever builder or
 * signerInfo those calls pass. When neither source yields a token, no attribute is returned.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeTimestamp;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.method.cms.signature.CMSBasedSignatureContainer;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.timestamp.ITimestampSupport;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class TimestampEncoder implements IAttributeEncoder {

	private static final ILogger Log = PACKAGE.Log;

	private final ITimestampCreator timestampCreator;

	/**
	 * Cached token that, once set, is never cleared, so one encoder instance keeps producing the
	 * attribute for the same token.
	 */
	private ITimestampToken timestamp;

	/**
	 * Used only for the creator request, so changing it after a token is cached has no effect.
	 */
	private String digestAlgorithmName = "SHA256";

	public TimestampEncoder(ITimestampCreator timestampCreator) {
		super();
		this.timestampCreator = timestampCreator;
	}

	protected Attribute createAttribute() {
		AttributeTimestamp attrTimestamp = AttributeTimestamp.FACTORY.createNew();
		// Assumes the token's container is a CMSBasedSignatureContainer, since the cast throws
		// ClassCastException otherwise. This must only run after timestamp has been set.
		CMSBasedSignatureContainer pkcs7 = (CMSBasedSignatureContainer) timestamp
				.getSignatureContainer();
		attrTimestamp.addTimestamp(pkcs7.getCms());
		return attrTimestamp;
	}

	protected ITimestampToken createFromSignatureData(ICMSSignatureContainerBuilder builder) {
		ISignatureData signature = builder.getSignatureData();
		// Signature data that does not implement ITimestampSupport yields null, which hands over
		// to the creator path.
		if (signature instanceof ITimestampSupport) {
			return ((ITimestampSupport) signature).getTimestamp();
		} else {
			return null;
		}
	}

	protected ITimestampToken createFromTimestampCreator(CMS cms, SignerInfo signerInfo)
			throws IOException {
		if (getTimestampCreator() == null) {
			return null;
		}
		// The signature value must already be present in signerInfo, and the digest covers only
		// those raw bytes.
		byte[] signature = signerInfo.getSignature().getBytes();
		IDigest digest;
		IDigester digester;
		try {
			// An unknown algorithm name surfaces as an IOException rather than skipping the
			// attribute.
			digester = DigestTools.createDigester(getDigestAlgorithmName());
		} catch (NoSuchAlgorithmException e1) {
			throw new IOException(e1.getMessage(), e1);
		}
		digest = digester.digest(signature);
		try {
			ITimestampResponse response = getTimestampCreator().createTimestamp(
					new PlainTimestampRequest(digest));
			// A missing creator silently yields null, but a creator that answers without a token
			// is treated as an error.
			if (response.getTimestamp() == null) {
				throw new IOException("timestamp attribute could not be created");
			}
			return response.getTimestamp();
		} catch (SecurityApplicationException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public Attribute getAttribute(ICMSSignatureContainerBuilder builder, CMS cms,
			SignerInfo signerInfo) throws IOException {
		if (timestamp == null) {
			// a potentially provided timestamp of signaturedata will get
			// precedence
			// over the generically configured remote call;
			timestamp = createFromSignatureData(builder);
			if (timestamp == null) {
				timestamp = createFromTimestampCreator(cms, signerInfo);
			}
			if (timestamp == null) {
				// no timestamp present - or at least not available; silently
				// skip
				// creation of an attribute
				return null;
			}
		}
		return createAttribute();
	}

	public String getDigestAlgorithmName() {
		return digestAlgorithmName;
	}

	public ITimestampCreator getTimestampCreator() {
		return timestampCreator;
	}

	@Override
	public boolean isToBeSigned() {
		// Returns false, as the token here is derived from the signature value in signerInfo and
		// so only becomes available once that value exists.
		return false;
	}

	public void setDigestAlgorithmName(String digestAlgorithmName) {
		this.digestAlgorithmName = digestAlgorithmName;
	}

}
