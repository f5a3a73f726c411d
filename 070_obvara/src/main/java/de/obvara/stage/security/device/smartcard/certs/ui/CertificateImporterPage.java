/*
 * Wizard page that lists the certificates of the active smartcard application and lets the user
 * pick one or several of them. createControl builds a reader selector and a scrolled list. Each
 * card state change passed to updateDisplayedState refills that list. Selection events refresh the
 * container buttons, and completion depends on a non-empty selection. On commit the selected
 * certificates go into the page args. The multi-select flag must be set before createControl,
 * because it fixes the list type once and getSelectedCertificates casts by the flag's current
 * value.
 */
package de.obvara.stage.security.device.smartcard.certs.ui;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.swt.PublicKeyCertificateListElementComposite;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor;
import de.obvara.stage.security.device.smartcard.ui.AbstractCardSystemPage;
import de.obvara.stage.security.device.smartcard.ui.AttributeCertificateListElement;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.AbstractListComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.MultiSelectListComposite;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.MessageBundle;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CertificateImporterPage extends
		AbstractCardSystemPage<IExtractCertificateApplication> {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final String IMAGE_NAME = "icons/smartcards";

	/**
	 * Stays null until createControl runs; getSelectedCertificates and isPageComplete treat null
	 * as "nothing selected".
	 */
	private AbstractListComposite listComposite;

	/**
	 * Read when the list is built and again on every getSelectedCertificates cast, so changing it
	 * after createControl makes that cast fail.
	 */
	private boolean multiSelect = true;

	/**
	 * Forwards list selection notifications; the cast assumes the list only sends SelectEvent
	 * instances.
	 */
	private final INotificationListener listenListSelection = new INotificationListener() {

		@Override
		public void handleEvent(Event evtNotification) {
			onListElementSelected((SelectEvent) evtNotification);
		}
	};

	public CertificateImporterPage() {
		super("CertificateImporterPage", IExtractCertificateApplication.class);
		setMayBeSkipped(false);
		setTitle(Msg.getString("CertificateImporterPage.Title"));
		setImageDescriptor(ImageDescriptor.createFromImage(loadImage(IMAGE_NAME)));
	}

	private void createCertificateControl(final ScrolledComposite scrolledComposite) {
		if (isMultiSelect()) {
			listComposite = new MultiSelectListComposite(scrolledComposite, SWT.NONE);
		} else {
			listComposite = new SingleSelectListComposite(scrolledComposite, SWT.NONE);
		}
		// Element rendering is delegated to createListElementControl so a subclass can change how
		// each certificate row looks.
		listComposite.setListElementFactory(new IListElementFactory() {
			@Override
			public Control createControl(Composite aParent, Object data) {
				return createListElementControl(aParent, data);
			}
		});
		scrolledComposite.setContent(listComposite);
		// Registered last, after the list is installed as the scrolled content.
		listComposite.addSelectionListener(listenListSelection);
	}

	@Override
	public void createControl(Composite parent) {
		// Calling again with the same parent keeps the existing controls instead of building a
		// second set.
		if ((getControl() != null) && (getControl().getParent() == parent)) {
			return;
		}
		// Two-column grid: the reader controls share the first row and the list below spans both
		// columns (horizontal span 2).
		Composite composite = createGridLayoutComposite(parent, 2, true);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(composite);
		createTerminalControl(composite);
		ScrolledComposite scrolledComposite = new VerticallyScrolledComposite(composite, SWT.BORDER);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// Size hints give the list a preferred area of 500 by 200 pixels before the dialog is
		// resized.
		layoutData.widthHint = 500;
		layoutData.heightHint = 200;
		scrolledComposite.setLayoutData(layoutData);
		createCertificateControl(scrolledComposite);
	}

	/**
	 * Public key certificates and attribute certificates get their own row controls; any other
	 * data yields null.
	 */
	protected Control createListElementControl(Composite parent, Object data) {
		if (data instanceof IX509PublicKeyCertificate) {
			return new PublicKeyCertificateListElementComposite(parent, SWT.NONE, (IX509PublicKeyCertificate) data);
		}
		if (data instanceof IX509AttributeCertificate) {
			return new AttributeCertificateListElement(parent, SWT.NONE, (IX509AttributeCertificate) data);
		}
		return null;
	}

	private String getNoCredentialsMessage() {
		return Msg.getString("CertificateImporterPage.NoCertificatesAvailable");
	}

	/**
	 * Always returns a list: empty before the controls exist, the list's own selection in
	 * multi-select mode, and the single selection wrapped by ListTools.with otherwise.
	 */
	public List<?> getSelectedCertificates() {
		if (listComposite == null) {
			return Collections.emptyList();
		}
		if (isMultiSelect()) {
			return ((MultiSelectListComposite) listComposite).getSelection();
		}
		return ListTools.with(((SingleSelectListComposite) listComposite).getSelection());
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	@Override
	public boolean isPageComplete() {
		if (listComposite == null) {
			return false;
		}
		// The page is complete only once at least one certificate is selected.
		return !getSelectedCertificates().isEmpty();
	}

	protected void onListElementSelected(SelectEvent evt) {
		// Refreshing the buttons makes the container re-read page completion after every selection
		// change.
		getContainer().updateButtons();
	}

	@Override
	protected boolean pageCommit() {
		// The selected certificate objects, not identifiers derived from them, are stored under
		// this key before the base commit runs.
		getArgs().put("certificateIdentifier", getSelectedCertificates());
		return super.pageCommit();
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	@SuppressWarnings("unchecked")
	protected void syncCertificateList(final List<IX509Certificate> certificates, String emptyListMessage) {
		// An empty list shows the supplied message; a non-empty list selects its first entry so
		// the page is complete without user action.
		if (certificates.isEmpty()) {
			listComposite.setEmptyListMessage(emptyListMessage);
			listComposite.setListData(Collections.EMPTY_LIST);
		} else {
			listComposite.setListData(certificates);
			listComposite.selectFirst();
			((VerticallyScrolledComposite) listComposite.getParent()).resizeContent();
			listComposite.setFocus();
		}
	}

	@Override
	protected void updateDisplayedState(ActiveCardApplicationMonitor.State state) {
		syncCardTerminalCombo(state.getCardTerminals(), state.getActiveCardTerminal());
		IExtractCertificateApplication aca = (IExtractCertificateApplication) state.getActiveCardApplication();
		List<IX509Certificate> certificates;
		String message;
		// No active application shows the card state message; an application with no certificates
		// shows the no-certificates text; otherwise the message is empty because the list is not
		// empty.
		if (aca == null) {
			certificates = Collections.emptyList();
			message = state.getActiveCardStateMessage();
		} else {
			certificates = aca.getCertificates();
			if (certificates.isEmpty()) {
				message = getNoCredentialsMessage();
			} else {
				message = "";
			}
		}
		syncCertificateList(certificates, message);
	}
}
