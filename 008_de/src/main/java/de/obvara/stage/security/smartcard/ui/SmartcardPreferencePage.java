/*
 * Builds a preference page with two SPE checkboxes and a red warning label, and writes the choices
 * to the shared SmartcardEnvironment on commit. createControl builds the controls, then updateView
 * loads the stored flags from the environment. Each checkbox change calls updateState, which keeps
 * the two flags consistent and shows or hides the warning. pageCommit copies both flags back and
 * stores the environment preferences.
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
import org.eclipse.swt.widgets.Label;

public class SmartcardPreferencePage extends CommonPreferencesPage {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private BooleanViewer cDisableSPE;

	private BooleanViewer cEnforceSPE;

	private Label cWarning;

	public SmartcardPreferencePage() {
		super(Msg.getString("SmartcardPreferencePage.Title"));
	}

	@Override
	public void createControl(Composite parent) {
		Composite root = createControlScrolledPanel(parent, 2);
		createEnforceSPE(root);
		createDisableSPE(root);
		createWarning(root);
		// Must run after all three controls exist, because updateState reads and changes each of
		// them.
		updateView();
	}

	private void createDisableSPE(Composite root) {
		cDisableSPE = new BooleanViewer(root, SWT.NONE);
		// Horizontal span 2 makes each control fill a full row of the two-column panel.
		cDisableSPE.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		cDisableSPE.setText(Msg
				.getString("SmartcardPreferencePage.disableSPE.label"));
		cDisableSPE.addValueChangedListener(new IValueChangedListener() {
			@Override
			public void valueChanged(ValueChangedEvent event) {
				// A change to either checkbox re-applies the rules in updateState.
				updateState();
			}
		});
	}

	private void createEnforceSPE(Composite root) {
		cEnforceSPE = new BooleanViewer(root, SWT.NONE);
		cEnforceSPE.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		cEnforceSPE.setText(Msg
				.getString("SmartcardPreferencePage.enforceSPE.label"));
		cEnforceSPE.addValueChangedListener(new IValueChangedListener() {
			@Override
			public void valueChanged(ValueChangedEvent event) {
				updateState();
			}
		});
	}

	private void createWarning(Composite root) {
		cWarning = new Label(root, SWT.WRAP);
		cWarning.setForeground(root.getDisplay().getSystemColor(SWT.COLOR_RED));
		cWarning.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2,
				1));
		cWarning.setText(Msg.getString("SmartcardPreferencePage.warning.label"));
	}

	/**
	 * Store the SPE settings in the smartcard environment preferences.
	 */
	@Override
	protected boolean pageCommit() {
		// If the base page fails to commit, the environment is left unchanged and failure is
		// reported.
		if (!super.pageCommit()) {
			return false;
		}
		SmartcardEnvironment.get().setEnforceSPE(cEnforceSPE.booleanValue());
		SmartcardEnvironment.get().setDisableSPE(cDisableSPE.booleanValue());
		// Persists only after both flags are set.
		SmartcardEnvironment.get().preferencesStore();
		return true;
	}

	/**
	 * Enforcing SPE excludes disabling it; the warning is shown while SPE is
	 * not enforced.
	 */
	protected void updateState() {
		// With enforce and disable both true, disable is cleared and greyed out and the warning
		// hidden; with enforce false, disable becomes editable and the warning shows.
		if (cEnforceSPE.booleanValue() && cDisableSPE.booleanValue()) {
			cDisableSPE.setValue(false);
		}
		cDisableSPE.setEnabled(!cEnforceSPE.booleanValue());
		cWarning.setVisible(!cEnforceSPE.booleanValue());
	}

	protected void updateView() {
		cDisableSPE.setValue(SmartcardEnvironment.get().isDisableSPE());
		cEnforceSPE.setValue(SmartcardEnvironment.get().isEnforceSPE());
		// Applies the same rules to values loaded from the environment.
		updateState();
	};

}
