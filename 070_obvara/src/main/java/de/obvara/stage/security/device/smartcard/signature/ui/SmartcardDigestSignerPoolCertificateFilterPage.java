/*
 * Shows a smartcard signer pool's single root certificate filter as a flat, editable list of
 * filters. The pool holds one filter tree, and OR nodes only join filters, so createFilterList
 * flattens the tree into its leaf filters for the viewer. Inserting wraps the current root in a
 * new OR node, and removing prunes the leaf with removeFilter. The relation handler writes every
 * change straight to the pool, so the model holds no pending state to commit. createControl must
 * run before any view update, because it creates the list viewer that basicUpdateView fills.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.certificate.filter.CertificateUsageFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterOr;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterOrFactory;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorFactory;
import de.obvara.security.device.pool.smartcard.SmartcardSignerPool;
import de.obvara.stage.security.device.smartcard.certs.ui.SmartcardCertificateSelectorDialog;
import de.obvara.swt.viewer.common.ObjectListViewer;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reflect.IRelationHandler;
import de.obvara.tools.reflect.RelationHandlerAdapter;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SmartcardDigestSignerPoolCertificateFilterPage extends
		CommonPropertiesPage {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Stays null until createControl runs, so basicUpdateView and updateView must not be called
	 * before the control exists.
	 */
	private ObjectListViewer cFilterList;

	/**
	 * Connects the viewer's list operations to the pool's filter tree; each method receives the
	 * pool as changeableObject and rewrites its root filter.
	 */
	private final IRelationHandler servicesProvider = new RelationHandlerAdapter() {

		// Rebuilds the row list from the tree on every call, so the list always matches the pool's
		// current filter; for example, root OR(OR(A,B),C) gives rows [A, B, C].
		public Object[] get(Object changeableObject) {
			SmartcardSignerPool pool = (SmartcardSignerPool) changeableObject;
			List<IX509CertificateFilter> filters = new ArrayList<IX509CertificateFilter>();
			IX509CertificateFilter rootFilter = pool.getCertificateFilter();
			createFilterList(filters, rootFilter);
			return filters.toArray();
		}

		public Object insert(Object changeableObject, Object additionalObject) {
			SmartcardSignerPool pool = (SmartcardSignerPool) changeableObject;
			IX509CertificateFilter filter = (IX509CertificateFilter) additionalObject;
			IX509CertificateFilter rootFilter = pool.getCertificateFilter();
			// An empty pool takes the new filter as its root directly, without an OR wrapper.
			if (rootFilter == null) {
				pool.setCertificateFilter(filter);
			} else {
				// The tree grows to the left: adding C to OR(A,B) gives OR(OR(A,B),C), so the
				// flattened list keeps insertion order.
				IFactory factory = FactoryTools
						.lookupFactory(X509CertificateFilterOrFactory.class);
				X509CertificateFilterOr op = new X509CertificateFilterOr(
						factory);
				op.setOp1(rootFilter);
				op.setOp2(filter);
				pool.setCertificateFilter(op);
			}
			return additionalObject;
		}

		public Object remove(Object changeableObject, Object oldObject) {
			SmartcardSignerPool pool = (SmartcardSignerPool) changeableObject;
			IX509CertificateFilter filter = (IX509CertificateFilter) oldObject;
			IX509CertificateFilter rootFilter = pool.getCertificateFilter();
			// Can return null once the last filter is removed, which leaves the pool with no
			// certificate filter.
			rootFilter = removeFilter(rootFilter, filter);
			pool.setCertificateFilter(rootFilter);
			return oldObject;
		}

		// Leaves the filter tree unchanged and just hands back the new object.
		public Object update(Object changeableObject, Object oldObject,
				Object newObject) {
			return newObject;
		}

	};

	public SmartcardDigestSignerPoolCertificateFilterPage() {
		super(Msg.getString("SmartcardDigestSignerPoolCertificateFilterPage.title")); //$NON-NLS-1$
	}

	protected void basicUpdateModel() {
		// nothing to commit
	}

	protected void basicUpdateView() {
		// Passes the whole pool to the viewer, which then pulls its rows through
		// servicesProvider.get.
		cFilterList.setValue(getObject());
	}

	@Override
	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		setControl(control);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		control.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		// Matches the 500-pixel width of the single label column added below.
		layoutData.widthHint = 500;
		control.setLayoutData(layoutData);
		cFilterList = new ObjectListViewer(control, SWT.NONE, 7) {

			@Override
			protected Object elementCreate() {
				return onFilterCreate();
			}

			@Override
			protected Object elementEdit(Object element, boolean isCreate) {
				return onFilterEdit((IX509CertificateFilter) element, isCreate);
			}
		};
		cFilterList.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		cFilterList.setRelationProvider(servicesProvider);
		// One column showing each filter's "label" property.
		cFilterList
				.addColumnText(
						"Label", "label", 500, SWT.NONE); //$NON-NLS-1$ //$NON-NLS-2$
		// Fills the list as soon as the control exists, so the page opens showing the pool's
		// current filters.
		updateView();
	}

	/**
	 * Walks the tree in order, op1 before op2, and adds every non-OR node as a row; null subtrees
	 * add nothing, so a null root gives an empty list.
	 */
	protected void createFilterList(List<IX509CertificateFilter> filters,
			IX509CertificateFilter rootFilter) {
		if (rootFilter instanceof X509CertificateFilterOr) {
			createFilterList(filters, ((X509CertificateFilterOr) rootFilter)
					.getOp1());
			createFilterList(filters, ((X509CertificateFilterOr) rootFilter)
					.getOp2());
		} else {
			if (rootFilter != null) {
				filters.add(rootFilter);
			}
		}

	}

	protected SmartcardSignerPool myObject() {
		return (SmartcardSignerPool) getObject();
	}

	/**
	 * Builds a new selector from its looked-up factory; it is not part of the pool's tree until
	 * the relation handler's insert receives it.
	 */
	protected IX509CertificateFilter onFilterCreate() {
		IFactory factory = FactoryTools
				.lookupFactory(X509CertificateSelectorFactory.class);
		X509CertificateSelector filter = new X509CertificateSelector(factory);
		// just for comfort preset a usage filter for non-repudiation signatures
		CertificateUsageFilter usage = CertificateUsageFilter
				.createFromName("signature_with_nonrepudiation"); //$NON-NLS-1$
		filter.setCertificateUsageFilter(usage);
		return filter;
	}

	/**
	 * Only X509CertificateSelector elements can be edited, through the selector dialog; any other
	 * filter type gives null.
	 */
	protected Object onFilterEdit(IX509CertificateFilter element,
			boolean isCreate) {
		if (element instanceof X509CertificateSelector) {
			X509CertificateSelector selector = (X509CertificateSelector) element;
			SmartcardCertificateSelectorDialog dialog = new SmartcardCertificateSelectorDialog(
					getShell());
			dialog.setSelector(selector);
			if (dialog.open() != Window.OK) {
				// On cancel, a new element gives null, while an existing one comes back unchanged.
				if (isCreate) {
					return null;
				}
				return element;
			}
		} else {
			return null;
		}
		return element;
	}

	@Override
	protected boolean pageCommit() {
		// Runs the page's own model update before the inherited commit, even though it currently
		// has nothing to write.
		basicUpdateModel();
		return super.pageCommit();
	}

	/**
	 * Compares by identity (==), not equals, and recurses into both OR operands. An OR node that
	 * loses one side is replaced by the other side, and one that loses both becomes null. Example:
	 * removing B from OR(OR(A,B),C) turns the inner node into A, and the outer node is reused as
	 * OR(A,C). The same instance appearing twice is removed at both places.
	 */
	protected IX509CertificateFilter removeFilter(
			IX509CertificateFilter rootFilter, IX509CertificateFilter filter) {
		if (rootFilter == filter) {
			return null;
		}
		if (rootFilter instanceof X509CertificateFilterOr) {
			IX509CertificateFilter op1 = ((X509CertificateFilterOr) rootFilter)
					.getOp1();
			IX509CertificateFilter op2 = ((X509CertificateFilterOr) rootFilter)
					.getOp2();
			op1 = removeFilter(op1, filter);
			op2 = removeFilter(op2, filter);
			if (op1 == null) {
				return op2;
			}
			if (op2 == null) {
				return op1;
			}
			((X509CertificateFilterOr) rootFilter).setOp1(op1);
			((X509CertificateFilterOr) rootFilter).setOp2(op2);
			return rootFilter;
		} else {
			return rootFilter;
		}
	}

	/**
	 * Delegates so that subclasses overriding basicUpdateView change every view refresh.
	 */
	protected void updateView() {
		basicUpdateView();
	}

}
