package de.obvara.security.method.cms.signature;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.rfc3161.TimeStampResp;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.method.cms.validation.CMSSignatureContainerValidator;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.method.cms.timestamp.TimestampTokenContainer;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.SignerInformation;

/**
 * A CMS (PKCS#7) signature container: a SignedData structure with one entry per signer info.
 */
public class CMSSignatureContainer extends CMSBasedSignatureContainer<CMSSignatureEntry> {

	/**
	 * Parse the container stored at locator. The signed data is the detached content (an
	 * IDocument, an ILocator or bytes) that the container signs; it may be <code>null</code>.
	 * <p>
	 * A timestamp token (content type TSTInfo) gives a {@link TimestampTokenContainer}, any other
	 * SignedData a {@link CMSSignatureContainer}. Returns <code>null</code> if the data is no CMS
	 * SignedData structure.
	 */
	public static CMSBasedSignatureContainer<?> getSignatureContainer(Object signedData, ILocator locator)
			throws IOException {
		if (locator == null) {
			return null;
		}
		byte[] encoded = getTimestampToken(LocatorTools.getBytes(locator));
		if (!isSignedData(encoded)) {
			return null;
		}
		byte[] trimmed = trimToFirstObject(encoded);
		if (trimmed.length == encoded.length && encoded[encoded.length - 1] == 0) {
			// length not readable from the header (indefinite form): take the object as read
			trimmed = readFirstObject(encoded).getEncoded();
		}
		encoded = trimmed;
		CMS cms = ASN1BasedTools.create(CMS.FACTORY, encoded);
		CMSBasedSignatureContainer<?> result;
		CMSSignatureContainer container = new CMSSignatureContainer(cms);
		if (TimestampToken.OID_TSTINFO.equals(container.getSignedContentType())) {
			result = new TimestampTokenContainer(cms, TimestampToken.create(cms));
		} else {
			result = container;
		}
		result.setDetachedContent(signedData);
		result.setLocator(locator);
		return result;
	}

	/**
	 * The time-stamp token of a whole time-stamp response (RFC 3161 TimeStampResp, as TSAs write
	 * <code>.tsr</code> files); any other data as it is.
	 */
	public static byte[] getTimestampToken(byte[] encoded) throws IOException {
		ASN1Primitive primitive = readFirstObject(encoded);
		if (primitive instanceof ASN1Sequence && ((ASN1Sequence) primitive).size() > 0
				&& ((ASN1Sequence) primitive).getObjectAt(0) instanceof ASN1Sequence) {
			TimeStampResp response = ASN1BasedTools.create(TimeStampResp.FACTORY, primitive.getEncoded());
			if (response.getTimeStampToken() != null) {
				return response.getTimeStampToken().getDEREncoded();
			}
		}
		return encoded;
	}

	/**
	 * <code>true</code> if encoded is a ContentInfo of type SignedData.
	 */
	protected static boolean isSignedData(byte[] encoded) {
		ASN1Primitive primitive = readFirstObject(encoded);
		if (!(primitive instanceof ASN1Sequence) || ((ASN1Sequence) primitive).size() < 1) {
			return false;
		}
		ASN1Encodable contentType = ((ASN1Sequence) primitive).getObjectAt(0);
		return CMSObjectIdentifiers.signedData.equals(contentType)
				|| PKCSObjectIdentifiers.signedData.equals(contentType);
	}

	/**
	 * The first ASN.1 object of the data (following bytes are ignored), or <code>null</code>.
	 */
	protected static ASN1Primitive readFirstObject(byte[] encoded) {
		if (encoded == null || encoded.length == 0) {
			return null;
		}
		try (ASN1InputStream in = new ASN1InputStream(encoded)) {
			return in.readObject();
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * The bytes of the first DER object (a signature embedded in a PDF is padded with zeros); the
	 * bytes as they are if the length cannot be read.
	 */
	public static byte[] trimToFirstObject(byte[] encoded) {
		if (encoded == null || encoded.length < 2) {
			return encoded;
		}
		int pos = 1;
		if ((encoded[0] & 0x1f) == 0x1f) {
			// high tag number form
			while (pos < encoded.length && (encoded[pos] & 0x80) != 0) {
				pos++;
			}
			pos++;
		}
		if (pos >= encoded.length) {
			return encoded;
		}
		int first = encoded[pos++] & 0xff;
		long length;
		if (first < 0x80) {
			length = first;
		} else {
			int count = first & 0x7f;
			if (count == 0 || count > 4 || pos + count > encoded.length) {
				// indefinite or unreadable length
				return encoded;
			}
			length = 0;
			for (int i = 0; i < count; i++) {
				length = (length << 8) | (encoded[pos++] & 0xff);
			}
		}
		long total = pos + length;
		if (total >= encoded.length) {
			return encoded;
		}
		return java.util.Arrays.copyOf(encoded, (int) total);
	}

	private List<CMSSignatureEntry> entries;

	public CMSSignatureContainer(CMS cms) {
		super(cms);
	}

	@Override
	protected void cmsChanged() {
		entries = null;
	}

	/**
	 * One entry per signer info, in their order. A structure that cannot be read has no entries.
	 */
	@Override
	public synchronized List<CMSSignatureEntry> getEntries() {
		if (entries == null) {
			List<CMSSignatureEntry> result = new ArrayList<>();
			try {
				int index = 0;
				for (SignerInformation signer : getCMSSignedData().getSignerInfos().getSigners()) {
					result.add(createEntry(signer, index++));
				}
			} catch (IOException e) {
				return Collections.emptyList();
			}
			entries = Collections.unmodifiableList(result);
		}
		return entries;
	}

	/**
	 * The signer infos are validated against the signed content.
	 */
	@Override
	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new CMSSignatureContainerValidator();
	}

	protected CMSSignatureEntry createEntry(SignerInformation signer, int index) {
		return new CMSSignatureEntry(this, signer, index);
	}
}
