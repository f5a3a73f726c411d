/*
 * Selection page for the reset wizard. It lists the PINs offered by the active reset-capable card
 * application and shows an empty-list message when there are none. It is skipped whenever the
 * wizard already holds a chosen PIN.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import de.obvara.security.smartcard.app.common.IResetCredentialApplication;
import de.obvara.security.smartcard.model.IPinInfo;

import java.util.Arrays;
import java.util.List;

public class CredentialResetterSelectionPage extends
		AbstractCredentialSelectionPage<IResetCredentialApplication> {

	public static final String NAME = "CredentialResetterSelectionPage";

	public CredentialResetterSelectionPage() {
		super(NAME, IResetCredentialApplication.class);
	}

	@Override
	protected List<IPinInfo> collectPinInfos(IResetCredentialApplication activeCardApplication) {
		// Arrays.asList gives a fixed-size view over the returned array, so callers must not add
		// or remove entries.
		return Arrays.asList(activeCardApplication.getSupportedPinInfos());
	}

	@Override
	protected String getNoCredentialsMessage() {
		return getString("CredentialResetterSelectionPage.emptyListMessage");
	}

	@Override
	public boolean isHidden() {
		// A PIN already set on the wizard leaves nothing to choose, so the page is hidden.
		if (getWizard().getPinInfo() != null) {
			return true;
		}
		return super.isHidden();
	}

	@Override
	protected void pageVisibleFirstTime() {
		super.pageVisibleFirstTime();
		setTitle(getString("CredentialResetterSelectionPage.title"));
		setDescription(getString("CredentialResetterSelectionPage.description"));
	}

}
