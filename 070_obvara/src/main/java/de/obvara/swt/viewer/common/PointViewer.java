/*
 * Edits an SWT Point through two integer fields and an optional distance-unit selector laid out in
 * a four-column grid. basicUpdateModel copies the field values into the held Point and
 * basicUpdateView copies them back. getValue and setDistanceUnit call updateModel first, so typed
 * input reaches the Point before it is read or before the view is redrawn. The unit selector is
 * built only when showUnit is true, so createControl relies on initMemberVariables having set
 * showUnit beforehand.
 */
package de.obvara.swt.viewer.common;

import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Viewer for a {@link Point}
 */
public class PointViewer extends Viewer<Point> {

	/**
	 * Unit kept beside the Point, not inside it; starts as EnumDistanceUnit.META's default and
	 * changes only through setDistanceUnit.
	 */
	private EnumDistanceUnit distanceUnit;
	private boolean showUnit = true;

	private IntegerViewer x;
	private IntegerViewer y;
	private EnumViewer<EnumDistanceUnit> unitViewer;

	private static final MessageBundle Msg = PACKAGE.Messages;

	public PointViewer(Composite parent, int style, boolean showUnit) {
		super(parent, style, Boolean.valueOf(showUnit));
	}

	protected PointViewer(Composite parent, int style, Object... initData) {
		super(parent, style, initData);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// Writes into the Point returned by basicGetValue in place instead of replacing it.
		basicGetValue().x = x.intValue();
		basicGetValue().y = y.intValue();
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		x.setValue(basicGetValue().x);
		y.setValue(basicGetValue().y);
		// The selector is only pushed when it was built (showUnit) and a unit is set.
		if (unitViewer != null & getDistanceUnit() != null) {
			unitViewer.setEnumItem(getDistanceUnit());
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite cMain;

		cMain = new Composite(parent, SWT.NULL);
		final GridLayout gridLayout;
		// Four columns per row: label, field, then either the unit label and selector or two empty
		// filler labels, so each row fills the grid and y starts a new row.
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
			lX.setText(Msg.getString("PointViewer.x.label"));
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
				lUnit.setText(Msg.getString("PointViewer.unit.label"));
			}
			unitViewer = new EnumViewer<EnumDistanceUnit>(cMain);
			{
				final GridData gridData1;
				gridData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				unitViewer.getControl().setLayoutData(gridData1);
			}
			unitViewer.setEnumMeta(EnumDistanceUnit.META);
			// A new unit goes through setDistanceUnit, which stores the typed coordinates before
			// the view is rewritten.
			unitViewer.addValueChangedListener(new IValueChangedListener() {
				public void valueChanged(ValueChangedEvent event) {
					setDistanceUnit((EnumDistanceUnit) unitViewer
							.getEnumItem());
				}
			});
		} else {
			// Fillers take the unit cells so y still lands on the second row.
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
			lY.setText(Msg.getString("PointViewer.y.label"));
		}
		y = new IntegerViewer(cMain, SWT.BORDER);
		{
			final GridData gridData1;
			gridData1 = new GridData(SWT.FILL, SWT.CENTER, true, false);
			y.getControl().setLayoutData(gridData1);
		}
		// Fill the last two cells of the y row.
		new Label(cMain, SWT.NONE);
		new Label(cMain, SWT.NONE);
		// Tab order is x, y, then the unit selector when it exists.
		if (unitViewer != null) {
			cMain.setTabList(new Control[] { x.getControl(), y.getControl(),
					unitViewer.getControl() });
		} else {
			cMain.setTabList(new Control[] { x.getControl(), y.getControl() });
		}
		return cMain;
	}

	@Override
	protected Point defaultValue() {
		return new Point(0, 0);
	}

	public EnumDistanceUnit getDistanceUnit() {
		return distanceUnit;
	}

	@Override
	public Point getValue() {
		// Pulls current field contents into the Point so the caller sees unsaved typing.
		updateModel();

		return super.getValue();
	}

	@Override
	protected void initMemberVariables(Object... initData) {
		super.initMemberVariables(initData);
		// initData[0] is the Boolean from the public constructor; with no init data showUnit keeps
		// its true default.
		if (initData.length > 0) {
			showUnit = (Boolean) initData[0];
		}
		distanceUnit = (EnumDistanceUnit) EnumDistanceUnit.META.getDefault();
	}

	public void setDistanceUnit(EnumDistanceUnit distanceUnit) {
		// Must come before updateView: updateView rewrites the fields from the Point, so without
		// this step unsaved typing would be overwritten.
		updateModel();

		this.distanceUnit = distanceUnit;

		updateView();
	}

	@Override
	protected void updateEnablement() {
		super.updateEnablement();
		// Child fields follow the viewer's own enabled state.
		x.setEnabled(isEnabled());
		y.setEnabled(isEnabled());
		if (unitViewer != null) {
			unitViewer.setEnabled(isEnabled());
		}
	}
}
