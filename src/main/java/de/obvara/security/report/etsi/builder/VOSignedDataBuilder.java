/*
 * Supplies the common validation object builder hooks for a signed document: the bytes read
 * through the document's locator and the signed-data object type URI. A read failure surfaces as a
 * BuilderException.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.document.model.IDocument;
import de.obvara.security.report.etsi.ValidationObjectType;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

/**
 * Builds the validation object of a signed document.
 */
public class VOSignedDataBuilder extends CommonValidationObjectBuilder {

	private final IDocument document;

	public VOSignedDataBuilder(ValidationReportBuilderContext context, IDocument document) {
		super(context);
		this.document = document;
	}

	@Override
	protected byte[] getEncoded() throws BuilderException {
		// Without a document or a locator there are no bytes to read, so null is returned instead
		// of an exception.
		if (document == null || document.getLocator() == null) {
			return null;
		}
		try {
			return LocatorTools.getBytes(document.getLocator());
		} catch (IOException e) {
			throw new BuilderException(e);
		}
	}

	@Override
	protected String getObjectType() {
		return ValidationObjectType.SIGNEDDATA.getUri();
	}

}
