package de.obvara.pdf.layout.pad;

import de.obvara.layout.Aligner;
import de.obvara.layout.CAxis;
import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.ILayoutContainer;
import de.obvara.layout.TextLayouter;

import java.awt.geom.Rectangle2D;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The layouter of a text pad: lines from left to right, stacked from the top of the bounding box
 * down (PDF coordinates, y up). Each line keeps the horizontal alignment that was set while it was
 * built, so paragraphs of one layouter can be aligned differently.
 */
public class PDLLayouter extends TextLayouter {

	/** the horizontal alignment of each finished line */
	private final Map<ILayoutComponent, Integer> lineAlignments = new IdentityHashMap<>();

	public PDLLayouter(Rectangle2D bbox) {
		super(bbox);
	}

	/**
	 * Aligns the lines (see TextLayouter.close), each line by its own horizontal alignment.
	 */
	@Override
	public List<ILayoutComponent> close() {
		List<ILayoutComponent> result = super.close();
		for (ILayoutComponent line : getSecondaryLayouter().getLayoutContainer().children()) {
			Integer alignment = lineAlignments.get(line);
			if (alignment != null && alignment != getPrimaryAlignment() && line instanceof ILayoutContainer) {
				Aligner aligner = ((ILayoutContainer) line).createAligner(getBoundingBox());
				aligner.setAxis(CAxis.HORIZONTAL);
				aligner.setAlignment(alignment);
				aligner.setBorderPolicy(getPrimaryBorderPolicy());
				aligner.align(true);
			}
		}
		return result;
	}

	/**
	 * How far the current line reaches from its start (0 on an empty line).
	 */
	public float getLinePosition() {
		if (getCurrentLayouter() == null || getCurrentLayouter().getLayoutContainer().size() == 0) {
			return 0f;
		}
		return getCurrentLayouter().getLayoutContainer().getWidth();
	}

	/**
	 * Ends the line; it keeps the current horizontal alignment.
	 */
	@Override
	public List<ILayoutComponent> newLine(boolean paragraphEnd) {
		int before = getSecondaryLayouter().getLayoutContainer().size();
		int alignment = getPrimaryAlignment();
		List<ILayoutComponent> result = super.newLine(paragraphEnd);
		ILayoutComponent[] lines = getSecondaryLayouter().getLayoutContainer().children();
		for (int i = before; i < lines.length; i++) {
			lineAlignments.put(lines[i], alignment);
		}
		return result;
	}

	/**
	 * Takes over the alignments and the line limit of the paragraph format.
	 */
	public void applyParagraphFormat(PDLParagraphFormat format) {
		if (format == null) {
			return;
		}
		if (format.getHAlignment() >= 0) {
			setPrimaryAlignment(format.getHAlignment());
		}
		if (format.getVAlignment() >= 0) {
			setSecondaryAlignment(format.getVAlignment());
		}
		setMaxlines(format.getMaxlines());
	}
}
