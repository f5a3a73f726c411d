/*
 * Draws an animated busy spinner, a gray ring with a colored dot stepping around it, in an 80x80
 * square centered on a control. One shared daemon scheduler thread ticks after an initial delay
 * and then at a fixed delay. Each tick is posted to the display's UI thread, where update captures
 * the control's pixels under the square once, composes the frame off-screen and copies it onto the
 * control. release, reached through dispose or the control's dispose listener, stops the ticks,
 * frees both images and paints the captured background back.
 */
package de.obvara.swt.paint;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class BusyIndicator {

	// constants to adjust the dynamics and the look of the busy indicator
	private static final int RADIUS2 = 8;

	private static final int SEGMENTS = 36;

	private static final int INITIAL_DELAY = 200;

	private static final int DELAY = 100;

	private static final int WIDTH = 80;

	private static final int HALF = WIDTH >> 1;

	private static final int RADIUS1 = 30;

	/**
	 * One scheduler is shared by every indicator; its threads are daemons, so an indicator that is
	 * never disposed does not keep the JVM alive.
	 */
	private static ScheduledExecutorService busyExecutor = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = Executors.defaultThreadFactory().newThread(r);
					t.setDaemon(true);
					return t;
				}
			});

	private static Point[] circle = new Point[SEGMENTS];

	static {
		for (int i = 0; i < SEGMENTS; i++) {
			// Points are offsets from the ring's center; for example, i = 9 gives radian π/2, so
			// the point is (0, 30) after the int casts.
			double radian = (2f / SEGMENTS) * i * Math.PI;
			Point point = new Point((int) (Math.cos(radian) * RADIUS1), //
					(int) (Math.sin(radian) * RADIUS1));
			circle[i] = point;
		}
	}

	/**
	 * Shared fallback used by createDefaultColor for any instance whose own color is still null
	 * when it first draws.
	 */
	private static Color defaultColor;

	public static Color getDefaultColor() {
		return defaultColor;
	}

	public static void setDefaultColor(Color defaultColor) {
		BusyIndicator.defaultColor = defaultColor;
	}

	private final Control control;

	private final Display display;

	private Color color;

	private ScheduledFuture busyFuture;

	private int busyCounter = 0;

	private Image backImage;

	private int centerX;

	private int centerY;

	private int x, y;

	private Image bufferImage;

	public BusyIndicator(final Control control) {
		// we need a control to work with
		this.control = control;
		this.control.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				onDispose();
			}
		});
		display = control.getDisplay();
		Point size = control.getSize();
		// The size is read only once, so a later resize does not move the spinner; a 300x200
		// control gives center (150,100) and a square whose top-left corner is (110,60).
		centerX = size.x >> 1;
		centerY = size.y >> 1;
		x = centerX - HALF;
		y = centerY - HALF;
		final Runnable updater = new Runnable() {
			public void run() {
				update();
			}
		};
		// The scheduler thread does not touch widgets; it only queues update on the UI thread, and
		// it skips queuing once the display is disposed.
		busyFuture = busyExecutor.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				if (!display.isDisposed()) {
					display.asyncExec(updater);
				}
			}
		}, getInitialDelay(), getDelay(), TimeUnit.MILLISECONDS);
	}

	protected Color createDefaultColor() {
		if (getDefaultColor() != null) {
			return getDefaultColor();
		}
		return display.getSystemColor(SWT.COLOR_BLUE);
	}

	public void dispose() {
		release();
	}

	/**
	 * @return The color to draw the indicator.
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @return The delay between two consecutive redraws of the indicator.
	 */
	protected int getDelay() {
		return DELAY;
	}

	/**
	 * @return The initial delay before the indicator starts drawing.
	 */
	protected int getInitialDelay() {
		return INITIAL_DELAY;
	}

	/**
	 * @return <code>true</code>if the busy indicator is disposed.
	 */
	public boolean isDisposed() {
		// busyFuture becomes null only in release, so this reports whether release has run.
		return (busyFuture == null);
	}

	protected void onDispose() {
		release();
	}

	protected void release() {
		if (busyFuture != null) {
			// Ticks already queued with asyncExec may still run after this, but update returns
			// early once busyFuture is null.
			busyFuture.cancel(false);
			busyFuture = null;
		}
		if (bufferImage != null) {
			bufferImage.dispose();
			bufferImage = null;
		}
		if (backImage != null) {
			// The background is restored only while the control still exists; the image is freed
			// either way.
			if (control != null && !control.isDisposed()) {
				GC gc = new GC(control);
				try {
					gc.drawImage(backImage, 0, 0, WIDTH, WIDTH, x, y, WIDTH,
							WIDTH);
				} finally {
					gc.dispose();
				}
			}
			backImage.dispose();
			backImage = null;
		}
	}

	/**
	 * Set the color to use to draw the indicator.
	 * 
	 * @param color
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Perform on update step. Draw the next moving circle
	 */
	protected void update() {
		// Catches ticks that were queued before release or before the control was disposed.
		if (busyFuture == null || control == null || control.isDisposed()) {
			return;
		}
		if (bufferImage == null) {
			bufferImage = new Image(display, WIDTH, WIDTH);
		}
		if (backImage == null) {
			// The background is captured on the first tick only, so each later frame wipes out the
			// previous dot, but anything drawn beneath the square afterwards is hidden.
			backImage = new Image(display, WIDTH, WIDTH);
			GC gc = new GC(control);
			try {
				gc.copyArea(backImage, x, y);
			} finally {
				gc.dispose();
			}
		}
		if (color == null) {
			color = createDefaultColor();
		}
		GC gc = new GC(bufferImage);
		try {
			gc.setLineWidth(4);
			gc.setAntialias(SWT.ON);
			// fill with background
			gc.drawImage(backImage, 0, 0, WIDTH, WIDTH, 0, 0, WIDTH, WIDTH);
			// draw a frame
			gc.setForeground(display.getSystemColor(SWT.COLOR_GRAY));
			// The counter wraps after 36 steps, so with the default 100 ms delay one full turn
			// takes about 3.6 s.
			busyCounter = (busyCounter + 1) % SEGMENTS;
			gc.drawOval(10, 10, WIDTH - 20, WIDTH - 20);
			// draw a dynamic item
			gc.setBackground(display.getSystemColor(SWT.COLOR_GRAY));
			// These locals shadow the fields only inside this block; the copy to the control below
			// uses the field position.
			int x = circle[busyCounter].x;
			int y = circle[busyCounter].y;
			gc.setBackground(color);
			// A 16-pixel dot whose center lies on the ring, shifted by HALF into buffer
			// coordinates.
			gc.fillOval(HALF + x - RADIUS2, HALF + y - RADIUS2, RADIUS2 * 2,
					RADIUS2 * 2);
			gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			gc.setLineWidth(1);
			gc.drawOval(HALF + x - RADIUS2, HALF + y - RADIUS2, RADIUS2 * 2,
					RADIUS2 * 2);
		} finally {
			gc.dispose();
		}
		GC controlGC = new GC(control);
		try {
			controlGC.drawImage(bufferImage, 0, 0, WIDTH, WIDTH, x, y, WIDTH,
					WIDTH);
		} finally {
			controlGC.dispose();
		}
	}

}
