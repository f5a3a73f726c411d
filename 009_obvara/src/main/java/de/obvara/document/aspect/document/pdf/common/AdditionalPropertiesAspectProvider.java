/*
 * Produces an additional-properties aspect for a PDF by reading eight information fields from the
 * underlying PDF object. Each value is stored under a key looked up from the package message
 * bundle. Each getAspect call builds a new aspect, so nothing is kept between calls.
 */
package de.obvara.document.aspect.document.pdf.common;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.type.common.AdditionalPropertiesAspect;
import de.obvara.document.aspect.type.common.AdditionalPropertiesAspectType;
import de.obvara.document.model.IDocument;
import de.obvara.document.type.pdf.PDFDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.InternalServerErrorException;

import org.springframework.beans.factory.annotation.Autowired;

public class AdditionalPropertiesAspectProvider extends PDFAspectProvider {

	/**
	 * The aspect type arrives by Spring constructor injection and is handed to the base provider,
	 * where getType later returns it.
	 */
	public AdditionalPropertiesAspectProvider(
			@Autowired AdditionalPropertiesAspectType type) {
		super(type);
	}

	protected void build(IDocument document, AdditionalPropertiesAspect aspect) {
		try {
			// Requires a PDFDocument whose implementation object is a PDDocument; any other type
			// fails the cast and lands in the catch below.
			PDDocument pdDoc = (PDDocument) ((PDFDocument) document).getImpl();
			aspect.getProperties().put(
					PACKAGE.Messages
							.getString("AdditionalPropertiesAspectProvider.keyAuthor"), //$NON-NLS-1$
					pdDoc.getAuthor());
			aspect.getProperties()
					.put(PACKAGE.Messages
							.getString("AdditionalPropertiesAspectProvider.keyCreationDate"), //$NON-NLS-1$
							pdDoc.getCreationDateString());
			aspect.getProperties()
					.put(PACKAGE.Messages
							.getString("AdditionalPropertiesAspectProvider.keyCreator"), //$NON-NLS-1$
							pdDoc.getCreator());
			aspect.getProperties()
					.put(PACKAGE.Messages
							.getString("AdditionalPropertiesAspectProvider.keyKeywords"), //$NON-NLS-1$
							pdDoc.getKeywords());
			aspect.getProperties()
					.put(PACKAGE.Messages
							.getString("AdditionalPropertiesAspectProvider.keyModDate"), //$NON-NLS-1$
							pdDoc.getModDateString());
			aspect.getProperties()
					.put(PACKAGE.Messages
							.getString("AdditionalPropertiesAspectProvider.keyProducer"), //$NON-NLS-1$
							pdDoc.getProducer());
			aspect.getProperties()
					.put(PACKAGE.Messages
							.getString("AdditionalPropertiesAspectProvider.keySubject"), //$NON-NLS-1$
							pdDoc.getSubject());
			aspect.getProperties()
					.put(PACKAGE.Messages
							.getString("AdditionalPropertiesAspectProvider.keyTitle"), //$NON-NLS-1$
							pdDoc.getTitle());
		} catch (Exception e) {
			// Any failure while reading, including a failed cast, is rethrown as an
			// InternalServerErrorException (HTTP 500), with the original exception as its cause.
			throw new InternalServerErrorException("error reading PDF document",
					e);
		}
	}

	@Override
	public IAspect getAspect(IDocument document, IArgs args) {
		// build fills the property map in place, so the returned aspect already carries all eight
		// entries.
		AdditionalPropertiesAspect aspect = new AdditionalPropertiesAspect(
				getType(), document);
		build(document, aspect);
		return aspect;
	}
}
