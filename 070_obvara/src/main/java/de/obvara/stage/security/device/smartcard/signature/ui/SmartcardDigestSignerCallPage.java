/*
 * Properties page for processor calls whose factory is SmartcardDigestSignerFactory, hosting a
 * SmartcardDigestSignerCallViewer. createControl builds the viewer and fills it from the call, and
 * pageCommit writes the viewer's state back only when it validates.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.properties.PropertiesContext;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.stage.security.device.smartcard.signature.SmartcardDigestSignerFactory;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Smartcard digest signer related configuration
 * 
 */
public class SmartcardDigestSignerCallPage extends
		CommonPropertiesPage<ProcessorCall> {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private SmartcardDigestSignerCallViewer argsViewer;

	public SmartcardDigestSignerCallPage() {
		super("Smartcard Signatur");
	}

	protected void basicUpdateView() {
		argsViewer.setValue(getObject());
	}

	/**
	 * The viewer must exist before updateView, which pushes the page object into it.
	 */
	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(control);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		control.setLayout(layout);
		argsViewer = new SmartcardDigestSignerCallViewer(control, SWT.NONE);
		GridData gdata = new GridData(SWT.FILL, SWT.FILL, true, true);
		argsViewer.getControl().setLayoutData(gdata);
		updateView();
	}

	@Override
	protected boolean pageCommit() {
		// Invalid input is reported and blocks the commit, leaving the call unchanged.
		if (!argsViewer.isValid()) {
			Reporter.get().reportError("Fehler",
					"Die eingegebenen Daten sind nicht korrekt", null, 0);
			return false;
		} else {
			// updates the call from the viewer's controls
			argsViewer.getValue();
			return super.pageCommit();
		}
	}

	@Override
	public boolean supports(PropertiesContext context) {
		// Only calls whose factory is SmartcardDigestSignerFactory get this page.
		if (!super.supports(context)) {
			return false;
		}
		ProcessorCall call = (ProcessorCall) context.getObject();
		return call.getProcessorFactory() instanceof SmartcardDigestSignerFactory;
	}

	protected void updateView() {
		basicUpdateView();
	}

}
