package de.obvara.layout;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Lines are built by a stack of horizontal LinearLayouters, one per direction level. Finished
 * lines are stacked by a vertical, descending secondary layouter over the same bounding box.
 */
public class TextLayouter extends RectLayouter {

	private int baseDirection = CDirection.ASCENDING;
	private LinearLayouter currentLayouter;
	private LayoutContainer currentLine;
	private int direction = CDirection.ASCENDING;
	private boolean forceFirstLine = true;
	private Stack<LinearLayouter> layouters = new Stack();
	private int linecount = 0;
	private int maxlines = -1;
	private int primaryAlignment = CAlignment.LEFT;

	private int primaryBorderPolicy = CBorderPolicy.FIX;
	private boolean replayMode = false;

	private int secondaryAlignment = CAlignment.TOP;

	private int secondaryBorderPolicy = CBorderPolicy.FIX;
	private LinearLayouter secondaryLayouter;

	public TextLayouter(Rectangle2D bbox) {
		super(bbox);
		// This runs before secondaryLayouter exists. createLayouter reads only the bounding box
		// and primary settings, and pushLayouters creates at least one layouter, so
		// currentLayouter is set afterwards.
		pushLayouters();
		secondaryLayouter = new LinearLayouter(getBoundingBox());
		getSecondaryLayouter().setDirection(CDirection.DESCENDING);
		getSecondaryLayouter().setAxis(CAxis.VERTICAL);
		getSecondaryLayouter().setBorderPolicy(getSecondaryBorderPolicy());
	}

	@Override
	public List<ILayoutComponent> add(ILayoutComponent element, boolean force) {
		// Elements go into the innermost layouter only. A non-null result means they did not fit
		// on the current line, which triggers a line break.
		List<ILayoutComponent> result = getCurrentLayouter().add(element, force);
		if (result != null) {
			result = handlePrimaryOverflow(result);
		}
		return result;
	}

	/**
	 * Moves a finished line into the secondary layouter. Returns null when there is no line or it
	 * fits. Otherwise returns the components that did not fit, taken out of their line containers.
	 */
	protected List<ILayoutComponent> addLine(LayoutContainer line) {
		// have we text?
		if (currentLine == null) {
			return null;
		}
		// its a clean linebreak
		line.setFixed(true);
		List<ILayoutComponent> overflow = getSecondaryLayouter().add(line, false);
		if (overflow != null) {
			// we have overflow
			if (isForceFirstLine() && getSecondaryLayouter().getLayoutContainer().size() == 0) {
				// but force first line is set (and we had not overflow before,
				// because nothing else would not make sense)
				getSecondaryLayouter().add(line, true);
				overflow = null;
			} else {
				List<ILayoutComponent> splitLine = null;
				// Splitting is only tried in replay mode or when the line alone is at least as
				// tall as the secondary extent. Otherwise the whole line overflows. maxHeight is
				// the room left: max 300 at position 260 gives 40.
				if (isReplayMode() || line.getHeight() >= getSecondaryLayouter().getMax()) {
					// its to high anyway, don't bother, that the horizontalLL
					// level already failed in split
					float maxHeight = getSecondaryLayouter().getMax() - getSecondaryLayouter().getLinearPosition();
					splitLine = line.splitVertical(maxHeight, CDirection.isDescending(getSecondaryLayouter()
							.getDirection()));
				}
				List<ILayoutComponent> result = new ArrayList<ILayoutComponent>();
				if (splitLine == null) {
					// complete overflow
					for (Iterator i = overflow.iterator(); i.hasNext();) {
						LayoutContainer c = (LayoutContainer) i.next();
						result.addAll(Arrays.asList(c.children()));
					}
				} else {
					// partial overflow
					LayoutContainer first = (LayoutContainer) splitLine.get(0);
					LayoutContainer second = (LayoutContainer) splitLine.get(1);
					// The part that fits is forced in; only the children of the rest overflow.
					getSecondaryLayouter().add(first, true);
					result.addAll(Arrays.asList(second.children()));
				}
				overflow = result;
			}
		}
		return overflow;
	}

	@Override
	public List<ILayoutComponent> close() {
		// The pending line is ended first so it takes part in alignment. The result is that line's
		// overflow.
		List<ILayoutComponent> result = newLine(true);
		// align the pages by the primary axis
		for (Iterator i = getSecondaryLayouter().getLayoutContainer().getChildren().iterator(); i.hasNext();) {
			ILayoutContainer page = (ILayoutContainer) i.next();
			Aligner aligner = page.createAligner(getBoundingBox());
			aligner.setAxis(CAxis.HORIZONTAL);
			aligner.setAlignment(getPrimaryAlignment());
			aligner.setBorderPolicy(getPrimaryBorderPolicy());
			aligner.align(true);
		}
		// align the complete set by the secondary axis
		final Aligner aligner = getSecondaryLayouter().getLayoutContainer().createAligner(getBoundingBox());
		aligner.setAxis(CAxis.VERTICAL);
		aligner.setAlignment(getSecondaryAlignment());
		aligner.setBorderPolicy(getSecondaryBorderPolicy());
		aligner.align();

		return result;
	}

	/**
	 * The outermost layouter spans a copy of the bounding box. Each nested one covers what remains
	 * after its parent and has a direction one higher.
	 */
	protected LinearLayouter createLayouter(LinearLayouter previous) {
		LinearLayouter result;
		if (previous == null) {
			result = new LinearLayouter((Rectangle2D) getBoundingBox().clone());
			result.setAxis(CAxis.HORIZONTAL);
			result.setBorderPolicy(getPrimaryBorderPolicy());
			result.setDirection(getBaseDirection());
		} else {
			result = previous.createRemainingLayouter();
			result.setDirection(previous.getDirection() + 1);
		}
		return result;
	}

	/**
	 * @return Returns the baseDirection.
	 */
	public int getBaseDirection() {
		return baseDirection;
	}

	/**
	 * @return Returns the currentLayouter.
	 */
	protected LinearLayouter getCurrentLayouter() {
		return currentLayouter;
	}

	/**
	 * @return Returns the direction.
	 */
	public int getDirection() {
		return direction;
	}

	@Override
	public ILayoutContainer getLayoutContainer() {
		return getSecondaryLayouter().getLayoutContainer();
	}

	/**
	 * @return Returns the position of the insert of the next element.
	 */
	public Point2D getLayoutPosition() {
		// At line start, x is the previous line's width and y is the container height minus that
		// line's height. A container 60 tall with a last line 20 tall and 150 wide gives (150,
		// 40).
		if (getCurrentLayouter().getLayoutContainer().size() == 0) {
			// we are at start of line
			LayoutContainer container = getSecondaryLayouter().getLayoutContainer();
			ILayoutComponent[] children = container.children();
			if (children.length == 0) {
				// first line anyway
				return new Point2D.Float(0, 0);
			}
			LayoutContainer previous = (LayoutContainer) children[children.length - 1];
			return new Point2D.Float(previous.getWidth(), container.getHeight() - previous.getHeight());
		}
		return new Point2D.Float(getCurrentLayouter().getLinearPosition(), getSecondaryLayouter().getLinearPosition());
	}

	protected int getLinecount() {
		return linecount;
	}

	/**
	 * @return Returns the maxlines.
	 */
	public int getMaxlines() {
		return maxlines;
	}

	public int getPrimaryAlignment() {
		return primaryAlignment;
	}

	/**
	 * @return Returns the primaryBorderPolicy.
	 */
	public int getPrimaryBorderPolicy() {
		return primaryBorderPolicy;
	}

	public int getSecondaryAlignment() {
		return secondaryAlignment;
	}

	/**
	 * @return Returns the secondaryBorderPolicy.
	 */
	public int getSecondaryBorderPolicy() {
		return secondaryBorderPolicy;
	}

	protected LinearLayouter getSecondaryLayouter() {
		return secondaryLayouter;
	}

	/**
	 * Tries a line break first. If the break succeeds and maxlines is not 1, the overflowing
	 * components are re-added one by one. A component still too wide is split at the remaining
	 * width. The first one that does not fit, plus all after it, becomes the overflow. If the
	 * break itself overflows, its overflow comes before the original one.
	 */
	protected List<ILayoutComponent> handlePrimaryOverflow(List<ILayoutComponent> result) {
		List<ILayoutComponent> secondaryOverflow = newLine();
		if (secondaryOverflow == null) {
			if (getMaxlines() != 1) {
				// the direct description does not fit without linebreaking
				List<ILayoutComponent> forcedOverflow = null;
				Iterator<ILayoutComponent> i = result.iterator();
				while (i.hasNext()) {
					ILayoutComponent lc = i.next();
					forcedOverflow = getCurrentLayouter().add(lc, false);
					if (forcedOverflow != null) {
						// even linebreaking will not help, the primary line is
						// to wide (a very long name or a very thin page)
						float remainingWidth = getCurrentLayouter().getMax()
								- getCurrentLayouter().getLayoutContainer().getWidth();
						List<ILayoutComponent> split = lc.splitHorizontal(remainingWidth);
						if (split != null) {
							// it makes sense to operate on the details
							ILayoutComponent first = split.get(0);
							ILayoutComponent second = split.get(1);
							// The first half is forced in. The second half goes through add, so it
							// can break lines again recursively.
							add(first, true);
							forcedOverflow = add(second, false);
						}
					}
					if (forcedOverflow != null) {
						// it does not fit anyway
						break;
					}
				}
				while (i.hasNext()) {
					// do no fit anyway
					ILayoutComponent lc = (ILayoutComponent) i.next();
					forcedOverflow.add(lc);
				}
				result = forcedOverflow;
			}
		} else {
			secondaryOverflow.addAll(result);
			result = secondaryOverflow;
		}
		return result;
	}

	public boolean isForceFirstLine() {
		return forceFirstLine;
	}

	/**
	 * @return Returns the replayMode.
	 */
	public boolean isReplayMode() {
		return replayMode;
	}

	/**
	 * Append the current lines segments
	 * 
	 */
	public List<ILayoutComponent> newLine() {
		return newLine(false);
	}

	/**
	 * Append the current lines segments
	 * 
	 * @param paragraphEnd
	 * @return A non-null return indicates the the text could not be put and
	 *         returns as overfloating text
	 */
	public List<ILayoutComponent> newLine(boolean paragraphEnd) {
		// Collapses all nested layouters so currentLine holds the whole line as one container.
		popLayoutersAll();
		List<ILayoutComponent> result = null;
		List<ILayoutComponent> secondaryOverflow = null;
		// maxlines -1 means no limit. Once the limit is reached, the pending line is not added,
		// and its children are returned as overflow.
		if (getMaxlines() != -1 && getLinecount() == getMaxlines() && currentLine != null) {
			// all lines would overflow
			secondaryOverflow = new ArrayList(Arrays.asList(currentLine.children()));
		} else {
			secondaryOverflow = addLine(currentLine);
		}
		if (secondaryOverflow != null) {
			result = secondaryOverflow;
		} else {
			// Only lines that were added count toward maxlines.
			setLinecount(getLinecount() + 1);
		}
		currentLine = null;
		currentLayouter = null;
		// Rebuilds nesting for the current direction so the next add has a layouter.
		pushLayouters();
		return result;
	}

	/**
	 * Closes the current layouter and force-adds its content as one box to its parent; an empty
	 * box is dropped. When the stack is empty, currentLayouter becomes null and currentLine keeps
	 * the last container.
	 */
	protected void popLayouter() {
		// we have the previous layouter as "parent" and the current tuple as
		// "child", we append the handling layout result
		LayoutContainer box = null;
		if (currentLayouter != null) {
			getCurrentLayouter().close();
			box = getCurrentLayouter().getLayoutContainer();
		}
		LinearLayouter previous = null;
		if (!layouters.isEmpty()) {
			previous = (LinearLayouter) layouters.pop();
			if (box != null && box.size() > 0) {
				previous.add(box, true);
			}
			box = previous.getLayoutContainer();
		}
		currentLine = box;
		currentLayouter = previous;
	}

	protected void popLayouters() {
		// Pops at least once, until the current level is no longer above the requested direction.
		do {
			popLayouter();
		} while (currentLayouter != null && (currentLayouter.getDirection() > getDirection()));
	}

	protected void popLayoutersAll() {
		do {
			popLayouter();
		} while (!layouters.isEmpty());
	}

	protected void pushLayouter() {
		if (currentLayouter != null) {
			layouters.push(currentLayouter);
		}
		currentLayouter = createLayouter(getCurrentLayouter());
	}

	protected void pushLayouters() {
		// Pushes at least once, until the current level reaches the requested direction.
		do {
			pushLayouter();
		} while (currentLayouter == null || currentLayouter.getDirection() < getDirection());
	}

	/**
	 * Remove the last component
	 */
	@Override
	public void removeLast() {
		if (getCurrentLayouter().getLayoutContainer().size() > 0) {
			getCurrentLayouter().removeLast();
		}
	}

	/**
	 * @param baseDirection
	 *            The baseDirection to set.
	 */
	public void setBaseDirection(int baseDirection) {
		this.baseDirection = baseDirection;
	}

	/**
	 * @param pDirection
	 *            The direction to set.
	 */
	public void setDirection(int pDirection) {
		// Raising the direction nests new layouters; lowering it folds nested ones into their
		// parents.
		if (direction == pDirection) {
			return;
		}
		int oldDirection = direction;
		direction = pDirection;
		if (oldDirection < direction) {
			// text handling level to higher
			pushLayouters();
		} else {
			popLayouters();
		}
	}

	public void setForceFirstLine(boolean firstLine) {
		forceFirstLine = firstLine;
	}

	/**
	 * Set the next insert position
	 * 
	 * @param x
	 * @param y
	 */
	public void setLayoutPosition(float x, float y) {
		// make sure to have a new line
		newLine();
		add(new LayoutPrimitive(0, y), true);
		newLine();
		add(new LayoutPrimitive(x, 0), true);
	}

	protected void setLinecount(int currentlines) {
		this.linecount = currentlines;
	}

	/**
	 * @param maxlines
	 *            The maxlines to set.
	 */
	public void setMaxlines(int maxlines) {
		this.maxlines = maxlines;
	}

	public void setPrimaryAlignment(int newAlignment) {
		primaryAlignment = newAlignment;
	}

	/**
	 * @param primaryBorderPolicy
	 *            The primaryBorderPolicy to set.
	 */
	public void setPrimaryBorderPolicy(int primaryBorderPolicy) {
		this.primaryBorderPolicy = primaryBorderPolicy;
		// Also applied to the current layouter so the line in progress uses it.
		getCurrentLayouter().setBorderPolicy(primaryBorderPolicy);
	}

	/**
	 * @param replayMode
	 *            The replayMode to set.
	 */
	public void setReplayMode(boolean replayMode) {
		this.replayMode = replayMode;
	}

	public void setSecondaryAlignment(int newAlignment) {
		secondaryAlignment = newAlignment;
	}

	/**
	 * @param secondaryBorderPolicy
	 *            The secondaryBorderPolicy to set.
	 */
	public void setSecondaryBorderPolicy(int secondaryBorderPolicy) {
		this.secondaryBorderPolicy = secondaryBorderPolicy;
		// Also applied to the secondary layouter, which the constructor configured with the
		// earlier value.
		getSecondaryLayouter().setBorderPolicy(secondaryBorderPolicy);
	}

}
