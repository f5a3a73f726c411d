/*
 * Smartcard signing preference page that adds a qualified-certificate filter checkbox, enforce-SPE
 * and disable-SPE checkboxes and a red warning label to the common digest-signer page.
 * createControl builds the controls and then calls updateView, which loads the filter flag from
 * the "args" preferences node of the smartcard signer wizard factory and the SPE flags from
 * SmartcardEnvironment. updateState then keeps the two SPE boxes consistent. pageCommit writes the
 * same values back to both stores, and the digest algorithm is read from and written to
 * SmartcardEnvironment.
 */
package de.obvara.stage.security.device.smartcard.ui;

import com.rentatix.claptz.common.processor.ProcessorTools;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.device.common.signing.CommonDigestSignerFactory;
import com.rentatix.security.device.common.signing.CommonDigestSignerPreferencePage;

import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.stage.security.device.smartcard.signature.SmartcardDigestSignerFactory;
import de.obvara.stage.security.device.smartcard.signature.ui.SmartcardDigestSignerWizardFactory;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SmartcardPreferencePage extends CommonDigestSignerPreferencePage {
	/**
	 * Shared with the rest of the package, so keys resolve against the package's message bundle.
	 */
	private static final MessageBundle Msg = PACKAGE.Messages;

	private BooleanViewer cDisableSPE;

	private BooleanViewer cEnforceSPE;

	private BooleanViewer cQESCertOnly;

	private Label cWarning;

	public SmartcardPreferencePage() {
		super(Msg.getString("SmartcardPreferencePage.Title")); //$NON-NLS-1$
	}

	private void createCertificateFilterCheckbox(Composite parent) {
		cQESCertOnly = new BooleanViewer(parent, SWT.NONE);
		cQESCertOnly.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		cQESCertOnly
				.setText(Msg.getString("SmartcardPreferencePage.displayOnlyQualifiedCert")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		// The page grid has two columns, which is why every control below spans two.
		Composite contentComposite = createControlScrolledPage(parent, 2);
		createDigestAlgorithm(contentComposite);
		createIncludeCertificateChain(contentComposite);
		createPreprocessors(contentComposite);
		createSignatureLabel(contentComposite);
		createCertificateFilterCheckbox(contentComposite);
		createEnforceSPE(contentComposite);
		createDisableSPE(contentComposite);
		createWarning(contentComposite);
		// Must run after all create calls, because updateView and updateState dereference the
		// checkbox and label fields.
		updateView();
	}

	private void createDisableSPE(Composite parent) {
		cDisableSPE = new BooleanViewer(parent, SWT.NONE);
		cDisableSPE.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		cDisableSPE
				.setText(Msg.getString("SmartcardPreferencePage.disableSPE.label")); //$NON-NLS-1$
		// Each toggle re-runs updateState so the enforce/disable rule and warning visibility
		// follow the user's input immediately.
		cDisableSPE.addValueChangedListener(new IValueChangedListener() {
			@Override
			public void valueChanged(ValueChangedEvent event) {
				updateState();
			}
		});
	}

	private void createEnforceSPE(Composite parent) {
		cEnforceSPE = new BooleanViewer(parent, SWT.NONE);
		cEnforceSPE.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		cEnforceSPE
				.setText(Msg.getString("SmartcardPreferencePage.enforceSPE.label")); //$NON-NLS-1$
		cEnforceSPE.addValueChangedListener(new IValueChangedListener() {
			@Override
			public void valueChanged(ValueChangedEvent event) {
				updateState();
			}
		});
	}

	private void createWarning(Composite parent) {
		cWarning = new Label(parent, SWT.WRAP);
		cWarning.setForeground(parent.getDisplay().getSystemColor(
				SWT.COLOR_RED));
		cWarning.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2,
				1));
		cWarning.setText(Msg.getString("SmartcardPreferencePage.warning.label")); //$NON-NLS-1$
	}

	@Override
	protected CommonDigestSignerFactory getFactory() {
		return myFactory();
	}

	@Override
	protected String getPreferredDigestAlgo() {
		// A null from the environment means no smartcard-specific choice is stored, so the
		// superclass default is used.
		String algo = SmartcardEnvironment.get().getSignatureHashAlgorithm();
		if (algo == null) {
			algo = super.getPreferredDigestAlgo();
		}
		return algo;
	}

	private SmartcardDigestSignerFactory myFactory() {
		return (SmartcardDigestSignerFactory) ProcessorTools
				.lookupProcessorFactory(SmartcardDigestSignerFactory.ID);
	}

	@Override
	protected boolean pageCommit() {
		// If the superclass commit fails, nothing smartcard-specific is written and false is
		// passed on.
		if (!super.pageCommit()) {
			return false;
		}
		IPreferencesSupport wizard = (IPreferencesSupport) WizardTools
				.lookupWizardFactory(SmartcardDigestSignerWizardFactory.ID);
		// Stored in the same node and key that updateView reads.
		wizard.getPreferences().node("args") //$NON-NLS-1$
				.put("displayOnlyQSignCert", cQESCertOnly.booleanValue()); //$NON-NLS-1$

		SmartcardEnvironment.get().setEnforceSPE(cEnforceSPE.booleanValue());
		SmartcardEnvironment.get().setDisableSPE(cDisableSPE.booleanValue());
		// Both setters run before this store, so the enforce and disable flags are persisted
		// together.
		SmartcardEnvironment.get().preferencesStore();
		return true;
	}

	@Override
	protected void setPreferredDigestAlgo(String value) {
		super.setPreferredDigestAlgo(value);
		// Mirroring the value into the environment lets getPreferredDigestAlgo return it on the
		// next read.
		SmartcardEnvironment.get().setSignatureHashAlgorithm(value);
	}

	protected void updateState() {
		// Enforce and disable exclude each other. With enforce on and disable on, disable is
		// cleared, greyed out and the warning hidden. With enforce off, disable becomes editable
		// again and the warning is shown.
		if (cEnforceSPE.booleanValue() && cDisableSPE.booleanValue()) {
			cDisableSPE.setValue(false);
		}
		cDisableSPE.setEnabled(!cEnforceSPE.booleanValue());
		cWarning.setVisible(!cEnforceSPE.booleanValue());
	}

	@Override
	protected void updateView() {
		super.updateView();
		IPreferencesSupport wizard = (IPreferencesSupport) WizardTools
				.lookupWizardFactory(SmartcardDigestSignerWizardFactory.ID);
		boolean value = wizard.getPreferences().node("args") //$NON-NLS-1$
				.getBoolean("displayOnlyQSignCert", true); //$NON-NLS-1$
		cQESCertOnly.setValue(value);
		cDisableSPE.setValue(SmartcardEnvironment.get().isDisableSPE());
		cEnforceSPE.setValue(SmartcardEnvironment.get().isEnforceSPE());
		// Setting the values programmatically may not fire the listeners, so the rule is applied
		// explicitly here.
		updateState();
	}

}
