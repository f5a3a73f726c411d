package de.obvara.pdf.layout.element;

import de.obvara.layout.ILayoutComponent;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;
import de.obvara.pdf.layout.pad.PDLTabSet;
import de.obvara.pdf.layout.pad.PDLTabStop;
import de.obvara.pdf.layout.pad.PDLTextFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * A "Tabulator" element.
 * <p/>
 * In addition to "normal" text elements, the PDLTab has huge impacts on the
 * layout, as the length of a tab (tabulator, \t, indenting) depends on the
 * width of the other elements on the same line and in front of it.
 * </p>
 * There are 3 different layout behavior for tabulators,
 * <ul>
 * <li>left aligned: a tab is translated into a run of spaces</li>
 * <li>center aligned: a tab is translated into a run of spaces to the left of
 * following elements on the successive lines to the end of line</li>
 * <li>right aligned: a tab is translated into a run of spaces to the end of the
 * line, as long the sum of widths of elements up to the end of line is less
 * than the tab position</li>
 * </ul>
 * 
 * 
 */
public class PDLTab extends PDLTextElement {

	/**
	 * Spacing of default stops when the tab set provides none. It is static and mutable, so
	 * changing it affects every tab.
	 */
	public static float DEFAULT_TABWIDTH = 72.0f;

	private ILayoutComponent previousElement = null;

	private List trailElements = new ArrayList();

	private PDLTabStop tabStop;

	private float offset = 0.0f;

	private float trailWidth = 0.0f;

	private PDLParagraphFormat paragraphFormat;

	protected PDLTab(PDLTextFormat state,
			PDLParagraphFormat paragraphFormat, int direction) {
		super(state, new char[] { '\t' }, 0, 1, direction);
		this.paragraphFormat = paragraphFormat;
	}

	/**
	 * Add a relevant element to be taken into account while computing the
	 * center/right aligned tab length.
	 * 
	 * @param component
	 *            The element to be added.
	 * @return true if the element was added.
	 */
	public boolean addTrailElement(ILayoutComponent component) {
		// Left-aligned tabs do not depend on following elements.
		if (getTabStop().isLeftAligned()) {
			return false;
		}
		if ((component instanceof PDLTab) || (component instanceof PDLCR)
				|| (component instanceof PDLLF) || (component instanceof PDLFF)) {
			return false;
		}
		// Once no space remains, further elements are not collected, so the trail never grows past
		// the available room.
		if (computeWidth() < 0) {
			// no space at all
			return false;
		}
		trailElements.add(component);
		trailWidth += component.getWidth();
		return true;
	}

	/**
	 * Example: stop at 200, start 50, offset 0, trail 60. Right-aligned gives 200 - 50 - 60 = 90,
	 * centered gives 200 - 50 - 30 = 120.
	 */
	protected float computeWidth() {
		float result = 0.0f;
		float startPos = getStartPos();
		PDLTabStop currentTabStop = getTabStop();
		if (currentTabStop.isLeftAligned()) {
			result = currentTabStop.getPosition() - startPos + getOffset();
		} else if (currentTabStop.isCenterAligned()) {
			result = currentTabStop.getPosition() - startPos + getOffset()
					- getTrailWidth() / 2f;
		} else if (currentTabStop.isRightAligned()) {
			result = currentTabStop.getPosition() - startPos + getOffset()
					- getTrailWidth();
		}
		return result;
	}

	public float getOffset() {
		return offset;
	}

	protected PDLParagraphFormat getParagraphFormat() {
		return paragraphFormat;
	}

	/**
	 * @return Returns the previousElement.
	 */
	public ILayoutComponent getPreviousElement() {
		return previousElement;
	}

	protected float getStartPos() {
		return getPreviousElement() == null ? 0.0f : getPreviousElement()
				.getMaxX();
	}

	protected PDLTabStop getTabStop() {
		if (tabStop == null) {
			PDLTabSet set = getParagraphFormat().getTabSet();
			if (set != null) {
				// Stops are looked up relative to the offset.
				tabStop = set.findNext(getStartPos() - getOffset());
			}
			if (tabStop == null) {
				// Takes the first default stop strictly beyond the start. Example: offset 10,
				// start 100: 10, 82, 154, stored as 144 relative to the offset.
				float pos = getOffset();
				while (pos <= getStartPos()) {
					pos += DEFAULT_TABWIDTH;
				}
				tabStop = new PDLTabStop(pos - getOffset());
			}
		}
		return tabStop;
	}

	public List getTrailElements() {
		return trailElements;
	}

	protected float getTrailWidth() {
		return trailWidth;
	}

	@Override
	public float getWidth() {
		// The width is computed lazily, once, while it is still 0. When there is no room it falls
		// back to the width of one space (byte 32).
		if (super.getWidth() == 0.0f) {
			float result = computeWidth();
			if (result <= 0.0f) {
				// use minimum
				result = getTextFormat().getRenderingWidth(new byte[] { 32 },
						0, 1);
			}
			setWidth(result);
		}
		return super.getWidth();
	}

	@Override
	public void resetLayout() {
		// Clears the state collected during layout so the tab can be laid out again.
		super.resetLayout();
		offset = 0.0f;
		previousElement = null;
		trailElements.clear();
		trailWidth = 0.0f;
		tabStop = null;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	/**
	 * @param previousElement
	 *            The previousElement to set.
	 */
	public void setPreviousElement(ILayoutComponent previousElement) {
		this.previousElement = previousElement;
	}

}
