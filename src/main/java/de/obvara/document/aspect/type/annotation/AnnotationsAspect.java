package de.obvara.document.aspect.type.annotation;

import de.obvara.document.aspect.CommonAspect;
import de.obvara.document.aspect.IAspectType;
import de.obvara.document.model.IDocument;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The annotations of a document, by name, as its collectors found them.
 */
public class AnnotationsAspect extends CommonAspect {

	private final Map<String, DtoAnnotationControl> annotationControls = new LinkedHashMap<>();

	public AnnotationsAspect(IAspectType type, IDocument document) {
		super(type, document);
	}

	/**
	 * Adds <code>control</code>; it replaces a control of the same name.
	 */
	public void addAnnotationControl(DtoAnnotationControl control) {
		annotationControls.put(control.getName(), control);
	}

	public DtoAnnotationControl getAnnotationControl(String name) {
		return annotationControls.get(name);
	}

	public List<DtoAnnotationControl> getAnnotationControls() {
		return new ArrayList<>(annotationControls.values());
	}

}
