/*
 * Edits two factory arguments of a processor call, the "signerIdentifier" certificate selector and
 * the "signerSelectionUI" flag. basicUpdateView reads both from the call's factory arguments into
 * the controls, and basicUpdateModel writes them back. getValue runs that write-back first, so
 * callers see the controls' current state.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.claptz.common.processor.ProcessorCall;

import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.stage.security.device.smartcard.certs.ui.SmartcardCertificateSelectorViewer;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SmartcardDigestSignerCallViewer extends
		Viewer<ProcessorCall> {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private SmartcardCertificateSelectorViewer cSignerIdentifier;
	private BooleanViewer cSignerSelectionUI;

	public SmartcardDigestSignerCallViewer(Composite parent, int style) {
		super(parent, style);
	}

	protected SmartcardDigestSignerCallViewer(Composite parent, int style,
			Object... args) {
		super(parent, style, args);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// Both keys are overwritten in place on the call's factory arguments map each time.
		basicGetValue().getProcessorFactoryArgs().put(
				"signerSelectionUI",
				cSignerSelectionUI.booleanValue());
		basicGetValue().getProcessorFactoryArgs().put(
				"signerIdentifier", cSignerIdentifier.getValue());
	}

	protected void basicUpdateView() {
		IArgs args = basicGetValue().getProcessorFactoryArgs();
		try {
			IX509CertificateFilter keyFilter = CertificateFilterTools
					.getCertificateFilter(args,
							"signerIdentifier");
			// Only a selector-type filter is shown; another filter type leaves the control
			// unchanged, and a missing flag shows false.
			if (keyFilter instanceof X509CertificateSelector) {
				cSignerIdentifier
						.setValue((X509CertificateSelector) keyFilter);
			}
			cSignerSelectionUI.setValue(ArgTools.getBool(args,
					"signerSelectionUI", false));
		} catch (Exception e) {
			Reporter.get().reportError("Fehler",
					"Die gespeicherten Signatureinstellungen sind nicht lesbar", e, 0);
		}
	}

	protected Control createControl(Composite parent, int style) {
		Composite control = new Composite(parent, SWT.NONE);
		GridLayout gLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gLayout, false);
		control.setLayout(gLayout);
		cSignerIdentifier = new SmartcardCertificateSelectorViewer(control,
				SWT.NONE);
		// Both controls span the two grid columns, one per row.
		GridData gdata = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		cSignerIdentifier.getControl().setLayoutData(gdata);
		cSignerSelectionUI = new BooleanViewer(control, SWT.NONE);
		gdata = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		cSignerSelectionUI.getControl().setLayoutData(gdata);
		cSignerSelectionUI
				.setText("Interaktive Zertifikatsauswahl unterst\u00fctzen");
		return control;
	}

	@Override
	protected ProcessorCall defaultValue() {
		// The default call has empty arguments and no factory.
		return new ProcessorCall(Args.create(), null);
	}

	@Override
	public ProcessorCall getValue() {
		updateModel();
		return super.getValue();
	}

	public boolean isValid() {
		// Before createControl has built the selector there is nothing to check, so the viewer
		// counts as valid.
		if (cSignerIdentifier == null) {
			return true;
		}
		return cSignerIdentifier.isValid();
	}

}
