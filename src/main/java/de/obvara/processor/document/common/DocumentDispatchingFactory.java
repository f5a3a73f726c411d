package de.obvara.processor.document.common;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * Creates the processor of one kind (its method name, for example "Signer") for the document in
 * the argument "document": the factory registered in the {@link Outlet} under
 * "&lt;document type id&gt;.&lt;method name&gt;" creates it.
 */
@SuppressWarnings("rawtypes")
public abstract class DocumentDispatchingFactory extends CommonFactory implements IPresentationSupport {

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
		return name.endsWith("Factory") ? name.substring(0, name.length() - "Factory".length()) : name;
	}

	@Override
	public String getTip() {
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

	@Override
	public Object createInstance(IArgs args) throws ObjectCreationException {
		IDocument document;
		try {
			document = DocumentTools.getDocumentOrCurrent(args, ARG_DOCUMENT);
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		if (document == null) {
			throw new ObjectCreationException("'" + ARG_DOCUMENT + "' required");
		}
		String id = getFactoryId(document);
		IFactory<?> factory = Outlet.get().lookupFactory(id);
		if (factory == null) {
			throw new ObjectCreationException("no " + getMethodName() + " for documents of type '"
					+ document.getType().getId() + "' (factory '" + id + "')");
		}
		return factory.createInstance(args);
	}

	/**
	 * The id of the factory that creates the processor for <code>document</code>.
	 */
	protected String getFactoryId(IDocument document) {
		return document.getType().getId() + "." + getMethodName();
	}

	/**
	 * The kind of processor, for example "Signer".
	 */
	protected abstract String getMethodName();

	@Override
	public Class getResultType() {
		return Object.class;
	}

}
