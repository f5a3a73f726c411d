/*
 * Presents a CMS SignedData structure as a detached signature container whose entries are one
 * PKCS7SignatureEntry per signer info. The static factory parses the CMS from a locator and picks
 * a timestamp container for TSTInfo content or a "tsr" locator, a plain container for signed data
 * without encapsulated content, and null otherwise. Results are cached per locator in a map stored
 * as an attribute on the signature object when that object supports attributes. Each container
 * keeps its signature locator and a reference to the signed data, which entries fall back to when
 * the CMS holds no content.
 */
package de.obvara.security.method.pkcs7.verification;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.EncapsulatedContentInfo;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorByReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class PKCS7SignatureContainer extends AbstractSignatureContainer {

	/**
	 * Key under which the locator-to-container map is stored on the signature object.
	 */
	private static final Attribute ATTR_SIGNATURECONTAINERS = new Attribute(
			"signatureContainers");//$NON-NLS-1$

	/**
	 * 
	 * @return The parsed signature container.
	 */
	public static ISignatureContainer getSignatureContainer(
			Object signatureObject, ILocator signatureLocator)
			throws IOException {
		PKCS7SignatureContainer theSignatureContainer = null;
		Map<ILocator, PKCS7SignatureContainer> signatureContainers = null;
		// check in the attribute support for a matching Signature
		if (signatureObject instanceof IAttributeSupport) {
			// The map is created and stored on first use so later calls for the same object and
			// locator reuse the parsed container.
			signatureContainers = (Map<ILocator, PKCS7SignatureContainer>) ((IAttributeSupport) signatureObject)
					.getAttribute(ATTR_SIGNATURECONTAINERS);
			if (signatureContainers == null) {
				signatureContainers = new HashMap<ILocator, PKCS7SignatureContainer>();
				((IAttributeSupport) signatureObject).setAttribute(
						ATTR_SIGNATURECONTAINERS, signatureContainers);
			} else {
				theSignatureContainer = signatureContainers
						.get(signatureLocator);
			}
		}
		// A cache hit skips parsing entirely; a miss parses the CMS from the locator.
		if (theSignatureContainer == null) {
			CMS cms = CMS.createFromLocator(signatureLocator);
			if (cms.isSignedData()) {
				EncapsulatedContentInfo encapsulatedContentInfo = cms
						.getSignedData().getEncapContentInfo();
				if (encapsulatedContentInfo
						.isContentTypeId(PKCSObjectIdentifiers.id_ct_TSTInfo)
						|| "tsr".equals(signatureLocator.getType())) {
					// timestamp token
					theSignatureContainer = new PKCS7TimestampContainer(cms);
				} else {
					// Signed data with encapsulated content gets no container, so the method
					// returns null for it, as it does for CMS that is not SignedData.
					if (encapsulatedContentInfo.getContent() == null) {
						// don't accept signatures with attached content
						// e.g. in case of an "p7m" file
						theSignatureContainer = new PKCS7SignatureContainer(cms);
					}
				}
				if (theSignatureContainer != null) {
					theSignatureContainer.setLocator(signatureLocator);
					LocatorByReference signedDataReference = null;
					// When the signature object can supply a locator, it becomes the signed-data
					// reference; otherwise the reference stays null.
					if (signatureObject instanceof ILocatorSupport) {
						signedDataReference = new LocatorByReference(
								(ILocatorSupport) signatureObject);
					}
					theSignatureContainer
							.setSignedDataLocator((ILocator) signedDataReference);
					// Only successful results are cached; a null result is parsed again on the
					// next call.
					if (signatureContainers != null) {
						signatureContainers.put(signatureLocator,
								theSignatureContainer);
					}
				}
			}
		}
		return theSignatureContainer;
	}

	private PKCS7Signature pkcs7Signature;

	private ILocator locator;

	private ILocator signedDataLocator;

	/**
	 * Built once by getSignatureEntries; position i holds the entry for signer info i.
	 */
	private List signatureEntries;

	public PKCS7SignatureContainer(CMS signatureObject) {
		this(new PKCS7Signature(signatureObject));
	}

	public PKCS7SignatureContainer(PKCS7Signature pkcs7Signature) {
		super(pkcs7Signature.getCMS());
		this.pkcs7Signature = pkcs7Signature;
	}

	public byte[] getBytes() {
		return getPkcs7Signature().getBytes();
	}

	public CMS getCms() {
		return (CMS) getImpl();
	}

	public String getContentType() {
		return "application/pkcs7-signature"; //$NON-NLS-1$
	}

	public Set<String> getDigestAlgorithmsUsed() {
		Set<String> result = new HashSet<String>();
		Iterator<PKCS7SignatureEntry> i = getSignatureEntries().iterator();
		while (i.hasNext()) {
			PKCS7SignatureEntry entry = i.next();
			result.add(entry.getDigestAlgorithmName());
		}
		return result;
	}

	/**
	 * Without a set locator, wraps the encoded bytes in an in-memory locator typed "embedded" and
	 * keeps it; getTypedName still sees a null locator at that point, so the name is
	 * "signature.p7s".
	 */
	public ILocator getLocator() {
		if (locator == null) {
			locator = new ByteArrayLocator(getBytes(), "embedded", //$NON-NLS-1$
					getTypedName());
		}
		return locator;
	}

	public PKCS7Signature getPkcs7Signature() {
		return pkcs7Signature;
	}

	@Override
	public List getEntries() {
		return getSignatureEntries();
	}

	/**
	 * Synchronized so concurrent first calls build a single list.
	 */
	@Override
	public synchronized List getSignatureEntries() {
		if (signatureEntries == null) {
			signatureEntries = new ArrayList();
			for (int i = 0, l = getPkcs7Signature().getSignerInfosSize(); i < l; i++) {
				PKCS7SignatureEntry entry = new PKCS7SignatureEntry(this, i);
				signatureEntries.add(entry);
			}
		}
		return signatureEntries;
	}

	public byte[] getSignedContent() {
		return getPkcs7Signature().getSignedContent();
	}

	public ILocator getSignedDataLocator() {
		return signedDataLocator;
	}

	public int getSize() {
		return getPkcs7Signature().getSignerInfosSize();
	}

	public String getTypedName() {
		if (locator != null) {
			return locator.getTypedName();
		}
		return "signature.p7s"; //$NON-NLS-1$
	}

	public boolean isDetached() {
		return true;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setSignedDataLocator(ILocator signedDataReference) {
		this.signedDataLocator = signedDataReference;
	}
}
