/*
 * Base for document processor factories. basicCreateInstance resolves the target document from the
 * "document" argument, or else the current document, and passes it with the arguments to the
 * subclass's basicCreateDocumentProcessor. It also supplies presentation data: label, tip,
 * description and icon name, set through setters or read as attributes in configure.
 */
package de.obvara.processor.document.common;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.processor.document.standard.IDocumentProcessor;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * The base of the factories of document processors: the processor is created for the document
 * in the argument "document" (else the current document).
 */
@SuppressWarnings("rawtypes")
public abstract class CommonDocumentProcessorFactory extends CommonProcessorFactory
		implements IPresentationSupport {

	private String label;

	private String tip;

	private String description;

	private String iconName;

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	/**
	 * The label set (or configured as attribute "label"), else the class name without "Factory".
	 */
	@Override
	public String getLabel() {
		if (label != null) {
			return label;
		}
		String name = getClass().getSimpleName();
		// Strips a trailing "Factory": "SignerFactory" gives "Signer", and a class named just
		// "Factory" gives an empty label.
		return name.endsWith("Factory") ? name.substring(0, name.length() - "Factory".length()) : name;
	}

	@Override
	public String getTip() {
		// With no tip set, the tip is the label, including the class-name fallback.
		return tip == null ? getLabel() : tip;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}


	public static final String ARG_DOCUMENT = "document";

	protected abstract CommonProcessor basicCreateDocumentProcessor(IDocument doc, IArgs args)
			throws ObjectCreationException;

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) throws ObjectCreationException {
		IDocument document;
		try {
			// A document that cannot be loaded turns into an ObjectCreationException, so callers
			// see one failure type.
			document = DocumentTools.getDocumentOrCurrent(args, ARG_DOCUMENT);
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		// Null means the argument was missing and there was no current document either.
		if (document == null) {
			throw new ObjectCreationException("'" + ARG_DOCUMENT + "' required");
		}
		return basicCreateDocumentProcessor(document, args);
	}

	/**
	 * Also reads the attributes "label", "tip", "description" and "iconName".
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		// The base configuration runs first. Each attribute read then passes the current field
		// value as its fallback, so a value set earlier through a setter survives when its
		// attribute is absent.
		super.configure(element);
		label = element.attributeValue("label", label);
		tip = element.attributeValue("tip", tip);
		description = element.attributeValue("description", description);
		iconName = element.attributeValue("iconName", iconName);
	}

	@Override
	public Class getResultType() {
		return IDocumentProcessor.class;
	}

}
