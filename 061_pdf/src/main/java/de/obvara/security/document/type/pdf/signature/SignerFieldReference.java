/*
 * Presents a signature field that is known only through an argument bag, resolving the real field
 * reference again on every call through PDFDocumentSigner.getFieldReference. Annotation, document,
 * position, size, newness and visibility are all delegated to whatever reference that resolution
 * returns. Label, description, tip and field name all come from getLabel. Each successful
 * resolution is written back into the same args under "field".
 */
package de.obvara.security.document.type.pdf.signature;

import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;

import java.awt.geom.Point2D;

/**
 * This is a signature handle that works with a reference to the handle only.
 * 
 */
public class SignerFieldReference implements IFieldReference, IPresentationSupport {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The only state: it is the input for every resolution and also receives the resolved
	 * reference.
	 */
	private IArgs args;

	public SignerFieldReference(IArgs args_) {
		super();
		this.args = args_;
	}

	/**
	 * Needs no document-specific copy, because resolution always goes through args, so the
	 * document is ignored.
	 */
	public IFieldReference createInContext(PDDocument doc) {
		return this;
	}

	@Override
	public PDAnnotation getAnnotation() {
		return getReference().getAnnotation();
	}

	public IArgs getArgs() {
		return args;
	}

	public String getDescription() {
		return getLabel();
	}

	@Override
	public PDDocument getDocument() {
		return getReference().getDocument();
	}

	@Override
	public PDAcroFormField getField() {
		IFieldReference fieldRef = getReference();
		// Only this getter accepts an unresolved reference and returns null; the other delegating
		// getters dereference the result directly and need a resolvable reference.
		if (fieldRef == null) {
			return null;
		}
		return fieldRef.getField();
	}

	@Override
	public String getFieldName() {
		return getLabel();
	}

	public String getIconName() {
		return null;
	}

	@Override
	public String getLabel() {
		// A new field has no qualified name yet, so it gets the bundle text; otherwise getField
		// must be non-null for the qualified name.
		if (getReference().isNew()) {
			return Msg.getString("SignerFieldReference.FieldLabel");
		}
		return getField().getQualifiedName();
	}

	@Override
	public Point2D getPosition() {
		return getReference().getPosition();
	}

	protected IFieldReference getReference() {
		IFieldReference fieldRef;
		// A ConversionException is not expected here and becomes UnreachableCodeError; a null
		// result leaves args untouched.
		try {
			fieldRef = PDFDocumentSigner.getFieldReference(getArgs());
		} catch (ConversionException ex) {
			throw new UnreachableCodeError();
		}
		if (fieldRef != null) {
			getArgs().put("field", fieldRef);
		}
		return fieldRef;
	}

	@Override
	public Point2D getSize() {
		return getReference().getSize();
	}

	public String getTip() {
		return getLabel();
	}

	@Override
	public boolean isNew() {
		return getReference().isNew();
	}

	@Override
	public boolean isVisible() {
		return getReference().isVisible();
	}

}
