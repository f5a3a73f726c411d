/*
 * Base for entries that tie one PDSignature dictionary to its PDFSignatureContainer, independent
 * of the value format stored in the signature. Attribute get, set and remove are delegated to the
 * PDSignature, so entries created again for the same signature see the same attributes. The signed
 * document is located either through the revision that defines the signature object or, failing
 * that, through the ByteRange. Subclasses supply the hash algorithm and add adapters.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.app.validation.ISignatureContainerEntryExtender;
import de.obvara.security.method.pdf.validation.PDFValidationDataExtender;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorViewport;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.List;

/**
 * Abstract base class for the entries of the {@link ISignatureContainer}
 * implementation {@link PDFSignatureContainer}. It provides access to the
 * actual document object (a PDFSignature = dictionary with Type = Sig). But is
 * not tied to the actual value format used in the signature (PKCS#7 CMS
 * messages).
 * 
 */
public abstract class PDFSignatureContainerEntry implements ISignatureContainerEntry,
		IExtendedValidationDataSupport, IAdapterSupport {

	private static final ILogger Log = PACKAGE.Log;

	private final PDSignature pdSignature;

	private final PDFSignatureContainer signatureContainer;

	protected PDFSignatureContainerEntry(PDFSignatureContainer signatureContainer,
			PDSignature pdSignature) {
		super();
		this.signatureContainer = signatureContainer;
		this.pdSignature = pdSignature;
	}

	/**
	 * The only adapter offered here is a validation data extender; every other class yields null,
	 * and subclasses check their own classes before falling back to this.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> clazz) {
		if (clazz == ISignatureContainerEntryExtender.class) {
			return (T) new PDFValidationDataExtender();
		}
		return null;
	}

	@Override
	final public Object getAttribute(Object key) {
		return getPDSignature().getAttribute(key);
	}

	public PDDocument getDoc() {
		return getPDSignature().getDoc();
	}

	/**
	 * Validation data comes from the document-level security store, not from this signature.
	 */
	@Override
	public IExtendedValidationData getExtendedValidationData() {
		return PDFDocumentSecurityStore.get(getDoc());
	}

	@Override
	public abstract AlgorithmSpec getHashAlgorithmSpec();

	@Override
	public Object getImpl() {
		return getPDSignature();
	}

	public PDSignature getPDSignature() {
		return this.pdSignature;
	}

	@Override
	public PDFSignatureContainer getSignatureContainer() {
		return this.signatureContainer;
	}

	/**
	 * Prefers the locator of the revision that contains the signature and falls back to computing
	 * the region from the ByteRange.
	 */
	public ILocator getSignedDocument() {
		COSTools.IRevision revision = getSignedRevision();
		if (revision != null) {
			return revision.createLocator();
		}

		ILocator docLocator = getDoc().getLocator();
		if (docLocator == null) {
			return null;
		}
		// calculate the region in the signature ByteRange
		long start = 0;
		long totalLength = 0;

		COSArray ranges = getPDSignature().cosGetByteRange();
		// The ByteRange needs an even count of at least two numbers. Its last offset/length pair
		// marks the end of the signed bytes, and the view starts at zero: [0 840 960 1200] gives
		// an end of 960 + 1200 = 2160. Any other shape returns null.
		if (ranges != null && ranges.size() >= 2 && (ranges.size() % 2) == 0) {
			long offset = ranges.get(ranges.size() - 2).asInteger().longValue();
			long length = ranges.get(ranges.size() - 1).asInteger().longValue();
			start = 0;
			totalLength = offset + length;

		} else {
			return null;
		}
		LocatorViewport locator = new LocatorViewport(docLocator);
		locator.setStart(start);
		locator.setEnd(start + totalLength);
		// The view is read-only so the signed bytes cannot be changed through it.
		locator.setReadOnly();
		return locator;
	}

	/**
	 * Returns the first revision, in the order COSTools.getRevisions lists them, that defines the
	 * signature's object number; a read failure is logged and yields null.
	 */
	public COSTools.IRevision getSignedRevision() {
		int objectNumber = getPDSignature().cosGetObject().getIndirectObject().getKey()
				.getObjectNumber();
		List<COSTools.IRevision> versions;
		try {
			versions = COSTools.getRevisions(getDoc().cosGetDoc());
		} catch (IOException | COSLoadException e) {
			Log.warn(e.getMessage(), e);
			return null;
		}
		return versions.stream()
				.filter(rev -> rev.definesObject(objectNumber))
				.findFirst().orElse(null);
	}

	@Override
	final public Object removeAttribute(Object key) {
		return getPDSignature().removeAttribute(key);
	}

	@Override
	final public Object setAttribute(Object key, Object o) {
		return getPDSignature().setAttribute(key, o);
	}

}
