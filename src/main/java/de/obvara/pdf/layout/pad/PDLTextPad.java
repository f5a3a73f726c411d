package de.obvara.pdf.layout.pad;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.ILayoutContainer;
import de.obvara.layout.LayoutContainer;
import de.obvara.layout.LayoutPrimitive;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.layout.element.PDLCR;
import de.obvara.pdf.layout.element.PDLElement;
import de.obvara.pdf.layout.element.PDLFF;
import de.obvara.pdf.layout.element.PDLLF;
import de.obvara.pdf.layout.element.PDLTab;
import de.obvara.pdf.layout.element.PDLTextElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The text pad: elements are laid out by a PDLLayouter into lines. The pad's container holds the
 * container of each layouter used (a new layouter continues in another area), so its first child
 * holds the lines of the first layouter, top to bottom.
 */
public class PDLTextPad implements IPDLTextPad {

	/**
	 * The pad's top container; its bounds are recomputed from the layouters' containers on request.
	 */
	static protected class PadContainer extends LayoutContainer {
		protected void refresh() {
			enclose(false);
		}
	}

	private boolean closed = false;

	private final PadContainer container = new PadContainer();

	private PDLLayouter layouter;

	private List overflow;

	private PDLParagraphFormat paragraphFormat;

	private PDLTextFormat textFormat;

	public PDLTextPad(PDLTextFormat textFormat, PDLParagraphFormat paragraphFormat, PDLLayouter layouter) {
		this.textFormat = textFormat;
		this.paragraphFormat = paragraphFormat;
		this.layouter = layouter;
		container.add(layouter.getLayoutContainer());
		layouter.applyParagraphFormat(paragraphFormat);
	}

	protected void addOverflow(List components) {
		if (overflow == null) {
			overflow = new ArrayList();
		}
		overflow.addAll(components);
	}

	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		finishLayouter();
	}

	public PDLElement createTextElement(char[] text, int offset, int length, int direction) {
		return PDLTextElement.createTextElement(this, text, offset, length, direction);
	}

	/**
	 * Closes the current layouter and recomputes its container's bounds, since aligning moved the
	 * lines.
	 */
	protected void finishLayouter() {
		List rest = layouter.close();
		if (rest != null && !rest.isEmpty()) {
			addOverflow(rest);
		}
		layouter.getLayoutContainer().trim();
		container.refresh();
	}

	public ILayoutContainer getLayoutContainer() {
		container.refresh();
		return container;
	}

	public PDLLayouter getLayouter() {
		return layouter;
	}

	public List getOverflow() {
		return overflow;
	}

	public PDLParagraphFormat getParagraphFormat() {
		return paragraphFormat;
	}

	public PDLTextFormat getTextFormat() {
		return textFormat;
	}

	public boolean isClosed() {
		return closed;
	}

	public void layoutElement(ILayoutComponent element) {
		if (overflow != null) {
			// the pad is full (or ended by a form feed): the rest goes to the next pad
			List rest = new ArrayList();
			rest.add(element);
			addOverflow(rest);
			return;
		}
		List result;
		if (element instanceof PDLLF) {
			// the line feed gives an empty line its height
			result = layouter.add(element, false);
			if (result == null) {
				result = layouter.newLine();
			}
		} else if (element instanceof PDLFF) {
			result = layouter.newLine();
			if (result == null) {
				result = new ArrayList();
			}
			// an empty overflow still ends this pad
			addOverflow(result);
			return;
		} else if (element instanceof PDLCR) {
			return;
		} else {
			if (element instanceof PDLTextElement) {
				// runs of another (bidi) level are laid out by a nested layouter of that direction
				layouter.setDirection(((PDLTextElement) element).getDirection());
			}
			if (element instanceof PDLTab) {
				PDLTab tab = (PDLTab) element;
				float lineStart = (float) layouter.getBoundingBox().getMinX();
				LayoutPrimitive previous = new LayoutPrimitive(0, 0);
				previous.moveTo(lineStart + layouter.getLinePosition(), 0);
				tab.setOffset(lineStart);
				tab.setPreviousElement(previous);
			}
			boolean force = element instanceof PDLElement && ((PDLElement) element).isForced();
			result = layouter.add(element, force);
		}
		if (result != null && !result.isEmpty()) {
			addOverflow(result);
		}
	}

	/**
	 * The layout goes on in the new layouter's area; the current one is closed.
	 */
	public void setLayouter(PDLLayouter newLayouter) {
		if (newLayouter == layouter) {
			return;
		}
		finishLayouter();
		continueWith(newLayouter);
	}

	protected void continueWith(PDLLayouter newLayouter) {
		layouter = newLayouter;
		container.add(newLayouter.getLayoutContainer());
		newLayouter.applyParagraphFormat(paragraphFormat);
	}

	public void setParagraphFormat(PDLParagraphFormat paragraphFormat) {
		this.paragraphFormat = paragraphFormat;
		layouter.applyParagraphFormat(paragraphFormat);
	}

	public void setTextFormat(PDLTextFormat textFormat) {
		this.textFormat = textFormat;
	}

	/**
	 * Draws the component and, for containers, their children. Each text element gets a text
	 * object of its own (textBegin/textEnd), so it places its text at absolute positions.
	 */
	static public void write(ILayoutComponent component, ICSDevice device) {
		if (component instanceof PDLTextElement) {
			device.textBegin();
			((PDLElement) component).writeOn(device);
			device.textEnd();
		} else if (component instanceof PDLElement) {
			((PDLElement) component).writeOn(device);
		}
		if (component instanceof ILayoutContainer) {
			for (ILayoutComponent child : ((ILayoutContainer) component).children()) {
				write(child, device);
			}
		}
	}

	public void writeOn(ICSDevice device) {
		write(container, device);
	}
}
