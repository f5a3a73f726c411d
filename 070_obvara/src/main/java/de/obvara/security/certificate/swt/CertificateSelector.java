/*
 * Shows the certificates of a provider as a single-select list sorted by subject label, and
 * publishes the chosen certificate as the viewer's value. The list content comes from the
 * provider, filtered by certificateFilter; basicUpdateView rebuilds it and tries to keep the
 * previous selection. When the provider supports notifications, arm registers a listener that
 * reruns updateView on attribute changes, and onDispose removes it through disarm. Selecting an
 * entry stores it with basicSetValue.
 */
package de.obvara.security.certificate.swt;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.MessageBundle;

import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class CertificateSelector extends Viewer<IX509Certificate> {

	static private final Logger Log = PACKAGE.Log;
	static private final MessageBundle Msg = PACKAGE.Messages;

	private SingleSelectListComposite cCertificates;

	private IX509CertificateFilter certificateFilter;

	private ICertificateProvider certificateProvider;

	private String emptyListMessage;

	private INotificationListener listenCertificateProviderChanged = new INotificationListener() {
		public void handleEvent(Event notification) {
			// The refresh is queued with asyncExec on the current thread's display, so it runs
			// later in the UI event loop rather than inside the provider's notification.
			Display.getCurrent().asyncExec(new Runnable() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void run() {
					updateView();
				}
			});
		}
	};

	public CertificateSelector(Composite parent, int style,
			ICertificateProvider certificateProvider) {
		super(parent, style, certificateProvider);

	}

	protected CertificateSelector(Composite parent, int style, Object... vars) {
		super(parent, style, vars);
	}

	protected void arm() {
		ICertificateProvider provider = getCertificateProvider();
		if (provider instanceof INotificationSupport) {
			((INotificationSupport) provider).addNotificationListener(
					AttributeChangedEvent.ID,
					listenCertificateProviderChanged);
		}
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// The list's own selection wins; the stored value is used only when nothing is selected in
		// the list.
		Object oldSelection = cCertificates.getSelection();
		if (oldSelection == null) {
			oldSelection = basicGetValue();
		}
		cCertificates.setListData(getListElements());
		if (oldSelection == null) {
			cCertificates.selectFirst();
		} else {
			cCertificates.selectObject(oldSelection);
			// selectObject leaves no selection when the old certificate is not in the new list, so
			// the first entry is taken instead.
			if (cCertificates.getSelection() == null) {
				cCertificates.selectFirst();
			}
		}
		cCertificates.setFocus();
	}

	protected Control createControl(Composite parent, int style) {
		cCertificates = new SingleSelectListComposite(
				parent, SWT.NONE);
		cCertificates
				.setListElementFactory(new IListElementFactory() {
					public Control createControl(Composite parent,
							Object element) {
						// Each element is cast to IX509PublicKeyCertificate, so the provider must
						// yield only public-key certificates here or the cast fails.
						IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) element;
						return new PublicKeyCertificateListElementComposite(parent,
								SWT.NONE, certificate);
					}
				});
		// Read once when the control is created; a later setEmptyListMessage only changes the
		// field.
		cCertificates.setEmptyListMessage(getEmptyListMessage());
		cCertificates
				.setComparator(new Comparator<IX509Certificate>() {
					@Override
					public int compare(IX509Certificate o1, IX509Certificate o2) {
						String d1 = CertificateTools.getSubjectLabel(o1);
						String d2 = CertificateTools.getSubjectLabel(o2);
						// Case-insensitive order by subject label: "alice" sorts before "Bob".
						return d1.compareToIgnoreCase(d2);
					}
				});
		cCertificates.addSelectionListener(new INotificationListener() {
			@SuppressWarnings("synthetic-access")
			public void handleEvent(Event anEvent) {
				onSelected(anEvent);
			}
		});
		cCertificates.addOpenListener(new INotificationListener() {
			@SuppressWarnings("synthetic-access")
			public void handleEvent(Event anEvent) {
				onOpen(anEvent);
			}
		});
		return cCertificates;
	}

	protected void disarm() {
		ICertificateProvider provider = getCertificateProvider();
		if (provider instanceof INotificationSupport) {
			((INotificationSupport) provider).removeNotificationListener(
					AttributeChangedEvent.ID,
					listenCertificateProviderChanged);
		}
	}

	public IX509CertificateFilter getCertificateFilter() {
		return certificateFilter;
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	public String getEmptyListMessage() {
		return emptyListMessage;
	}

	protected List<IX509Certificate> getListElements() {
		// Drains the provider's iterator into a list; the filter is read each time, so
		// setCertificateFilter takes effect at the next update.
		return ListTools.collect(getCertificateProvider()
				.lookupCertificates(getCertificateFilter()));
	}

	@Override
	protected void initMemberVariables(Object... vars) {
		super.initMemberVariables(vars);
		// Defaults are set first; the provider default is then replaced by vars[0], which must be
		// present and must be an ICertificateProvider.
		certificateFilter = AllCertificateFilter.UNIQUE;
		certificateProvider = IdCertificateProvider.get();
		emptyListMessage = "";
		certificateProvider = (ICertificateProvider) vars[0];
	}

	protected void onDispose() {
		disarm();
	}

	/**
	 * Empty hook for subclasses, reached when the list reports an open.
	 */
	protected void onOpen(Event anEvent) {
	}

	protected void onSelected(Event anEvent) {
		// The select event carries the chosen element's data, which is the certificate itself.
		basicSetValue((IX509Certificate) ((SelectEvent) anEvent).getSelectedElementData());
	}

	public void setCertificateFilter(IX509CertificateFilter certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

	public void setEmptyListMessage(String emptyListMessage) {
		this.emptyListMessage = emptyListMessage;
	}

}
