package de.obvara.pdf.design;

import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;

import java.util.HashMap;
import java.util.Map;

/**
 * The common part of references to an annotation (or a form field's widget) of a document that
 * may exist already or be created on first use. The referenced objects are looked up lazily and
 * cached; {@link #refresh()} drops the cache, e.g. after the document was restored.
 */
abstract public class CommonAnnotationReference {

	private PDDocument document;

	private String uniqueName;

	private Map<String, Object> attributes = new HashMap<>();

	protected CommonAnnotationReference(PDDocument document) {
		this.document = document;
	}

	abstract public PDAnnotation getAnnotation();

	/**
	 * The arguments this reference was defined by.
	 */
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public PDDocument getDocument() {
		return document;
	}

	/**
	 * The name given by the arguments ("name"), or null.
	 */
	protected String getNameAttribute() {
		Object name = attributes.get("name");
		return name == null ? null : String.valueOf(name);
	}

	/**
	 * A name that identifies the reference when it is stored (null if none was given).
	 */
	public String getUniqueName() {
		return uniqueName;
	}

	/**
	 * Forget the objects looked up or created, so they are looked up again on next use.
	 */
	abstract public void refresh();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setAttributes(Map attributes) {
		this.attributes = attributes == null ? new HashMap<>() : new HashMap<>(attributes);
	}

	protected void setDocument(PDDocument document) {
		this.document = document;
	}

	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}
}
