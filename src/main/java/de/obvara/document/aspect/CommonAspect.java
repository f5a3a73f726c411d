package de.obvara.document.aspect;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.obvara.document.model.IDocument;

/**
 * The base of the aspects: their type and the document they are about (neither is sent to
 * clients).
 */
public abstract class CommonAspect implements IAspect {

	private final IAspectType type;

	private final IDocument document;

	protected CommonAspect(IAspectType type, IDocument document) {
		this.type = type;
		this.document = document;
	}

	@JsonIgnore
	public IDocument getDocument() {
		return document;
	}

	@Override
	@JsonIgnore
	public IAspectType getType() {
		return type;
	}

}
