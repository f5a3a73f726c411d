/*
 * Base wizard page for picking a cardholder certificate from a smart card. It builds a two-column
 * grid holding the reader combo, a vertically scrolled single-select certificate list and an
 * optional footer. Each displayed monitor state refreshes the reader combo and reloads the list
 * from the active card application's certificates, ordered by the subclass sorting hook. Selecting
 * an entry refreshes the wizard buttons and opening one calls doNextPressed. Committing stores the
 * selected certificate's subject label in the wizard arguments, after the base commit has recorded
 * the reader.
 */
package de.obvara.stage.security.device.smartcard.ui;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.swt.PublicKeyCertificateListElementComposite;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Abstract base class for wizard pages managing the selection of a
 * {@link ICardHolderCertificate} loaded from a smart card.
 * 
 * 
 * @param <A>
 *            Type of card application handled by this page.
 */
public abstract class CardHolderCertificatePage<A extends ICardApplication>
		extends AbstractCardSystemPage<A> {

	/**
	 * Id of key in {@link IArgs} used when a certificate (subject label) is
	 * selected by this wizard page.
	 */
	public static final String ARG_CERTIFICATESUBJECTNAME = "certificateSubjectName";

	private static final String IMAGE_NAME = "icons/smartcards";

	/**
	 * Null until createControl runs; getSelectedCertificate returns null in that case.
	 */
	private SingleSelectListComposite listComposite;

	/**
	 * Read only in createControl, so it must be set before the control is built.
	 */
	private boolean showFooter;

	public CardHolderCertificatePage(String name, Class<A> cardApplicationClass) {
		super(name, cardApplicationClass);
		setImageDescriptor(ImageDescriptor.createFromImage(loadImage(IMAGE_NAME)));
	}

	private void createCertificateControl(ScrolledComposite parent) {
		listComposite = new SingleSelectListComposite(parent, SWT.NONE);
		listComposite
				.setListElementFactory(new IListElementFactory() {
					@Override
					public Control createControl(Composite parent,
							Object selectionElement) {
						return new PublicKeyCertificateListElementComposite(
								parent, SWT.NONE,
								(ICardHolderCertificate) selectionElement);
					}
				});
		parent.setContent(listComposite);
		listComposite.addSelectionListener(listenListSelection);
		// Opening an entry acts like pressing Next.
		listComposite.addOpenListener(new INotificationListener() {
			@Override
			public void handleEvent(Event event) {
				doNextPressed();
			}
		});
	}

	@Override
	public void createControl(Composite parent) {
		// the control already exists for this parent
		if (getControl() != null && getControl().getParent() == parent) {
			return;
		}

		// Two equal-width columns: the reader label and combo share the first row, while the list
		// and the footer span both columns.
		Composite control = createGridLayoutComposite(parent, 2, true);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(control);

		createTerminalControl(control);

		ScrolledComposite scrolledComposite = new VerticallyScrolledComposite(
				control,
				SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// Size hints of 500 by 200 pixels give the list a usable default size.
		gridData.widthHint = 500;
		gridData.heightHint = 200;
		scrolledComposite.setLayoutData(gridData);
		createCertificateControl(scrolledComposite);
		if (showFooter) {
			// A subclass may return null from createControlFooter, and then no footer is laid out.
			Control footer = createControlFooter(control);
			if (footer != null) {
				gridData = new GridData(SWT.FILL,
						SWT.BOTTOM, true, false);
				gridData.horizontalSpan = 2;
				gridData.widthHint = 500;
				footer.setLayoutData(gridData);
			}
		}
	}

	/**
	 * @return Message displayed in {@link SingleSelectListComposite} in case of
	 *         non supported credentials found.
	 */
	protected abstract String getNoCredentialsMessage();

	public ICardHolderCertificate getSelectedCertificate() {
		if (listComposite != null) {
			return (ICardHolderCertificate) listComposite.getSelection();
		}
		return null;
	}

	protected boolean isShowFooter() {
		return showFooter;
	}

	protected void onListElementSelected(SelectEvent selectEvent) {
		// Lets the container re-evaluate its buttons so their enablement follows the new
		// selection.
		getContainer().updateButtons();
	}

	@Override
	protected boolean pageCommit() {
		if (super.pageCommit()) {
			// Runs after the base commit, which has already stored the reader name and stopped the
			// monitor.
			getArgs().put(ARG_CERTIFICATESUBJECTNAME,
					CertificateTools.getSubjectLabel(getSelectedCertificate()));
			return true;
		}
		return false;
	}

	/**
	 * Set if a footer should be shown additionally to the list of certificates.
	 * 
	 * @param showFooter
	 *            The show footer to set.
	 */
	protected void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}

	/**
	 * Sort a list of {@link ICardHolderCertificate}s. Implementation does
	 * nothing, sub classes may implement custom sorting.
	 * 
	 * @param certificates
	 *            List of {@link ICardHolderCertificate}s to sort.
	 */
	protected void sortCertificates(List<ICardHolderCertificate> certificates) {
	}

	protected void syncCertificateList(List<ICardHolderCertificate> list,
			String noCertificateMessage) {
		if (list.isEmpty()) {
			// An empty list shows the given message instead of entries.
			listComposite.setEmptyListMessage(noCertificateMessage);
			listComposite.setListData(Collections.emptyList());
		} else {
			listComposite.setListData(list);
			// The first certificate is preselected and the scrolled content is resized to the new
			// entries. The cast relies on createControl having placed the list inside a
			// VerticallyScrolledComposite.
			listComposite.selectFirst();
			((VerticallyScrolledComposite) listComposite.getParent())
					.resizeContent();
			listComposite.setFocus();
		}
	}

	protected void updateDisplayedState(ActiveCardApplicationMonitor.State state) {
		syncCardTerminalCombo(state.getCardTerminals(),
				state.getActiveCardTerminal());

		ICardHolderApplication app = (ICardHolderApplication) state.getActiveCardApplication();
		List<ICardHolderCertificate> certificates = null;
		String information = null;
		if (app == null) {
			// With no active application, the list is empty and shows the monitor's explanation of
			// the card state.
			certificates = Collections.emptyList();
			information = state.getActiveCardStateMessage();
		} else {
			// Copied into a new list so sortCertificates can reorder it without touching the
			// application's collection.
			certificates = new ArrayList<ICardHolderCertificate>(
					app.getSupportedCardHolderCertificates());
			sortCertificates(certificates);
			if (certificates.isEmpty()) {
				information = getNoCredentialsMessage();
			} else {
				// Empty text, because the message is shown only when the list is empty.
				information = "";
			}
		}
		syncCertificateList(certificates, information);
	}

	private final INotificationListener listenListSelection = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			onListElementSelected((SelectEvent) event);
		}
	};

}
