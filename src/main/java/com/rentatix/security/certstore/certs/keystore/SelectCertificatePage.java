/*
 * Wizard page that lists the certificates of the key store held by the KeystoreWizard in a
 * scrollable list and stores the user's choice under "selectors". The list widget is built once in
 * createControlBody, but its data is reloaded each time the page becomes visible, so a key store
 * opened on an earlier page shows up. Commit gathers the selection of the multi-select or
 * single-select list into a list of objects and refuses an empty one.
 */
package com.rentatix.security.certstore.certs.keystore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.AbstractListComposite;
import de.obvara.swt.control.list.MultiSelectListComposite;
import de.obvara.swt.control.list.SingleSelectListComposite;

/**
 * Lists the certificates of the opened key store (one each, {@link AllCertificateFilter#UNIQUE}) and
 * puts the chosen ones into the args ("selectors", a list of certificates). Shown each time with the
 * current key store.
 */
public class SelectCertificatePage extends CommonWizardPage {

	public static final String NAME = "SelectX509"; //$NON-NLS-1$

	public static final String ARG_SELECTORS = "selectors"; //$NON-NLS-1$

	/**
	 * Multi-select or single-select, fixed by supportsMultipleSelection when the body is created.
	 */
	private AbstractListComposite cCertificates;

	/**
	 * Scrolling container around the list; its content size is recomputed after each reload.
	 */
	private VerticallyScrolledComposite scroller;

	public SelectCertificatePage() {
		super(NAME);
		setTitle(getString("SelectCertificatePage.Title")); //$NON-NLS-1$
	}

	@Override
	protected Control createControlBody(Composite parent) {
		scroller = new VerticallyScrolledComposite(parent, SWT.BORDER);
		cCertificates = supportsMultipleSelection() ? new MultiSelectListComposite(scroller, SWT.NONE)
				: new SingleSelectListComposite(scroller, SWT.NONE);
		cCertificates.setEmptyListMessage(getString("SelectCertificatePage.Empty")); //$NON-NLS-1$
		// Each entry is a wrapping label with the certificate's subject, so long names break into
		// lines instead of widening the page. The cast holds because getCertificates is the only
		// source of list data here.
		cCertificates.setListElementFactory((composite, data) -> {
			Composite element = new Composite(composite, SWT.NONE);
			element.setLayout(new GridLayout(1, false));
			Label label = new Label(element, SWT.WRAP);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			IX509Certificate certificate = (IX509Certificate) data;
			label.setText(String.valueOf(certificate.getSubjectX500Principal()));
			return element;
		});
		scroller.setContent(cCertificates);
		return scroller;
	}

	/**
	 * The certificates of the key store, empty before one is opened.
	 */
	protected List<IX509Certificate> getCertificates() {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		IKeyStore keystore = ((KeystoreWizard) getWizard()).getFacade();
		if (keystore == null) {
			return result;
		}
		for (Iterator<IX509Certificate> it = keystore.getCertificateProvider().lookupCertificates(AllCertificateFilter.UNIQUE); it.hasNext();) {
			result.add(it.next());
		}
		return result;
	}

	@Override
	protected boolean pageCommit() {
		List<Object> chosen = new ArrayList<Object>();
		// The multi-select list gives a collection, while the single-select list gives one object
		// or null. Either way chosen ends up a list, with at most one element for single
		// selection.
		if (cCertificates instanceof MultiSelectListComposite) {
			chosen.addAll(((MultiSelectListComposite) cCertificates).getSelection());
		} else if (cCertificates != null && cCertificates.getSelection() != null) {
			chosen.add(cCertificates.getSelection());
		}
		if (chosen.isEmpty()) {
			setErrorMessage(getString("SelectCertificatePage.NoneChosen")); //$NON-NLS-1$
			return false;
		}
		setErrorMessage(null);
		// Single selection is also stored as a list, so readers of "selectors" always get a list.
		getWizard().getArgs().put(ARG_SELECTORS, chosen);
		return true;
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// The list is refilled from the current key store and the first entry is selected, so
		// commit has a choice unless the key store holds no certificates.
		cCertificates.setListData(getCertificates());
		cCertificates.selectFirst();
		// Needed after new list data so the scroller's content size follows the new number of
		// entries.
		scroller.resizeContent();
	}

	/**
	 * True when several certificates may be chosen.
	 */
	protected boolean supportsMultipleSelection() {
		// A subclass returning false gets a single-select list and a "selectors" list with at most
		// one certificate.
		return true;
	}
}
