/*
 * Editor for the factory args of a ProcessorCall that configures smartcard signing, with a
 * certificate selector and a checkbox for interactive selection. basicUpdateView reads the args
 * using the same keys and defaults as SmartcardDigestSigner.startSigner, and basicUpdateModel
 * writes the controls back under those keys. getValue always syncs the controls into the call
 * before returning it.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.claptz.common.processor.ProcessorCall;

import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.stage.security.device.smartcard.certs.ui.SmartcardCertificateSelectorViewer;
import de.obvara.stage.security.device.smartcard.signature.SmartcardDigestSigner;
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

public class SmartcardDigestSignerCallViewer extends Viewer<ProcessorCall> {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private SmartcardCertificateSelectorViewer cSignerIdentifier;

	private BooleanViewer cSignerSelectionInteractive;

	public SmartcardDigestSignerCallViewer(Composite parent, int style) {
		super( parent, style);
	}

	protected SmartcardDigestSignerCallViewer(Composite parent, int style,
			Object... defaultValue) {
		super( parent, style, defaultValue);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// Writes the interactive flag explicitly, so after a save it no longer falls back to
		// ARG_SIGNER_SELECTION_UI.
		basicGetValue().getProcessorFactoryArgs().put(
				SmartcardDigestSigner.ARG_SIGNER_SELECTION_INTERACTIVE,
				cSignerSelectionInteractive.booleanValue());

		// The selector's value replaces whatever "signerIdentifier" held before.
		basicGetValue().getProcessorFactoryArgs().put(
				"signerIdentifier",
				cSignerIdentifier.getValue());

		
	}

	protected void basicUpdateView() {
		IArgs args = basicGetValue().getProcessorFactoryArgs();
		try {
			// Only an X509CertificateSelector can be shown; a filter of another kind leaves the
			// selector unchanged, and the next basicUpdateModel overwrites the stored arg with the
			// selector's value.
			IX509CertificateFilter certificateFilter = CertificateFilterTools.getCertificateFilter(args, "signerIdentifier");
			if (certificateFilter instanceof X509CertificateSelector) {
				cSignerIdentifier.setValue( (X509CertificateSelector) certificateFilter);
			}
			
			// Same defaulting chain as startSigner, so the checkbox shows the behaviour the signer
			// would actually use.
			boolean signatureSelectionUI = ArgTools.getBool( args,
					SmartcardDigestSigner.ARG_SIGNER_SELECTION_UI, false);
			boolean signatureSelectionInteractive = ArgTools.getBool( args,
					SmartcardDigestSigner.ARG_SIGNER_SELECTION_INTERACTIVE,
					signatureSelectionUI);
			cSignerSelectionInteractive.setValue( signatureSelectionInteractive);
		} catch( Exception e) {
			// Unreadable stored args are reported rather than thrown, and the controls keep their
			// previous values.
			Reporter.get().reportError( "Fehler",
					"Die gespeicherten Signatureinstellungen sind nicht lesbar", e, 0);
		}
	}

	protected Control createControl(Composite parent, int style) {
		Composite panel = new Composite( parent, SWT.NONE);
		GridLayout groupLayout = new GridLayout( 2, false);
		SWTTools.configureLayout( groupLayout, false);
		panel.setLayout( groupLayout);
		//
		// group signature settings
		//
		cSignerIdentifier = new SmartcardCertificateSelectorViewer( panel,SWT.NONE);
		// Both controls span the two grid columns, so each sits on its own row.
		GridData gridData = new GridData( SWT.FILL, SWT.CENTER, true, false, 2,1);
		cSignerIdentifier.getControl().setLayoutData( gridData);
		cSignerSelectionInteractive = new BooleanViewer( panel, SWT.NONE);
		gridData = new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1);
		cSignerSelectionInteractive.getControl().setLayoutData( gridData);
		cSignerSelectionInteractive.setText( "Interaktive Zertifikatsauswahl unterstützen"); 
		
		return panel;
	}

	@Override
	protected ProcessorCall defaultValue() {
		// Default call with empty args and no processor factory.
		return new ProcessorCall(Args.create(), null);
	}

	@Override
	public ProcessorCall getValue() {
		// Syncs the controls into the model first, so callers always get the edited state.
		updateModel();
		return super.getValue();
	}

	public boolean isValid() {
		// Counts as valid before createControl has built the selector.
		if (cSignerIdentifier == null) {
			return true;
		}
		return cSignerIdentifier.isValid();
	}

}
