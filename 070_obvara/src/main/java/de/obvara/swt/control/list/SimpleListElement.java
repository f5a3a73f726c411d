/*
 * Adds a bold title line and an optional plain second line to a list element, stacked in a
 * one-column grid that uses the standard dialog margins. The bold font is made per call and freed
 * together with the title label.
 */
package de.obvara.swt.control.list;

import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SimpleListElement extends AbstractListElement {

	public SimpleListElement(Composite parent, int style) {
		super(parent, style);
	}

	public void setPresentation(String title, String subtext) {
		GridLayout gridLayout = new GridLayout(1, false);
		Point margins = LayoutConstants.getMargins();
		gridLayout.marginWidth = margins.x;
		gridLayout.marginHeight = margins.y;
		gridLayout.horizontalSpacing = LayoutConstants.getSpacing().x;
		gridLayout.verticalSpacing = 3;
		setLayout(gridLayout);
		Label titleLabel = new Label(this, SWT.WRAP);
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		titleLabel.setText(title);
		// Only the first font record is used; the bold copy keeps its face name and height and
		// changes only the style.
		FontData fontData = titleLabel.getFont().getFontData()[0];
		final Font boldFont = new Font(getDisplay(), fontData.getName(), fontData.getHeight(), SWT.BOLD);
		titleLabel.setFont(boldFont);
		// The font is created by this code, so it has to be disposed explicitly; tying that to the
		// label's disposal frees it exactly when the label can no longer draw with it.
		titleLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});
		// A null subtext leaves a single-row element with only the title.
		if (subtext != null) {
			Label subLabel = new Label(this, SWT.WRAP);
			subLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			subLabel.setText(subtext);
		}
	}

}
