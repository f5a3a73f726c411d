/*
 * Preference page with two checkboxes for the smartcard environment's SPE flags and a red warning
 * label. createControl builds the controls, then updateView loads both flags from
 * SmartcardEnvironment and calls updateState. updateState also runs whenever either checkbox
 * changes. It keeps the two flags from both being set: enforcing clears and disables the disable
 * option and hides the warning. pageCommit writes both flags back and stores the preferences.
 */
package de.obvara.stage.security.smartcard.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.message.MessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class SmartcardPreferencePage extends CommonPreferencesPage {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private BooleanViewer cDisableSPE;

	private BooleanViewer cEnforceSPE;

	private org.eclipse.swt.widgets.Label cWarning;

	public SmartcardPreferencePage() {
		super(Msg.getString("SmartcardPreferencePage.Title")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		// Two-column layout; each control spans both columns, so the controls stack vertically.
		Composite composite = createControlScrolledPage(parent, 2);
		createEnforceSPE(composite);
		createDisableSPE(composite);
		createWarning(composite);
		// Must run after all three controls exist, since updateState touches each of them.
		updateView();
	}

	private void createDisableSPE(Composite parent) {
		cDisableSPE = new BooleanViewer(parent, SWT.NONE);
		cDisableSPE.getControl().setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		cDisableSPE.setText(Msg.getString("SmartcardPreferencePage.disableSPE.label")); //$NON-NLS-1$
		cDisableSPE.addValueChangedListener(new IValueChangedListener() {
			@Override
			public void valueChanged(ValueChangedEvent event) {
				updateState();
			}
		});
	}

	private void createEnforceSPE(Composite parent) {
		cEnforceSPE = new BooleanViewer(parent, SWT.NONE);
		cEnforceSPE.getControl().setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		cEnforceSPE.setText(Msg.getString("SmartcardPreferencePage.enforceSPE.label")); //$NON-NLS-1$
		cEnforceSPE.addValueChangedListener(new IValueChangedListener() {
			@Override
			public void valueChanged(ValueChangedEvent event) {
				updateState();
			}
		});
	}

	private void createWarning(Composite parent) {
		cWarning = new org.eclipse.swt.widgets.Label(parent, SWT.WRAP);
		cWarning.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
		cWarning.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		cWarning.setText(Msg.getString("SmartcardPreferencePage.warning.label")); //$NON-NLS-1$
	}

	@Override
	protected boolean pageCommit() {
		if (!super.pageCommit()) {
			return false;
		}
		// Reached only when the superclass commit succeeds; enforce is set before disable, then
		// preferencesStore persists both.
		SmartcardEnvironment.get().setEnforceSPE(cEnforceSPE.booleanValue());
		SmartcardEnvironment.get().setDisableSPE(cDisableSPE.booleanValue());
		SmartcardEnvironment.get().preferencesStore();
		return true;
	}

	protected void updateState() {
		// Enforce wins over disable: loaded values disable=true and enforce=true end as
		// disable=false with that checkbox greyed out.
		if (cEnforceSPE.booleanValue() && cDisableSPE.booleanValue()) {
			cDisableSPE.setValue(false);
		}
		cDisableSPE.setEnabled(!cEnforceSPE.booleanValue());
		cWarning.setVisible(!cEnforceSPE.booleanValue());
	}

	protected void updateView() {
		// Both stored values are applied before updateState resolves any conflict between them.
		cDisableSPE.setValue(SmartcardEnvironment.get().isDisableSPE());
		cEnforceSPE.setValue(SmartcardEnvironment.get().isEnforceSPE());
		updateState();
	}
}
