/*
 * Lets the user pick a horizontal and a vertical alignment from nine radio buttons, where a
 * button's column indexes the horizontal value in ALIGNMENTS and its row the vertical one. A click
 * stores both values in the fields, setAlign goes the other way, and updateButtons marks the
 * single matching button.
 */
package de.obvara.swt.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import de.obvara.tools.enumeration.common.EnumAlignment;

/**
 * Chooses a horizontal and vertical alignment with a 3 x 3 grid of radio buttons (start, center,
 * end in each direction).
 */
public class AlignmentControl extends Composite {

	static private final EnumAlignment[] ALIGNMENTS = new EnumAlignment[] { EnumAlignment.START, EnumAlignment.CENTER,
			EnumAlignment.END };

	/**
	 * Indexed [row][column], that is [vertical][horizontal], the same order updateButtons reads
	 * them in.
	 */
	private final Button[][] buttons = new Button[3][3];

	private EnumAlignment hAlign = EnumAlignment.START;

	private EnumAlignment vAlign = EnumAlignment.START;

	public AlignmentControl(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(3, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		for (int v = 0; v < 3; v++) {
			for (int h = 0; h < 3; h++) {
				// The loop variables are copied into finals so each listener keeps its own grid
				// position; for example, the button in row 2, column 1 sets CENTER horizontally
				// and END vertically.
				final int hIndex = h;
				final int vIndex = v;
				Button button = new Button(this, SWT.RADIO);
				button.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
				button.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Radio buttons notify both the button losing and the one gaining the
						// selection, so only the newly selected one updates the fields.
						if (((Button) e.widget).getSelection()) {
							hAlign = ALIGNMENTS[hIndex];
							vAlign = ALIGNMENTS[vIndex];
						}
					}
				});
				buttons[v][h] = button;
			}
		}
		// Both fields start as START, so the top-left button is selected at first.
		updateButtons();
	}

	public EnumAlignment getHAlign() {
		return hAlign;
	}

	public EnumAlignment getVAlign() {
		return vAlign;
	}

	static private int indexOf(EnumAlignment alignment) {
		for (int i = 0; i < ALIGNMENTS.length; i++) {
			if (ALIGNMENTS[i] == alignment) {
				return i;
			}
		}
		// Falls back to index 0, so null or any value outside ALIGNMENTS maps to START.
		return 0;
	}

	/**
	 * Shows the alignment; an unknown (or null) alignment counts as start.
	 */
	public void setAlign(EnumAlignment hAlign, EnumAlignment vAlign) {
		// Going through indexOf stores only one of the three ALIGNMENTS entries.
		this.hAlign = ALIGNMENTS[indexOf(hAlign)];
		this.vAlign = ALIGNMENTS[indexOf(vAlign)];
		updateButtons();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Button[] row : buttons) {
			for (Button button : row) {
				button.setEnabled(enabled);
			}
		}
	}

	protected void updateButtons() {
		int h = indexOf(hAlign);
		int v = indexOf(vAlign);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// Exactly one button ends up selected, because indexOf always returns 0, 1 or 2.
				buttons[row][column].setSelection(row == v && column == h);
			}
		}
	}
}
