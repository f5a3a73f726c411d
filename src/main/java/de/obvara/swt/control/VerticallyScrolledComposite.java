package de.obvara.swt.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A scrolled composite that scrolls only vertically: its content is as wide as the visible area and
 * as high as it needs at that width.
 */
public class VerticallyScrolledComposite extends ScrolledComposite {

	public VerticallyScrolledComposite(Composite parent, int style) {
		super(parent, style | SWT.V_SCROLL);
		setExpandHorizontal(true);
		setExpandVertical(true);
		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				resizeContent();
			}
		});
	}

	/**
	 * Fits the scroll area to the content, e.g. after its children changed.
	 */
	public void resizeContent() {
		Control content = getContent();
		if (content == null || content.isDisposed()) {
			return;
		}
		int width = getClientArea().width;
		Point size = content.computeSize(width > 0 ? width : SWT.DEFAULT, SWT.DEFAULT);
		setMinSize(0, size.y);
		if (content instanceof Composite) {
			((Composite) content).layout(true, true);
		}
	}
}
