/*
 * Selection page of the PIN-initialization wizard. It lists every PIN entry that the card's
 * initialize application supports and shows its own empty-list message. The page is skipped when
 * the wizard already holds a PIN entry.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import de.obvara.security.smartcard.app.common.IInitializeCredentialApplication;
import de.obvara.security.smartcard.model.IPinInfo;

import java.util.Arrays;
import java.util.List;

public class CredentialInitializerSelectionPage
		extends
			AbstractCredentialSelectionPage<IInitializeCredentialApplication> {

	public static final String NAME = "CredentialInitializerSelectionPage";

	/**
	 * Creates the {@link CredentialInitializerSelectionPage}
	 * 
	 */
	public CredentialInitializerSelectionPage() {
		super(NAME, IInitializeCredentialApplication.class);
	}

	@Override
	protected List<IPinInfo> collectPinInfos(
			IInitializeCredentialApplication changerApp) {
		// Every supported entry is listed; none is filtered out.
		return Arrays.asList(changerApp.getSupportedPinInfos());
	}

	@Override
	protected String getNoCredentialsMessage() {
		return getString(
				"CredentialInitializerSelectionPage.emptyListMessage", new Object[0]);
	}

	@Override
	public boolean isHidden() {
		// A PIN entry given in the wizard's arguments makes the selection unnecessary, so the page
		// is hidden.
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
				"CredentialInitializerSelectionPage.title", new Object[0]));
		setDescription(getString(
				"CredentialInitializerSelectionPage.description", new Object[0]));
	}

}
