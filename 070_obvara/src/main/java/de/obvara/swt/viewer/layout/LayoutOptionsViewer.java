/*
 * Edits a LayoutOptions value with a read-only combo for the scale-when setting, an optional
 * preserve-proportions checkbox and an alignment control, stacked in one grid column.
 * createControl builds the widgets, basicUpdateView copies the value into them and
 * basicUpdateModel copies them back. getValue runs the model update first, so callers see the
 * current widget state. The checkbox exists only when the show flag is set, so every method that
 * touches it checks for null.
 */
package de.obvara.swt.viewer.layout;

import de.obvara.swt.control.AlignmentControl;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.enumeration.common.LayoutOptions;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class LayoutOptionsViewer extends Viewer<LayoutOptions> {

	private static MessageBundle Msg = PACKAGE.Messages;

	private ComboViewer scaleWhen;

	private Button scaleProportional;

	/**
	 * Read by createControl to decide whether the checkbox is built; the three-argument
	 * constructor supplies it through initMemberVariables.
	 */
	private boolean showScaleProportional = true;

	private AlignmentControl alignment;

	public LayoutOptionsViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * @param parent
	 * @param style
	 * @param showScaleProportional
	 *            <code>true</code> if a preserve proportions switch should be
	 *            shown
	 */
	public LayoutOptionsViewer(Composite parent, int style,
			boolean showScaleProportional) {
		super(parent, style, showScaleProportional);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// The combo allows one selection, so the first element is the chosen constant; with
		// nothing selected it is null and null is stored.
		IStructuredSelection selection = (IStructuredSelection) scaleWhen
				.getSelection();
		basicGetValue().setScaleWhen(
				(EnumScaleWhen) selection.getFirstElement());
		basicGetValue().setHorizontalAlignment(alignment.getHAlign());
		basicGetValue().setVerticalAlignment(alignment.getVAlign());
		// Null when the checkbox was not created; the stored proportional flag is then left as it
		// was.
		if (scaleProportional != null) {
			basicGetValue().setScaleProportional(
					scaleProportional.getSelection());
		}
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// Without a value there is nothing to show, so the widgets keep their current state.
		if (basicGetValue() == null) {
			return;
		}
		scaleWhen.setSelection(new StructuredSelection(basicGetValue()
				.getScaleWhen()));
		if (scaleProportional != null) {
			scaleProportional.setSelection(basicGetValue()
					.isScaleProportional());
		}
		alignment.setAlign(basicGetValue().getHorizontalAlignment(),
				basicGetValue().getVerticalAlignment());
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);
		Combo combo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		scaleWhen = new ComboViewer(combo);
		EnumerationContentProvider contentProvider = new EnumerationContentProvider();
		// USER is removed from the listed constants, so the model can hold it but the combo cannot
		// offer it.
		contentProvider.reject(EnumScaleWhen.USER);
		scaleWhen.setContentProvider(contentProvider);
		scaleWhen.setLabelProvider(new EnumerationLabelProvider());
		scaleWhen.setInput(EnumScaleWhen.META);

		if (showScaleProportional) {
			scaleProportional = new Button(composite, SWT.CHECK);
			scaleProportional.setText(Msg
					.getString("LayoutOptionsViewer.PreserveProportions")); //$NON-NLS-1$
			GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
			data.horizontalSpan = 1;
			scaleProportional.setLayoutData(data);
		}

		alignment = new AlignmentControl(composite, SWT.NONE);

		return composite;
	}

	@Override
	protected LayoutOptions defaultValue() {
		return new LayoutOptions();
	}

	@Override
	public LayoutOptions getValue() {
		// Pulls the widget state into the value before returning it, so the result matches the
		// screen even if no change event has fired.
		updateModel();
		return super.getValue();
	}

	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		// args[0] is the flag passed by the three-argument constructor; with no arguments the
		// field keeps its initial true.
		if (args.length > 0) {
			showScaleProportional = (Boolean) args[0];
		}
	}

	public boolean isShowScaleProportional() {
		return showScaleProportional;
	}

	@Override
	protected void updateEnablement() {
		super.updateEnablement();
		alignment.setEnabled(isEnabled());
		scaleWhen.getControl().setEnabled(isEnabled());
		if (scaleProportional != null) {
			scaleProportional.setEnabled(isEnabled());
		}
	}

}
