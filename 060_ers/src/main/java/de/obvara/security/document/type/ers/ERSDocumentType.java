/*
 * Defines the ERS document type as a single shared instance that builds ERSDocument objects. It
 * builds them either from an already parsed EvidenceRecord or by loading one through a locator. It
 * also supplies the type's base name, base type, default extension and MIME type. Both create
 * paths go through createDocument, which returns null instead of a document when no record is at
 * hand.
 */
package de.obvara.security.document.type.ers;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.method.ers.basic.EvidenceRecord;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

/**
 * The document type for ERS documents.
 * 
 */
public class ERSDocumentType
		extends
		CommonDocumentType<ERSDocument, de.obvara.security.method.ers.basic.EvidenceRecord> {

	public static final String BASE_TYPE = "ERS"; //$NON-NLS-1$

	/**
	 * The type's identifier is its fully qualified class name.
	 */
	public static final String ID = ERSDocumentType.class.getName();

	public static final IDocumentType INSTANCE = new ERSDocumentType();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Any impl that is not an EvidenceRecord, null included, is handed on as null, so the caller
	 * gets a null document rather than a ClassCastException.
	 */
	@Override
	protected ERSDocument basicCreateFromImpl(ILocator locator, Object impl) {
		EvidenceRecord er = null;
		if (impl instanceof EvidenceRecord) {
			er = (EvidenceRecord) impl;
		}
		return createDocument(locator, er);
	}

	@Override
	protected ERSDocument basicCreateFromLocator(ILocator locator, IArgs args)
			throws IOException {
		return createDocument(locator, EvidenceRecord.load(locator));
	}

	@Override
	protected ERSDocument basicCreateNew(IArgs args) {
		return null;
	}

	/**
	 * A null record yields null, so a failed lookup or a wrong impl type never produces a document
	 * without content.
	 */
	protected ERSDocument createDocument(ILocator locator,
			de.obvara.security.method.ers.basic.EvidenceRecord ers) {
		if (ers == null) {
			return null;
		}
		return new ERSDocument(this, locator, ers);
	}

	@Override
	protected String getBaseName(Object impl) {
		return Msg.getString("ERSDocument.BaseName"); //$NON-NLS-1$
	}

	@Override
	protected String getBaseType(Object impl) {
		return BASE_TYPE;
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "ers"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/rfc4998"; //$NON-NLS-1$
	}

	/**
	 * The label is the fixed base type string, independent of locale, unlike the base name, which
	 * is read from the message bundle.
	 */
	public String getLabel() {
		return BASE_TYPE;
	}

}
