/*
 * Shows a resizable JFace dialog that lists the certificates given to setCertificates in a
 * vertically scrolled single-select list, with the first entry preselected. createDialogArea
 * builds the scrolled pane and the list, then fills them through updateView, so setCertificates
 * must be called before open. Pressing OK, or an open event from the list, runs okPressed, which
 * copies the list's current selection into the certificate field before the dialog closes. After
 * open returns, callers read the chosen entry with getCertificate.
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

/**
 * A certifiacte selection dialog.
 */
public class SmartcardCertificateSelectionDialog extends Dialog {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Written only by updateModel on OK or by setCertificate, so after a cancel it keeps its
	 * previous value, which is null by default.
	 */
	private IX509PublicKeyCertificate certificate;

	private List<IX509PublicKeyCertificate> certificates;

	private SingleSelectListComposite listComposite;

	/**
	 * Forwards every list SelectEvent to onListElementSelected, which does nothing in this class;
	 * a subclass can override it to react to selection changes.
	 */
	private INotificationListener listenListSelection = new INotificationListener() {
		public void handleEvent(Event event) {
			onListElementSelected((SelectEvent) event);
		}
	};

	/**
	 * @param shellProvider
	 * 
	 */
	public SmartcardCertificateSelectionDialog(IShellProvider shellProvider) {
		super(shellProvider);
	}

	/**
	 * @param parentShell
	 * 
	 */
	public SmartcardCertificateSelectionDialog(Shell parentShell) {
		super(parentShell);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets
	 * .Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Msg.getString("SmartcardCertificateSelectionDialog.title")); //$NON-NLS-1$
		newShell.setMinimumSize(400, 200);
		SWTTools.configureShell(newShell);
	}

	protected void createCertificateControl(ScrolledComposite parent) {
		listComposite = new SingleSelectListComposite(parent, SWT.NONE);
		// Each model object is cast to ICardHolderCertificate, so every entry passed to
		// setCertificates must be one, or building its row throws ClassCastException.
		listComposite.setListElementFactory(new IListElementFactory() {
			public Control createControl(Composite parent, Object model) {
				return new PublicKeyCertificateListElementComposite(parent,
						SWT.NONE, (ICardHolderCertificate) model);
			}
		});
		parent.setContent(listComposite);
		listComposite.addSelectionListener(listenListSelection);
		// An open event on a list entry behaves like the OK button: the selection is saved and the
		// dialog closes.
		listComposite.addOpenListener(new INotificationListener() {
			public void handleEvent(Event event) {
				okPressed();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite pane = new Composite(parent, SWT.NONE);
		// Two-column grid; the scrolled list below spans both columns and takes all the spare
		// space.
		pane.setLayout(new GridLayout(2, false));
		pane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		ScrolledComposite sc = new VerticallyScrolledComposite(pane,
				SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.widthHint = 500;
		data.heightHint = 200;
		sc.setLayoutData(data);
		// The list must exist before updateView runs, because updateView dereferences
		// listComposite without a null check.
		createCertificateControl(sc);
		updateView();
		return pane;
	}

	/**
	 * @return Returns the certificate.
	 */
	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	/**
	 * @return Returns the certificates.
	 */
	public List<IX509PublicKeyCertificate> getCertificates() {
		return certificates;
	}

	protected boolean isResizable() {
		return true;
	}

	protected void okPressed() {
		updateModel();
		super.okPressed();
	}

	protected void onListElementSelected(SelectEvent event) {
	}

	/**
	 * @param certificate
	 *            The certificate to set.
	 */
	public void setCertificate(IX509PublicKeyCertificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * @param certificates
	 *            The certificates to set.
	 */
	public void setCertificates(List<IX509PublicKeyCertificate> certificates) {
		this.certificates = certificates;
	}

	/**
	 * Update the model from the view.
	 */
	protected void updateModel() {
		if (listComposite != null) {
			// The cast requires the selection to be an ICardHolderCertificate; the list factory
			// makes the same assumption.
			certificate = (ICardHolderCertificate) listComposite.getSelection();
		}
	}

	protected void updateView() {
		// Does nothing until the shell has been created, and nothing once it is disposed.
		if (getShell() == null || getShell().isDisposed()) {
			return;
		}
		listComposite.setListData(getCertificates());
		// Preselecting the first entry means that pressing OK without clicking returns the first
		// certificate; the parent is then resized to fit the new rows.
		listComposite.selectFirst();
		((VerticallyScrolledComposite) listComposite.getParent())
				.resizeContent();
		listComposite.setFocus();
	}
}
