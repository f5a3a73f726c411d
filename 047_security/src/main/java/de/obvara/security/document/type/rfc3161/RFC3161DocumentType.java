/*
 * Describes the RFC3161 timestamp document type and builds RFC3161Document instances that wrap a
 * CMS structure. A document comes either from an existing object (a CMS, or a CMSSignature holding
 * one) or from a locator, whose bytes are cut down to the embedded timestamp token before CMS
 * parsing. Both paths end in createDocument, which returns null when no CMS is available. New
 * documents can't be created from scratch.
 */
package de.obvara.security.document.type.rfc3161;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.common.CommonDocumentType;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

/**
 * Specific {@link IDocumentType} dealing with PKCS#7 RFC3161 timestamp
 * responses.
 * 
 */
public class RFC3161DocumentType extends CommonDocumentType<RFC3161Document, CMS> {

	public static final String BASE_TYPE = "RFC3161";

	public static final String ID = RFC3161DocumentType.class.getName();

	public static final IDocumentType INSTANCE = new RFC3161DocumentType();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected RFC3161Document basicCreateFromImpl(ILocator locator, Object impl) {
		// An impl that is neither a CMS nor a CMSSignature leaves signedData null, so no document
		// is created.
		CMS signedData = null;
		if (impl instanceof CMS) {
			signedData = (CMS) impl;
		}
		if (impl instanceof CMSSignature) {
			signedData = ((CMSSignature) impl).getCMS();
		}
		return createDocument(locator, signedData);
	}

	@Override
	protected RFC3161Document basicCreateFromLocator(ILocator locator,
			IArgs args) throws IOException {
		// The CMS is parsed from the extracted token bytes, but the document keeps the original
		// locator.
		byte[] encoded = CMSSignatureContainer.getTimestampToken(LocatorTools.getBytes(locator));
		return createDocument(locator, CMS.createFromLocator(new ByteArrayLocator(encoded, locator.getName())));
	}

	@Override
	protected RFC3161Document basicCreateNew(IArgs args) {
		// RFC3161 timestamp files can not be created directly
		return null;
	}

	protected RFC3161Document createDocument(ILocator locator, CMS envelopedData) {
		if (envelopedData == null) {
			return null;
		}
		return new RFC3161Document(this, locator, envelopedData);
	}

	@Override
	protected String getBaseName(Object impl) {
		// The base name comes from the message bundle and doesn't depend on impl.
		return Msg.getString("RFC3161Document.BaseName");
	}

	@Override
	protected String getBaseType(Object impl) {
		return BASE_TYPE;
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "tsr";
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/timestamp";
	}

	public String getLabel() {
		return BASE_TYPE;
	}


}
