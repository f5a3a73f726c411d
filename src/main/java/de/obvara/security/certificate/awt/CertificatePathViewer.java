package de.obvara.security.certificate.awt;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.swing.viewer.common.Viewer;

import java.awt.Component;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Path tab: the path of the certificate as a tree, from the topmost issuer the certificate
 * provider holds down to the certificate. The nodes of the tree are the certificates, shown by
 * their subject labels.
 */
public class CertificatePathViewer extends Viewer<IX509Certificate> {

	/**
	 * The path as a chain of nodes: each certificate has the next one as its only child.
	 */
	static protected class PathModel implements TreeModel {

		private final List<IX509Certificate> path;

		public PathModel(List<IX509Certificate> path) {
			this.path = path;
		}

		public void addTreeModelListener(TreeModelListener listener) {
			// the path does not change; a new path is a new model
		}

		public Object getChild(Object parent, int index) {
			return path.get(path.indexOf(parent) + 1);
		}

		public int getChildCount(Object parent) {
			return isLeaf(parent) ? 0 : 1;
		}

		public int getIndexOfChild(Object parent, Object child) {
			return path.indexOf(child) == path.indexOf(parent) + 1 ? 0 : -1;
		}

		public Object getRoot() {
			return path.isEmpty() ? null : path.get(0);
		}

		public boolean isLeaf(Object node) {
			return path.indexOf(node) == path.size() - 1;
		}

		public void removeTreeModelListener(TreeModelListener listener) {
		}

		public void valueForPathChanged(TreePath path, Object newValue) {
		}
	}

	private ICertificateProvider certificateProvider;

	private JTree tree;

	public CertificatePathViewer(int style) {
		super(style);
	}

	@Override
	protected void basicUpdateView() {
		if (tree == null) {
			return;
		}
		tree.setModel(new PathModel(createPath()));
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
	}

	@Override
	protected Component createControl(int style) {
		tree = new JTree(new PathModel(new LinkedList<IX509Certificate>())) {
			@Override
			public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row,
					boolean hasFocus) {
				if (value instanceof IX509Certificate) {
					return CertificateTools.getSubjectLabel((IX509Certificate) value);
				}
				return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
			}
		};
		JScrollPane control = new JScrollPane(tree);
		basicUpdateView();
		return control;
	}

	/**
	 * The certificate and its issuers found in the provider, the topmost first; a self-signed
	 * certificate or one whose issuer is not found ends the path.
	 */
	protected List<IX509Certificate> createPath() {
		LinkedList<IX509Certificate> path = new LinkedList<IX509Certificate>();
		IX509Certificate certificate = getValue();
		while (certificate != null && !path.contains(certificate)) {
			path.addFirst(certificate);
			certificate = lookupIssuer(certificate);
		}
		return path;
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	/**
	 * The tree of the path; its nodes are the certificates.
	 */
	public JTree getTree() {
		getControl();
		return tree;
	}

	/**
	 * The first certificate of the provider that the issuer selectors of certificate (authority key
	 * identifier, then issuer name) accept; null if none.
	 */
	protected IX509Certificate lookupIssuer(IX509Certificate certificate) {
		if (certificateProvider == null) {
			return null;
		}
		for (IX509CertificateFilter selector : CertificateTools.createIssuerSelectors(certificate)) {
			if (selector != null) {
				Iterator<IX509Certificate> it = certificateProvider.lookupCertificates(selector);
				if (it.hasNext()) {
					return it.next();
				}
			}
		}
		return null;
	}

	public void setCertificateProvider(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
		updateView();
	}
}
