/*
 * Reads the offered certificates from the wizard args when the page body is built and shows one
 * check box for each. The certificates and their boxes are kept in two lists at the same index,
 * and the commit step relies on that pairing to pick the chosen ones. Whether the page is skipped
 * is decided from the current arg value each time it is asked, not from these lists.
 */
package com.rentatix.security.device.common.signing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.certificate.IX509AttributeCertificate;

/**
 * Lets the user choose which of the offered attribute certificates (arg "attributeCertificates") go
 * with the signature; the chosen ones replace the arg. Skipped when none are offered.
 */
public class AttributeCertificatePage extends AbstractSecurityWizardPage<CommonWizard> {

	public static final String NAME = "AttributeCertificatePage"; //$NON-NLS-1$

	private final List<IX509AttributeCertificate> offered = new ArrayList<IX509AttributeCertificate>();

	private final List<Button> buttons = new ArrayList<Button>();

	public AttributeCertificatePage(String pageName) {
		super(pageName);
		setTitle(getString("AttributeCertificatePage.Title")); //$NON-NLS-1$
	}

	@Override
	protected Control createControlBodyScrolled(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(1, false));
		// Clearing both lists keeps them aligned if the body is built again; without it, a rebuilt
		// page would add a second set of boxes and misread which certificate each box stands for.
		offered.clear();
		buttons.clear();
		Object value = getArgs().get(CommonDigestSigner.ARG_ATTRIBUTE_CERTIFICATES);
		// Any other value, and any item in the collection that is not an attribute certificate,
		// gets no box.
		if (value instanceof Collection) {
			for (Object item : (Collection<?>) value) {
				if (item instanceof IX509AttributeCertificate) {
					offered.add((IX509AttributeCertificate) item);
				}
			}
		}
		for (IX509AttributeCertificate certificate : offered) {
			Button button = new Button(panel, SWT.CHECK);
			button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			button.setText(String.valueOf(certificate));
			// Every box starts ticked, so committing without changes keeps all offered
			// certificates.
			button.setSelection(true);
			buttons.add(button);
		}
		return panel;
	}

	@Override
	public boolean isSkipPage() {
		// Before the page belongs to a wizard there are no args to read, so the page counts as
		// skipped.
		Object value = getWizard() == null ? null : getArgs().get(CommonDigestSigner.ARG_ATTRIBUTE_CERTIFICATES);
		if (!(value instanceof Collection) || ((Collection<?>) value).isEmpty()) {
			return true;
		}
		return super.isSkipPage();
	}

	@Override
	protected boolean pageCommit() {
		// No boxes means there was nothing to choose from, so the arg is left as it is.
		if (buttons.isEmpty()) {
			return super.pageCommit();
		}
		List<IX509AttributeCertificate> chosen = new ArrayList<IX509AttributeCertificate>();
		// With three offered certificates and the second one unticked, the loop collects the first
		// and the third.
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).getSelection()) {
				chosen.add(offered.get(i));
			}
		}
		// If every box is unticked, an empty list is stored, and later calls to isSkipPage then
		// return true.
		getArgs().put(CommonDigestSigner.ARG_ATTRIBUTE_CERTIFICATES, chosen);
		return super.pageCommit();
	}
}
