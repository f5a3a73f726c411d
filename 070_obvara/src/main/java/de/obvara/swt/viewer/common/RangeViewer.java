/*
 * Lets the user pick a page range, either one of four keyword radios ("all", "first", "last",
 * "current") or a page number field, each built only when its bit is set in showFlags. The value
 * is a string holding either the keyword or a zero-based page number. The field shows that number
 * one step higher. getPageRange turns the radio state into that string, basicUpdateView selects
 * the radio that matches the string, and listenChange enables the number field only while the
 * range radio is selected. Slot i of radioButtons belongs to flag bit 1 << i.
 */
package de.obvara.swt.viewer.common;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.number.NumberInstance;
import de.obvara.tools.number.NumberParser;
import de.obvara.tools.range.IRangeContext;
import de.obvara.tools.string.StringTools;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Viewer for paging dialogs.
 */
public class RangeViewer extends Viewer<String> {

	//
	// Default Pagenumber value while nothing is entered
	protected static final String DEFAULT_PAGENUMBER = "1";

	// viewer topics
	//
	public static final int SHOW_ALL = 1;
	public static final int SHOW_FIRST = 2;
	public static final int SHOW_LAST = 4;
	public static final int SHOW_CURRENT = 8;
	/**
	 * Flags are combined with OR; for example SHOW_ALL | SHOW_RANGE = 17 builds only the "all"
	 * radio and the page field.
	 */
	public static final int SHOW_RANGE = 16;

	private static final MessageBundle Msg = PACKAGE.Messages;

	private IRangeContext rangeContext;

	// what I show
	//
	private int showFlags;

	/**
	 * Always five slots; a slot whose flag is off stays null, so every access first checks the
	 * flag or null.
	 */
	private Button[] radioButtons;
	/**
	 * Exists only when SHOW_RANGE is set.
	 */
	private NumericRangeViewer cNumericRange;

	private Listener listenChange;

	public RangeViewer(Composite parent, int style) {
		super(parent, style);
	}

	public RangeViewer(Composite parent, int style, int showFlags) {
		super(parent, style, Integer.valueOf(showFlags));
	}

	protected RangeViewer(Composite parent, int style, Object... initData) {
		super(parent, style, initData);
	}

	protected void basicSelectRadio(int index) {
		// Selects the given slot and clears every other built radio; an index whose slot is null
		// leaves none selected.
		for (int i = 0; i < radioButtons.length; i++) {
			if (radioButtons[i] != null) {
				radioButtons[i].setSelection(i == index);
			}
		}
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// The model is replaced wholesale by the string derived from the radios.
		basicSetValue(getPageRange());
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		String r = basicGetValue();
		// Disable the field and reset it to page 1 before deciding; only the range branches
		// re-enable it.
		if (cNumericRange != null) {
			cNumericRange.setEnabled(false);
			cNumericRange.setValue(new NumberInstance(DEFAULT_PAGENUMBER));
		}
		if (((showFlags & SHOW_ALL) != 0) && r.equals("all")) {
			basicSelectRadio(0);
		} else if (((showFlags & SHOW_FIRST) != 0) && r.equals("first")) {
			basicSelectRadio(1);
		} else if (((showFlags & SHOW_LAST) != 0) && r.equals("last")) {
			basicSelectRadio(2);
		} else if (((showFlags & SHOW_CURRENT) != 0) && r.equals("current")) {
			basicSelectRadio(3);
		} else if (((showFlags & SHOW_RANGE) != 0) && StringTools.isNumeric(r)) {
			basicSelectRadio(4);
			cNumericRange.setEnabled(true);
			try {
				cNumericRange.setValue(NumberParser.parseInteger(r).increment(1));
			} catch (IOException e) {
				cNumericRange.setValue(new NumberInstance(DEFAULT_PAGENUMBER));
			}
		} else {
			// nothing found, show the first that exists
			if (radioButtons[0] != null) {
				// Reached for a value with no built radio, such as "first" without SHOW_FIRST, or
				// with the "all" default when SHOW_ALL is off.
				basicSelectRadio(0);
			} else if (radioButtons[1] != null) {
				basicSelectRadio(1);
			} else if (radioButtons[2] != null) {
				basicSelectRadio(2);
			} else if (radioButtons[3] != null) {
				basicSelectRadio(3);
			} else if (radioButtons[4] != null) {
				// Only the range radio exists: enable the field and show page 1.
				basicSelectRadio(4);
				cNumericRange.setEnabled(true);
				cNumericRange.setValue(new NumberInstance(DEFAULT_PAGENUMBER));
			}
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite cMain;

		cMain = new Composite(parent, SWT.NULL);
		// Sized for all five options regardless of showFlags.
		radioButtons = new Button[5];
		{
			// Two columns: keyword radios span both, while the range radio and its field share one
			// row.
			cMain.setLayout(new GridLayout(2, false));
			{
				if ((showFlags & SHOW_ALL) != 0) {
					radioButtons[0] = new Button(cMain, SWT.RADIO);					
					radioButtons[0].setText(Msg
							.getString("RangeViewer.radio.label.all"));
					{
						GridData myData = new GridData(SWT.BEGINNING,
								SWT.CENTER, true, false, 2, 1);
						radioButtons[0].setLayoutData(myData);
					}
				}
				if ((showFlags & SHOW_FIRST) != 0) {
					radioButtons[1] = new Button(cMain, SWT.RADIO);
					radioButtons[1].setText(Msg
							.getString("RangeViewer.radio.label.first"));
					{
						GridData myData = new GridData(SWT.BEGINNING,
								SWT.CENTER, true, false, 2, 1);
						radioButtons[1].setLayoutData(myData);
					}
				}
				if ((showFlags & SHOW_LAST) != 0) {
					radioButtons[2] = new Button(cMain, SWT.RADIO);
					radioButtons[2].setText(Msg
							.getString("RangeViewer.radio.label.last"));
					{
						GridData myData = new GridData(SWT.BEGINNING,
								SWT.CENTER, true, false, 2, 1);
						radioButtons[2].setLayoutData(myData);
					}
				}
				if ((showFlags & SHOW_CURRENT) != 0) {
					radioButtons[3] = new Button(cMain, SWT.RADIO);
					radioButtons[3].setText(Msg
							.getString("RangeViewer.radio.label.current"));
					{
						GridData myData = new GridData(SWT.BEGINNING,
								SWT.CENTER, true, false, 2, 1);
						radioButtons[3].setLayoutData(myData);
					}					
				}
				if ((showFlags & SHOW_RANGE) != 0) {
					radioButtons[4] = new Button(cMain, SWT.RADIO);
					radioButtons[4].setText(Msg
							.getString("RangeViewer.radio.label.range"));
					{
						GridData myData = new GridData(SWT.BEGINNING,
								SWT.CENTER, false, false, 1, 1);
						radioButtons[4].setLayoutData(myData);
					}					
					// The field takes the remaining width beside the range radio.
					cNumericRange = new NumericRangeViewer(cMain, SWT.BORDER);
					{
						GridData myData = new GridData(SWT.FILL, SWT.CENTER,
								true, false, 1, 1);
						cNumericRange.getControl().setLayoutData(myData);
					}					

				}
				// enable the range input only while the range radio is
				// selected

				for (int i = 0; i < radioButtons.length; i++) {
					// listenChange is created in initMemberVariables, so this relies on that
					// method running before createControl.
					if (radioButtons[i] != null) {
						radioButtons[i].addListener(SWT.Selection, listenChange);
					}
				}
			}
		}
		return cMain;
	}

	@Override
	protected String defaultValue() {
		// Stays "all" even when SHOW_ALL is off; basicUpdateView then selects the first radio that
		// exists.
		return "all";
	}

	protected String getPageRange() {
		// Testing the flag first keeps getSelection off slots that are null.
		if ((showFlags & SHOW_ALL) != 0 && radioButtons[0].getSelection()) {
			return "all";
		} else if ((showFlags & SHOW_FIRST) != 0 && radioButtons[1].getSelection()) {
			return "first";
		} else if ((showFlags & SHOW_LAST) != 0 && radioButtons[2].getSelection()) {
			return "last";
		} else if ((showFlags & SHOW_CURRENT) != 0 && radioButtons[3].getSelection()) {
			return "current";
		} else if ((showFlags & SHOW_RANGE) != 0 && radioButtons[4].getSelection()) {
			// Converts the shown one-based page back to zero-based: page 5 becomes "4".
			return cNumericRange.getValue().increment(-1).toString();
		}
		// No selected radio falls back to "all".
		return "all";
	}

	public IRangeContext getRangeContext() {
		return rangeContext;
	}

	/**
	 * Getter method for value.
	 * 
	 * Update the model with the current information from the view.
	 * 
	 * @return Returns the value.
	 */
	@Override
	public String getValue() {
		updateModel();
		return super.getValue();
	}

	@Override
	protected void initMemberVariables(Object... initData) {
		super.initMemberVariables(initData);
		listenChange = new Listener() {
			public void handleEvent(Event event) {
				// Without a range field there is nothing to toggle.
				if (cNumericRange == null) {
					return;
				}
				// Any keyword radio disables the field; only the range radio enables it.
				if (event.widget == radioButtons[0]
						|| event.widget == radioButtons[1]
						|| event.widget == radioButtons[2]
						|| event.widget == radioButtons[3])
					cNumericRange.setEnabled(false);
				else if (event.widget == radioButtons[4]) {
					cNumericRange.setEnabled(true);
				}
			}
		};
		if (initData.length > 0) {
			// initData[0] is the Integer from the public three-argument constructor; otherwise
			// showFlags keeps its value.
			showFlags = ((Integer) initData[0]).intValue();
		}
	}

	public void setRangeContext(IRangeContext rangeContext) {
		this.rangeContext = rangeContext;
	}

	@Override
	protected void updateEnablement() {
		super.updateEnablement();

		if (cNumericRange != null) {
			// The field is usable only while the viewer is enabled and the range radio is
			// selected; radioButtons[4] exists whenever cNumericRange does.
			cNumericRange.setEnabled(isEnabled() && radioButtons[4].getSelection());
		}

		for (int i = 0; i < radioButtons.length; i++) {
			if (radioButtons[i] != null) {
				radioButtons[i].setEnabled(isEnabled());
			}
		}
	}

}
