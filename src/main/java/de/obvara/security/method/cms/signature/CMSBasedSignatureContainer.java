package de.obvara.security.method.cms.signature;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSTypedData;

/**
 * Base of the signature containers that are a CMS SignedData structure. The structure is kept as
 * {@link CMS} model object; reading is done on its BouncyCastle form.
 */
public abstract class CMSBasedSignatureContainer<T extends ISignatureContainerEntry> extends
		AbstractSignatureContainer<T> {

	private CMS cms;

	private CMSSignedData signedData;

	private ILocator locator;

	/**
	 * The detached signed data: an {@link IDocument}, an {@link ILocator} or a byte array (may be
	 * <code>null</code>).
	 */
	private Object detachedContent;

	protected CMSBasedSignatureContainer(CMS cms) {
		super(cms);
		this.cms = cms;
	}

	public CMS getCms() {
		return cms;
	}

	/**
	 * The BouncyCastle view of the structure.
	 */
	public CMSSignedData getCMSSignedData() throws IOException {
		if (signedData == null) {
			signedData = CMSSignature.toSignedData(cms);
		}
		return signedData;
	}

	@Override
	public String getContentType() {
		return "application/pkcs7-signature"; //$NON-NLS-1$
	}

	public Object getDetachedContent() {
		return detachedContent;
	}

	/**
	 * The DER encoding of the structure.
	 */
	public byte[] getEncoded() throws IOException {
		return cms.toASN1Primitive().getEncoded(ASN1Encoding.DER);
	}

	@Override
	public Object getImpl() {
		return cms;
	}

	/**
	 * Where the encoded container is stored; if none was set, a locator over the current encoding.
	 */
	@Override
	public ILocator getLocator() {
		if (locator == null) {
			try {
				return new ByteArrayLocator(getEncoded(), "signature.p7s"); //$NON-NLS-1$
			} catch (IOException e) {
				throw new IllegalStateException("CMS structure cannot be encoded", e);
			}
		}
		return locator;
	}

	/**
	 * The signed content: the encapsulated content, else the detached content, else
	 * <code>null</code>.
	 */
	public byte[] getSignedContent() throws IOException {
		CMSTypedData content = getCMSSignedData().getSignedContent();
		if (content != null && content.getContent() instanceof byte[]) {
			return (byte[]) content.getContent();
		}
		Object detached = getDetachedContent();
		if (detached instanceof IDocument) {
			detached = ((IDocument) detached).getLocator();
		}
		if (detached instanceof ILocator) {
			return LocatorTools.getBytes((ILocator) detached);
		}
		if (detached instanceof byte[]) {
			return (byte[]) detached;
		}
		return null;
	}

	/**
	 * The OID of the encapsulated content type.
	 */
	public String getSignedContentType() throws IOException {
		return getCMSSignedData().getSignedContentTypeOID();
	}

	@Override
	public boolean isDetached() {
		try {
			return getCMSSignedData().isDetachedSignature();
		} catch (IOException e) {
			throw new IllegalStateException("CMS structure cannot be read", e);
		}
	}

	/**
	 * Replace the structure (e.g. after adding validation data). A locator set before no longer
	 * holds the current encoding and is dropped.
	 */
	public void setCms(CMS cms) {
		this.cms = cms;
		this.signedData = null;
		ILocator oldLocator = this.locator;
		this.locator = null;
		if (oldLocator != null) {
			locatorChanged(oldLocator, null);
		}
		cmsChanged();
	}

	/**
	 * Replace the structure by its BouncyCastle form.
	 */
	protected void setCMSSignedData(CMSSignedData signedData) throws IOException {
		setCms(ASN1BasedTools.create(CMS.FACTORY, signedData.getEncoded(ASN1Encoding.DER)));
		this.signedData = signedData;
	}

	/**
	 * Called when the structure was replaced; the entries must be rebuilt.
	 */
	protected void cmsChanged() {
	}

	public void setDetachedContent(Object detachedContent) {
		this.detachedContent = detachedContent;
	}

	public void setLocator(ILocator locator) {
		ILocator oldValue = this.locator;
		this.locator = locator;
		locatorChanged(oldValue, locator);
	}
}
