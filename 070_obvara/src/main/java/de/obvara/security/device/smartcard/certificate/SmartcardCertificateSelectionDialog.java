/*
 * A modal JFace dialog that lets the user pick one certificate from a given list, each shown as a
 * certificate list element in a vertically scrolled single-select list. setCertificates must be
 * called before open, because building the dialog area fills the list from it and preselects the
 * first entry. On OK, or on an open event from the list, the current selection is copied into the
 * certificate field, which getCertificate returns afterwards. Cancel leaves that field unchanged.
 */
package de.obvara.security.device.smartcard.certificate;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.swt.PublicKeyCertificateListElementComposite;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SmartcardCertificateSelectionDialog extends Dialog {
	private static final MessageBundle Msg = PACKAGE.Messages;

	private IX509PublicKeyCertificate certificate;

	private List<IX509PublicKeyCertificate> certificates;

	private SingleSelectListComposite listComposite;

	/**
	 * Every list selection is passed to onListElementSelected, which does nothing here, so only
	 * subclasses react to it.
	 */
	private INotificationListener listenListSelection = new INotificationListener() {
		public void handleEvent(Event event) {
			onListElementSelected((SelectEvent) event);
		}
	};

	public SmartcardCertificateSelectionDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	public SmartcardCertificateSelectionDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Msg.getString("SmartcardCertificateSelectionDialog.title"));
		// The shell cannot shrink below 400 by 200 pixels.
		shell.setMinimumSize(400, 200);
		SWTTools.configureShell(shell);
	}

	protected void createCertificateControl(ScrolledComposite certComposite) {
		listComposite = new SingleSelectListComposite(certComposite, SWT.NONE);
		listComposite
				.setListElementFactory(new IListElementFactory() {
					public Control createControl(Composite parent, Object element) {
						// Each element is cast to ICardHolderCertificate, so the list given to
						// setCertificates may hold only card-holder certificates.
						return new PublicKeyCertificateListElementComposite(
								parent, SWT.NONE,
								(ICardHolderCertificate) element);
					}
				});
		certComposite.setContent(listComposite);
		listComposite.addSelectionListener(listenListSelection);
		// An open event on the list confirms the dialog the same way as the OK button.
		listComposite.addOpenListener(new INotificationListener() {
			public void handleEvent(Event event) {
				okPressed();
			}
		});
	}

	protected Control createDialogArea(Composite parent) {
		Composite dialogComposite = new Composite(parent, SWT.NONE);
		// Two columns, which the scrolled certificate area spans completely through its horizontal
		// span of 2.
		dialogComposite.setLayout(new GridLayout(2, false));
		dialogComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		ScrolledComposite certComposite = new VerticallyScrolledComposite(
				dialogComposite, SWT.BORDER);
		GridData gdCertificate = new GridData(SWT.FILL, SWT.FILL, true, true,
				2, 1);
		// Preferred size of the certificate area; the dialog is resizable, so the area can grow.
		gdCertificate.widthHint = 500;
		gdCertificate.heightHint = 200;
		certComposite.setLayoutData(gdCertificate);
		createCertificateControl(certComposite);
		// This must run after createCertificateControl, because updateView uses listComposite.
		updateView();
		return dialogComposite;
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	public List<IX509PublicKeyCertificate> getCertificates() {
		return certificates;
	}

	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		// The selection is read before super.okPressed closes the dialog, because the list widget
		// can no longer be queried after it is disposed.
		updateModel();
		super.okPressed();
	}

	protected void onListElementSelected(SelectEvent event) {
		// hook for subclasses
	}

	public void setCertificate(IX509PublicKeyCertificate certificate) {
		this.certificate = certificate;
	}

	public void setCertificates(List<IX509PublicKeyCertificate> certificates) {
		this.certificates = certificates;
	}

	protected void updateModel() {
		if (listComposite != null) {
			certificate = (ICardHolderCertificate) listComposite
					.getSelection();
		}
	}

	protected void updateView() {
		// Skipped while the dialog has no shell or after it was closed, since the list would not
		// exist or would be disposed.
		if ((getShell() == null) || getShell().isDisposed()) {
			return;
		}
		// The first entry is preselected, so pressing OK without clicking returns the first
		// certificate; the scrolled content is then resized to fit the new list.
		listComposite.setListData(getCertificates());
		listComposite.selectFirst();
		((VerticallyScrolledComposite) listComposite.getParent())
				.resizeContent();
		listComposite.setFocus();
	}

}
