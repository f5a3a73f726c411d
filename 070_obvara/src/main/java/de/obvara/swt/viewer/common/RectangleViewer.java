/*
 * Edits an SWT Rectangle through integer fields for x, y, width and height plus an optional
 * distance-unit selector. basicUpdateModel writes the four fields into the held Rectangle in place
 * and basicUpdateView copies them back. getValue and setDistanceUnit run updateModel first, so
 * typed input reaches the Rectangle before it is read or before the view is rewritten. The unit is
 * kept in its own field, and the selector exists only when showUnit was true at the time
 * createControl ran.
 */
package de.obvara.swt.viewer.common;

import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Viewer for an Integer based geometric rectangle
 */
public class RectangleViewer extends Viewer<Rectangle> {

	/**
	 * Unit kept beside the Rectangle; starts as EnumDistanceUnit.META's default and changes only
	 * through setDistanceUnit.
	 */
	private EnumDistanceUnit distanceUnit;
	private boolean showUnit = true;

	private IntegerViewer height;
	private IntegerViewer width;
	private IntegerViewer x;
	private IntegerViewer y;

	private EnumViewer<EnumDistanceUnit> unitViewer;

	private static final MessageBundle Msg = PACKAGE.Messages;

	public RectangleViewer(Composite parent, int style, boolean showUnit) {
		super(parent, style, Boolean.valueOf(showUnit));
	}

	protected RectangleViewer(Composite parent, int style, Object... initData) {
		super(parent, style, initData);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// Updates the Rectangle returned by basicGetValue in place rather than creating a new one.
		basicGetValue().x = x.intValue();
		basicGetValue().y = y.intValue();
		basicGetValue().width = width.intValue();
		basicGetValue().height = height.intValue();
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		x.setValue(basicGetValue().x);
		y.setValue(basicGetValue().y);
		width.setValue(basicGetValue().width);
		height.setValue(basicGetValue().height);
		// The selector is only pushed when it was built and a unit is set.
		if (unitViewer != null & getDistanceUnit() != null) {
			unitViewer.setEnumItem(getDistanceUnit());
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite cMain;

		cMain = new Composite(parent, SWT.NULL);
		final GridLayout gridLayout;
		// Four columns per row: label and field, then the unit label and selector on the x row or
		// two filler labels everywhere else, giving one row per coordinate.
		gridLayout = new GridLayout(4, false);
		SWTTools.configureLayout(gridLayout, false);
		cMain.setLayout(gridLayout);
		{
			Label lX;
			lX = new Label(cMain, SWT.NONE);
			{
				final GridData gridData1;
				gridData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				lX.setLayoutData(gridData1);
			}
			lX.setText(Msg.getString("RectangleViewer.x.label"));
		}
		x = new IntegerViewer(cMain, SWT.BORDER);
		{
			final GridData gridData1;
			gridData1 = new GridData(SWT.FILL, SWT.CENTER, true, false);
			x.getControl().setLayoutData(gridData1);
		}
		if (showUnit) {
			{
				Label lUnit;
				lUnit = new Label(cMain, SWT.NONE);
				{
					final GridData gridData1;
					gridData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
					lUnit.setLayoutData(gridData1);
				}
				lUnit.setText(Msg.getString("RectangleViewer.unit.label"));
			}
			unitViewer = new EnumViewer<EnumDistanceUnit>(cMain);
			{
				final GridData gridData1;
				gridData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				unitViewer.getControl().setLayoutData(gridData1);
			}
			unitViewer.setEnumMeta(EnumDistanceUnit.META);
			// A unit change goes through setDistanceUnit, so the typed values are stored before
			// the fields are rewritten.
			unitViewer.addValueChangedListener(new IValueChangedListener() {
				public void valueChanged(ValueChangedEvent event) {
					setDistanceUnit((EnumDistanceUnit) unitViewer
							.getEnumItem());
				}
			});
		} else {
			// Fillers take the unit cells so y still starts the second row.
			new Label(cMain, SWT.NONE);
			new Label(cMain, SWT.NONE);
		}
		{
			Label lY;
			lY = new Label(cMain, SWT.NONE);
			{
				final GridData gridData1;
				gridData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				lY.setLayoutData(gridData1);
			}
			lY.setText(Msg.getString("RectangleViewer.y.label"));
		}
		y = new IntegerViewer(cMain, SWT.BORDER);
		{
			final GridData gridData1;
			gridData1 = new GridData(SWT.FILL, SWT.CENTER, true, false);
			y.getControl().setLayoutData(gridData1);
		}
		// Fill the last two cells so width starts a new row.
		new Label(cMain, SWT.NONE);
		new Label(cMain, SWT.NONE);
		{
			Label lWidth;
			lWidth = new Label(cMain, SWT.NONE);
			{
				final GridData gridData1;
				gridData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				lWidth.setLayoutData(gridData1);
			}
			lWidth.setText(Msg.getString("RectangleViewer.width.label"));
		}
		width = new IntegerViewer(cMain, SWT.BORDER);
		{
			final GridData gridData1;
			gridData1 = new GridData(SWT.FILL, SWT.CENTER, true, false);
			width.getControl().setLayoutData(gridData1);
		}
		// Fill the width row so height starts a new row.
		new Label(cMain, SWT.NONE);
		new Label(cMain, SWT.NONE);
		{
			Label lHeight;
			lHeight = new Label(cMain, SWT.NONE);
			{
				final GridData gridData1;
				gridData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				lHeight.setLayoutData(gridData1);
			}
			lHeight.setText(Msg.getString("RectangleViewer.height.label"));
		}
		height = new IntegerViewer(cMain, SWT.BORDER);
		{
			final GridData gridData1;
			gridData1 = new GridData(SWT.FILL, SWT.CENTER, true, false);
			height.getControl().setLayoutData(gridData1);
		}
		// Fill the last two cells of the height row.
		new Label(cMain, SWT.NONE);
		new Label(cMain, SWT.NONE);
		// Tab order is x, y, width, height, then the unit selector when it exists.
		if (unitViewer != null) {
			cMain.setTabList(new Control[] { x.getControl(), y.getControl(),
					width.getControl(), height.getControl(),
					unitViewer.getControl() });
		} else {
			cMain.setTabList(new Control[] { x.getControl(), y.getControl(),
					width.getControl(), height.getControl() });
		}
		return cMain;
	}

	@Override
	protected Rectangle defaultValue() {
		return new Rectangle(0, 0, 0, 0);
	}

	public EnumDistanceUnit getDistanceUnit() {
		return distanceUnit;
	}

	@Override
	public Rectangle getValue() {
		// Pulls the current field contents into the Rectangle so the caller sees unsaved typing.
		updateModel();
		return super.getValue();
	}

	@Override
	protected void initMemberVariables(Object... initData) {
		super.initMemberVariables(initData);
		// initData[0] is the Boolean from the public constructor; without it showUnit stays true.
		if (initData.length > 0) {
			showUnit = (Boolean) initData[0];
		}
		distanceUnit = (EnumDistanceUnit) EnumDistanceUnit.META.getDefault();
	}

	public void setDistanceUnit(EnumDistanceUnit distanceUnit) {
		// Must precede updateView, which rewrites all four fields from the Rectangle and would
		// otherwise discard unsaved typing.
		updateModel();

		this.distanceUnit = distanceUnit;

		updateView();
	}

	@Override
	protected void updateEnablement() {
		super.updateEnablement();
		// Every child field follows the viewer's enabled state.
		x.setEnabled(isEnabled());
		y.setEnabled(isEnabled());
		width.setEnabled(isEnabled());
		height.setEnabled(isEnabled());
		if (unitViewer != null) {
			unitViewer.setEnabled(isEnabled());
		}
	}

}
