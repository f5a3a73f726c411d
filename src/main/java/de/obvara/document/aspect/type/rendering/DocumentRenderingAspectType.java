package de.obvara.document.aspect.type.rendering;

import de.obvara.document.aspect.CommonAspectType;

/**
 * The image of a page of a document.
 */
public class DocumentRenderingAspectType extends CommonAspectType {

	public static final String ID = "documentRendering";

	public DocumentRenderingAspectType() {
		super(ID);
	}

}
