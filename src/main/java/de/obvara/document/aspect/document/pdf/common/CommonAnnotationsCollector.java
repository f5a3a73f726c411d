package de.obvara.document.aspect.document.pdf.common;

import de.obvara.document.aspect.type.annotation.AnnotationsAspect;
import de.obvara.document.aspect.type.annotation.DtoAnnotationControl;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.function.Predicate;

/**
 * The base of the collectors that find the annotations of a document and add them to its
 * {@link AnnotationsAspect}. The args may restrict the annotations added to a "type" and a
 * "subType".
 */
public abstract class CommonAnnotationsCollector {

	private IArgs args = Args.create();

	/**
	 * Adds <code>control</code> to <code>aspect</code> if <code>filter</code> accepts it.
	 */
	protected void addIfApplicable(AnnotationsAspect aspect, Predicate<DtoAnnotationControl> filter,
			DtoAnnotationControl control) {
		if (filter.test(control)) {
			aspect.addAnnotationControl(control);
		}
	}

	public abstract void collect(IDocument document, AnnotationsAspect aspect);

	/**
	 * The filter of the annotations: those of the "type" and "subType" in <code>filterArgs</code>
	 * (all if neither is given).
	 */
	protected Predicate<DtoAnnotationControl> createFilter(IArgs filterArgs) {
		String type = ArgTools.getString(filterArgs, "type", null); //$NON-NLS-1$
		String subType = ArgTools.getString(filterArgs, "subType", null); //$NON-NLS-1$
		return control -> (type == null || type.equals(control.getType()))
				&& (subType == null || subType.equals(control.getSubType()));
	}

	public IArgs getArgs() {
		return args;
	}

	public void setArgs(IArgs args) {
		this.args = args == null ? Args.create() : args;
	}

}
