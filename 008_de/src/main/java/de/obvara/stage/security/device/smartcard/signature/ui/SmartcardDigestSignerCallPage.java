/*
 * Settings page for a ProcessorCall that hosts a SmartcardDigestSignerCallViewer; supports limits
 * it to calls whose factory is a SmartcardDigestSignerFactory. On commit, valid viewer input is
 * written into the call's factory args; otherwise an error is reported and the page stays
 * uncommitted.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.stage.security.device.smartcard.signature.SmartcardDigestSignerFactory;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reporter.Reporter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class SmartcardDigestSignerCallPage extends
		CommonPropertiesPage<ProcessorCall> {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private SmartcardDigestSignerCallViewer argsViewer;

	public SmartcardDigestSignerCallPage() {
		super("Smartcard Signatur");
	}

	protected void basicUpdateView() {
		// argsViewer only exists after createControl, so view updates must come after it.
		argsViewer.setValue( getObject());
	}

	public void createControl(Composite parent) {
		Composite panel = createControlScrolledPanel( parent, 1);
		argsViewer = new SmartcardDigestSignerCallViewer( panel, SWT.NONE);
		GridData gridData = new GridData( GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		argsViewer.getControl().setLayoutData( gridData);

		// Fills the viewer from the call right after it is created.
		updateView();
	}

	@Override
	protected boolean pageCommit() {
		if ( argsViewer.isValid()) {
			/*
			 * transfer the viewer state into the model
			 */
			argsViewer.getValue();
			return super.pageCommit();
		} else {
			Reporter.get().reportError( "Fehler", "Die eingegebenen Daten sind nicht korrekt", null, 0);
		}
		return false;
	}

	@Override
	public boolean supports(ISettingsContext context) {
		if ( !super.supports(context)) {
			return false;
		}
		Object object = context.getObject();
		// Rejects calls handled by any other processor factory, so these smartcard settings appear
		// only for smartcard digest signing.
		if ( !(((ProcessorCall) object).getProcessorFactory() instanceof SmartcardDigestSignerFactory)) {
			return false;
		}
		return true;
	}

	protected void updateView() {
		basicUpdateView();
	}

}
