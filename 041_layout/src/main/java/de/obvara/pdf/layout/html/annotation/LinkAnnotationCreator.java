package de.obvara.pdf.layout.html.annotation;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.ILayoutContainer;
import de.obvara.layout.ILayoutVisitor;
import de.obvara.layout.LayoutContainer;
import de.obvara.pdf.app.annotation.AnnotationOutlet;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionGoTo;
import de.obvara.pdf.pd.PDActionURI;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDLinkAnnotation;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The purpose of this creator is to create the link annotations for the
 * components between a link start and its {@link PDLLinkEnd}. A link
 * annotation is created when
 * <ul>
 * <li>the end PDLLinkEnd is reached</li>
 * <li>a component starts left of the area collected so far (a new line)</li>
 * <li>all children of a visited container have been processed</li>
 * </ul>
 * <p>
 * This class doesn't traverse the layout tree by itself, it relies on the
 * components accepting it.
 */
public class LinkAnnotationCreator implements ILayoutVisitor {

	private static final Logger Log = LoggerFactory
			.getLogger(LinkAnnotationCreator.class);

	private PDLLinkEnd end;

	/**
	 * True while visiting components between the link start and its end.
	 */
	private boolean include = false;

	private LayoutContainer myContainer = new LayoutContainer();

	public LinkAnnotationCreator(PDLLinkEnd end) {
		super();
		this.end = end;
	}

	/**
	 * An href starting with "#" becomes a GoTo to the named destination after the "#"; any other
	 * href becomes a URI action.
	 */
	protected PDAction createAction() {
		if (end.getHref().startsWith("#")) {
			PDActionGoTo action = (PDActionGoTo) PDActionGoTo.META
					.createNew();
			String name = end.getHref().substring(1);
			COSName cosName = COSName.createUTF8(name);
			action.cosSetField(PDActionGoTo.DK_D, cosName);
			return action;
		}
		PDActionURI action = (PDActionURI) PDActionURI.META.createNew();
		action.setURI(end.getHref());
		return action;
	}

	protected void createAnnotation() {
		// the enclosing box of the collected components, shifted down a bit
		CDSRectangle rect = new CDSRectangle(myContainer.getMinX(),
				myContainer.getMinY() - 3, myContainer.getMaxX(),
				myContainer.getMaxY() - 3);
		PDAnnotation annot = null;
		try {
			annot = getAnnotationFactory().createAnnotation(end.getPage(),
					rect.toRectangle(), Collections.EMPTY_MAP);
		} catch (ObjectCreationException e) {
			Log.warn("Unable to create link annotation.", e);
			return;
		}
		annot.setRectangle(rect);
		PDAction action = createAction();
		if (action != null) {
			annot.addAction(action);
		}
	}

	/**
	 * The collected area is always reset, even when it was too small to get an annotation.
	 */
	protected void flush() {
		if (hasContent()) {
			createAnnotation();
		}
		// reset for the next line
		myContainer = new LayoutContainer();
	}

	protected IAnnotationFactory getAnnotationFactory() {
		return AnnotationOutlet.get().lookupAnnotationFactory(
				PDLinkAnnotation.CN_Subtype_Link);
	}

	/**
	 * Returns the absolute font descent scaled to the font size, e.g. descent -200 at size 12
	 * gives 2.4.
	 */
	protected float getFontSize(PDLTextFormat tf) {
		float descent = tf.getFont().getFontDescriptor().getDescent();
		// convert to fontscaling
		descent = descent * tf.getFontSize() / 1000;
		descent = Math.abs(descent);
		return descent;
	}

	/**
	 * An area with zero width or height, such as one holding only zero-size markers, gets no
	 * annotation.
	 */
	protected boolean hasContent() {
		return myContainer.getWidth() > 0 && myContainer.getHeight() > 0;
	}

	/**
	 * Include a component in the enclosing structure to eventually create a
	 * link annotation.
	 * <p>
	 * A component starting left of the collected area is taken as the start
	 * of a new line, so the collected area is flushed first.
	 * 
	 * @param component
	 */
	protected void include(ILayoutComponent component) {
		if (hasContent()
				&& (component.getMinX() < myContainer.getMinX())) {
			flush();
		}
		myContainer.add(component);
	}

	/**
	 * Include a container in the enclosing structure.
	 * 
	 * @param container
	 */
	protected void include(ILayoutContainer container) {
		myContainer.add(container);
	}

	public Object visitFromLayoutComponent(ILayoutComponent component) {
		// Returning FALSE stops visitFromLayoutContainer from visiting further siblings.
		if (component == end.getStart()) {
			// start
			include = true;
			return Boolean.TRUE;
		}
		if (component == end) {
			// end
			include = false;
			flush();
			return Boolean.FALSE;
		}
		if (include) {
			include(component);
		}
		return Boolean.TRUE;
	}

	public Object visitFromLayoutContainer(ILayoutContainer container) {
		Object result = Boolean.TRUE;
		ILayoutComponent[] children = container.children();
		for (int i = 0; i < children.length; i++) {
			ILayoutComponent child = children[i];
			result = child.accept(this);
			if (!((Boolean) result).booleanValue()) {
				break;
			}
		}
		flush();
		// FALSE is passed up, so once the end is reached, enclosing containers stop visiting too.
		return result;
	}
}
