/*
 * Selection page of the PIN-change wizard. It lists every PIN entry that the card's change
 * application supports and shows its own empty-list message. The page is skipped when the wizard
 * already holds a PIN entry.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import de.obvara.security.smartcard.app.common.IChangeCredentialApplication;
import de.obvara.security.smartcard.model.IPinInfo;

import java.util.Arrays;
import java.util.List;

public class CredentialChangerSelectionPage extends
		AbstractCredentialSelectionPage<IChangeCredentialApplication> {

	public static final String NAME = "CredentialChangerSelectionPage";

	/**
	 * Creates the {@link CredentialChangerSelectionPage}
	 * 
	 */
	public CredentialChangerSelectionPage() {
		super(NAME, IChangeCredentialApplication.class);
	}

	@Override
	protected List<IPinInfo> collectPinInfos(IChangeCredentialApplication changerApp) {
		// Every supported entry is listed; none is filtered out.
		return Arrays.asList(changerApp.getSupportedPinInfos());
	}

	@Override
	protected String getNoCredentialsMessage() {
		return getString(
				"CredentialChangerSelectionPage.emptyListMessage", new Object[0]);
	}

	@Override
	public boolean isHidden() {
		// A PIN entry given in the wizard's arguments makes this step unnecessary, so the page is
		// hidden.
		if (getWizard().getPinInfo() != null) {
			return true;
		} else {
			return super.isHidden();
		}
	}

	@Override
	protected void pageVisibleFirstTime() {
		super.pageVisibleFirstTime();
		setTitle(getString(
				"CredentialChangerSelectionPage.title", new Object[0]));
		setDescription(getString(
				"CredentialChangerSelectionPage.description", new Object[0]));
	}

}
