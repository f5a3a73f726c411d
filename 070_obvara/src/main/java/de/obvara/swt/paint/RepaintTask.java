package de.obvara.swt.paint;

import de.obvara.tools.swt.SWTTools;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Event;

/**
 * One repaint request. state starts IDLE, moves to RUNNING, and ends CANCELLED, FINISHED or
 * FAILED. It is changed only under this object's lock.
 */
public class RepaintTask implements Runnable {

	private static final int IDLE = 0;

	private static final int RUNNING = 1;

	private static final int CANCELLED = 2;

	private static final int FINISHED = 3;

	private static final int FAILED = 4;

	final Event event;

	final Repainter repainter;

	public final int x, y;

	public final int width, height;

	public AffineTransform transform;

	protected Image sourceImage;

	protected Region sourceRegion;

	private int state = IDLE;

	protected volatile boolean renderOffline = false;

	protected Area sourceArea;

	protected Image fastImage;

	protected Region invalidRegion;

	protected Area invalidArea;

	protected boolean clear = false;

	protected Image resultImage;

	private Region scrollRegion = null;

	private Area scrollArea = null;

	protected Rectangle drawRect;

	public RepaintTask(Repainter repainter, Event event, int x, int y) {
		this.repainter = repainter;
		this.event = event;
		drawRect = new Rectangle(event.x, event.y, event.width, event.height);
		Rectangle r = repainter.editor.getClientArea();
		this.x = x;
		this.y = y;
		this.width = r.width;
		this.height = r.height;
		// A clone, so later changes to the model transform do not affect what this task paints.
		this.transform = (AffineTransform) repainter.editor.getModel()
				.getTransform().clone();
	}

	/**
	 * Spins on the clock for ms milliseconds without sleeping, keeping the thread busy.
	 */
	protected void busyWait(int ms) {
		long start = System.currentTimeMillis();
		long cur = System.currentTimeMillis();
		while (cur - start < ms) {
			cur = System.currentTimeMillis();
		}
	}

	/**
	 * Returns true if the task is or now becomes cancelled. Returns false once it has finished or
	 * failed, so that result stands. A RUNNING task can be cancelled, and doSlow checks for this.
	 */
	protected boolean cancel() {
		synchronized (this) {
			if ((state == CANCELLED) || (state == FINISHED)
					|| (state == FAILED)) {
				return (state == CANCELLED);
			}
			state = CANCELLED;
			return true;
		}
	}

	/**
	 * Compute the rectangles in fast image and source image that has to be
	 * copied to update the fast rectangle
	 */
	protected Rectangle[] computeRectangles() {
		// sr is the part of the old image that is still visible, dr is where it lands in the new
		// view. Example: currentX=0, x=30, currentWidth=100 gives sr.x=30, width 70, dr.x=0, so
		// the offset is -30. Scrolling past the whole width clamps the size to 0.
		Rectangle sr = new Rectangle(0, 0, repainter.currentWidth,
				repainter.currentHeight);
		Rectangle dr = new Rectangle(0, 0, repainter.currentWidth,
				repainter.currentHeight);
		if (x > repainter.currentX) {
			// right margin of the fullImage is scrolled into the view (left)
			sr.x = x - repainter.currentX;
			sr.width = repainter.currentWidth - sr.x;
			if (sr.width < 0) {
				sr.width = 0;
			}
			dr.width = sr.width;
		} else {
			// left margin of the fullImage is scrolled into the view (right)
			dr.x = repainter.currentX - x;
			sr.width = repainter.currentWidth - dr.x;
			if (sr.width < 0) {
				sr.width = 0;
			}
			dr.width = sr.width;
		}
		if (y > repainter.currentY) {
			// bottom margin of the fullImage is scrolled into the view (top)
			sr.y = y - repainter.currentY;
			sr.height = repainter.currentHeight - sr.y;
			if (sr.height < 0) {
				sr.height = 0;
			}
			dr.height = sr.height;
		} else {
			// top margin of the fullImage is scrolled into the view (down)
			dr.y = repainter.currentY - y;
			sr.height = repainter.currentHeight - dr.y;
			if (sr.height < 0) {
				sr.height = 0;
			}
			dr.height = sr.height;
		}
		return new Rectangle[] { sr, dr };
	}

	protected void doEmpty() {
		doEmptyFinished();
	}

	protected void doEmptyFinished() {
		repainter.emptyFinished(this);
	}

	/**
	 * Fast drawing phase for this <code>Repaint</code> object.
	 */
	protected void doFast() {
		// A fast pass is needed only when cleared or when the scroll exposed new strips.
		if (!clear && ((scrollRegion == null) || scrollRegion.isEmpty())) {
			return;
		}
		GC gc = null;
		try {
			gc = new GC(fastImage);
			gc.setClipping(invalidRegion);
			notifyListeners(gc, 1026);
		} catch (Throwable error) {
			PACKAGE.Log.log(Level.WARNING, "doFast exception", error);
		} finally {
			if (gc != null) {
				gc.dispose();
			}
		}
	}

	protected void doPrepare() {
		// In concurrent mode the slow pass draws into a copy. Otherwise resultImage is fastImage
		// itself, which release must not dispose.
		if (Repainter.renderConcurrent) {
			resultImage = new Image(repainter.getDisplay(), fastImage,
					SWT.IMAGE_COPY);
		} else {
			resultImage = fastImage;
		}
	}

	/**
	 * Modify the fast image and calculate the relevant areas to be repainted
	 * from the fullImage and the backBuffer.
	 * 
	 */
	protected void doScroll() {
		if (sourceImage == null || clear) {
			return;
		}
		// nothing to scroll at all
		if (x == repainter.currentX && y == repainter.currentY
				&& width == repainter.currentWidth
				&& height == repainter.currentHeight) {
			// nothing to draw in fast image at all
			return;
		}
		GC gc = null;
		try {
			gc = new GC(fastImage);
			// compute the fastArea as the relative complement of the old
			// fullArea and the new fullArea
			// the old fullArea is the rectangle (0,0,currentWidth,
			// currentHeight)
			// the new fullArea is the rectangle (x,y,width,height)
			scrollRegion = new Region(repainter.getDisplay());
			// The whole view minus the copied rectangle dr leaves the newly exposed strips.
			scrollRegion.add(0, 0, width, height);
			scrollArea = new Area(new Rectangle2D.Float(0, 0, width, height));
			Rectangle sr;
			Rectangle dr;
			Rectangle[] rectangles = computeRectangles();
			sr = rectangles[0];
			dr = rectangles[1];
			int mdx = dr.x - sr.x;
			int mdy = dr.y - sr.y;
			// the fullRegion becomes invalid - we have scrolled something new
			// in. Transform it into the new postion
			invalidRegion.translate(mdx, mdy);
			invalidArea.transform(AffineTransform
					.getTranslateInstance(mdx, mdy));
			scrollRegion.subtract(dr.x, dr.y, dr.width, dr.height);
			scrollArea.subtract(new Area(new Rectangle2D.Float(dr.x, dr.y,
					dr.width, dr.height)));
			invalidRegion.add(scrollRegion);
			invalidArea.add(scrollArea);
			// copy a part of the fullImage (that is known to have a valid
			// backBuffer) into the fast image
			if ((sourceImage == this.fastImage) && !SWTTools.IS_CARBON) {
				// copying within the same image is not done on carbon
				gc.copyArea(sr.x, sr.y, sr.width, sr.height, dr.x, dr.y, false);
			} else {
				// Drawing at (mdx,mdy) puts sr exactly onto dr, because dr = sr + offset.
				gc.drawImage(sourceImage, mdx, mdy);
			}
		} catch (Throwable error) {
			PACKAGE.Log.log(Level.WARNING, "doScroll exception", error);
		} finally {
			if (gc != null) {
				gc.dispose();
			}
		}
	}

	/**
	 * Slow drawing phase for this <code>Repaint</code> object.
	 * 
	 */
	protected void doSlow() {
		// Checked again after creating the GC. Thread.interrupted also clears the flag.
		if ((Thread.interrupted()) || (isCancelled())) {
			doSlowCancelled();
			return;
		}
		GC gc = null;
		try {
			gc = new GC(resultImage);
			gc.setAdvanced(true);
			if ((Thread.interrupted()) || (isCancelled())
					|| (repainter.editor == null)
					|| repainter.editor.isDisposed()) {
				doSlowCancelled();
				return;
			}
			gc.setClipping(invalidRegion);
			notifyListeners(gc, 1027);
		} catch (Throwable error) {
			doSlowError(error);
			return;
		} finally {
			if (gc != null) {
				gc.dispose();
			}
		}
		// This does not set FINISHED. setFinished does that separately.
		doSlowFinished();
	}

	protected void doSlowCancelled() {
		synchronized (this) {
			state = CANCELLED;
		}
		repainter.slowCancelled(this);
	}

	protected void doSlowError(Throwable error) {
		synchronized (this) {
			state = FAILED;
		}
		repainter.slowError(this, error);
	}

	protected void doSlowFinished() {
		repainter.slowFinished(this);
	}

	public Area getFastArea() {
		if ((clear) || (scrollArea == null)) {
			return invalidArea;
		} else {
			return scrollArea;
		}
	}

	public Area getInvalidArea() {
		return invalidArea;
	}

	protected synchronized int getState() {
		return state;
	}

	protected synchronized boolean isCancelled() {
		return (state == CANCELLED);
	}

	protected synchronized boolean isFailed() {
		return (state == FAILED);
	}

	protected synchronized boolean isFinished() {
		return (state == FINISHED);
	}

	protected void notifyListeners(GC gc, int eventType) {
		if (repainter.editor == null || repainter.editor.isDisposed()) {
			return;
		}
		Event event = new Event();
		event.gc = gc;
		event.type = eventType;
		event.data = this;
		event.x = this.event.x;
		event.y = this.event.y;
		event.width = this.event.width;
		event.height = this.event.height;
		event.stateMask = this.event.stateMask;
		event.widget = this.event.widget;
		repainter.editor.notifyListeners(eventType, event);
	}

	protected void release() {
		if ((resultImage != null) && (resultImage != fastImage)) {
			resultImage.dispose();
			resultImage = null;
		}
		if (scrollRegion != null) {
			scrollRegion.dispose();
			scrollRegion = null;
		}
	}

	@Override
	public void run() {
		synchronized (this) {
			// Only IDLE becomes RUNNING. A task cancelled before it runs stays CANCELLED, and
			// doSlow reports it.
			if (state == IDLE) {
				state = RUNNING;
			}
		}
		try {
			doSlow();
		} catch (Exception ex) {
		}
		// Clears any interrupt so it does not carry over to later work on this thread.
		Thread.interrupted();
	}

	protected synchronized void setFinished() {
		state = FINISHED;
	}
}
