/*
 * Settings page for a SmartcardSignerPool with a single nullable checkbox for the disableSPE flag,
 * shown with a red explanatory label. basicUpdateView copies the pool value into the checkbox, and
 * basicUpdateModel copies it back. pageCommit writes the model before the superclass commit runs.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.device.pool.smartcard.SmartcardSignerPool;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Page for entering general smartcard authenticator parameters for a
 * {@link SmartcardSignerPool}.
 * 
 */
public class SmartcardDigestSignerPoolAdvancedPage extends CommonPropertiesPage {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private BooleanViewer cDisableSPE;

	public SmartcardDigestSignerPoolAdvancedPage() {
		super(
				Msg.getString( "SmartcardDigestSignerPoolAdvancedPage.title"));
	}

	protected void basicUpdateModel() {
		// Because the checkbox is nullable, its value can be null; the Boolean cast passes a null
		// through, leaving the pool's setting unset.
		myObject().setDisableSPE((Boolean) cDisableSPE.getValue());
	}

	protected void basicUpdateView() {
		cDisableSPE.setValue(myObject().getDisableSPE());
	}

	public void createControl( Composite parent) {
		final Composite panel = new Composite( parent, SWT.NONE);
		setControl( panel);
		GridLayout layout = new GridLayout( 2, false);
		SWTTools.configureLayout( layout, false);
		panel.setLayout( layout);
		GridData gridData = new GridData( GridData.FILL_BOTH);
		// A preferred width of 400 pixels gives the wrapping warning label a width to break its
		// lines at.
		gridData.widthHint = 400;
		panel.setLayoutData( gridData);
		cDisableSPE = new BooleanViewer( panel, SWT.NONE);
		gridData = new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1);
		cDisableSPE.getControl().setLayoutData( gridData);
		cDisableSPE
				.setText( Msg.getString( "SmartcardDigestSignerPoolAdvancedPage.disableSPE.label")); //$NON-NLS-1$
		// The third, unset state lets a null from getDisableSPE be shown and stored as it is.
		cDisableSPE.setNullable( true);

		Label label = new Label( panel, SWT.WRAP);
		label.setText(Msg.getString( "SmartcardDigestSignerPoolAdvancedPage.disableSPE.description"));
		label.setForeground( panel.getDisplay().getSystemColor( SWT.COLOR_RED));
		label.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The view is filled only after all controls exist, since basicUpdateView reads
		// cDisableSPE.
		updateView();
	}

	protected SmartcardSignerPool myObject() {
		return (SmartcardSignerPool) getObject();
	}

	@Override
	protected boolean pageCommit() {
		// The model is updated first, so the pool already holds the checkbox value when the
		// superclass commit proceeds.
		basicUpdateModel();
		return super.pageCommit();
	}

	protected void updateView() {
		basicUpdateView();
	}

}
