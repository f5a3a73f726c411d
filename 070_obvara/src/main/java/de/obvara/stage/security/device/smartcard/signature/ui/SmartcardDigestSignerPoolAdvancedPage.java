/*
 * Advanced properties page for a SmartcardSignerPool that shows its disableSPE setting as a
 * nullable check box with a red explanatory label. basicUpdateView copies the pool's value into
 * the control, and basicUpdateModel copies it back, which pageCommit does before the base commit.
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
 * A configuration page for advanced settings for {@link SmartcardSignerPool}.
 * 
 */
public class SmartcardDigestSignerPoolAdvancedPage extends
		CommonPropertiesPage {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Nullable, so the pool's setting can stay unset instead of being forced to true or false.
	 */
	private BooleanViewer cDisableSPE;

	public SmartcardDigestSignerPoolAdvancedPage() {
		super(Msg.getString("SmartcardDigestSignerPoolAdvancedPage.title"));
	}

	protected void basicUpdateModel() {
		myObject().setDisableSPE((Boolean) cDisableSPE.getValue());
	}

	protected void basicUpdateView() {
		cDisableSPE.setValue(myObject().getDisableSPE());
	}

	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		setControl(control);
		GridLayout gLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gLayout, false);
		control.setLayout(gLayout);
		GridData gdata = new GridData(GridData.FILL_BOTH);
		// Bounds the preferred width so the wrapping explanation label has a width to wrap to
		// instead of widening the page.
		gdata.widthHint = 400;
		control.setLayoutData(gdata);
		cDisableSPE = new BooleanViewer(control, SWT.NONE);
		gdata = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		cDisableSPE.getControl().setLayoutData(gdata);
		cDisableSPE
				.setText(Msg.getString("SmartcardDigestSignerPoolAdvancedPage.disableSPE.label"));
		cDisableSPE.setNullable(true);
		Label explT = new Label(control, SWT.WRAP);
		explT.setText(Msg
				.getString("SmartcardDigestSignerPoolAdvancedPage.disableSPE.description"));
		explT.setForeground(control.getDisplay().getSystemColor(
				SWT.COLOR_RED));
		explT.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// updateView runs last because it writes into cDisableSPE, which must already exist.
		updateView();
	}

	/**
	 * Marks the page as advanced for the properties framework.
	 */
	public boolean isAdvancedSetting() {
		return true;
	}

	protected SmartcardSignerPool myObject() {
		return (SmartcardSignerPool) getObject();
	}

	@Override
	protected boolean pageCommit() {
		// Copies the control state to the pool before the base commit.
		basicUpdateModel();
		return super.pageCommit();
	}

	protected void updateView() {
		basicUpdateView();
	}

}
