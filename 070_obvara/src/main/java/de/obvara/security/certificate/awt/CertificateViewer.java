/*
 * Shows one certificate in a tabbed Swing view with overview, detail, extension and path tabs,
 * each backed by its own child viewer. createControl builds the tabs and children, and setValue
 * forwards each new certificate to every child already built. The certificate provider is kept
 * here and passed to the path viewer, which uses it for the path tree. Double-clicking a node in
 * that tree opens a new frame of the same kind for that certificate, so frames can chain down a
 * path.
 */
package de.obvara.security.certificate.awt;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.extension.awt.ExtensionViewer;
import de.obvara.swing.viewer.common.Viewer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

public class CertificateViewer extends Viewer<IX509Certificate> {

	private JTabbedPane tabbedPane;

	private CertificateDetailViewer detailViewer;

	private ExtensionViewer extensionViewer;

	private CertificateOverviewViewer overviewViewer;

	private CertificatePathViewer pathViewer;

	private ICertificateProvider certificateProvider;

	/**
	 * Builds the control before setting the provider and the value, so the child viewers exist
	 * when setValue forwards to them. The frame is sized 400 by 300 and titled with the subject
	 * label, and is returned hidden for the caller to show.
	 */
	public static JFrame create(IX509Certificate certificate,
			ICertificateProvider certificateProvider) {
		JFrame frame = new JFrame();
		frame.setSize(400, 300);
		frame.setTitle(CertificateTools.getSubjectLabel(certificate));
		CertificateViewer certificateViewer = new CertificateViewer(0);
		frame.add(certificateViewer.getControl(), "Center");
		certificateViewer.setCertificateProvider(certificateProvider);
		certificateViewer.setValue(certificate);
		return frame;
	}

	public CertificateViewer(int style) {
		super(style);
	}

	/**
	 * Empty because the child viewers refresh themselves through their own setValue calls, not
	 * through this viewer.
	 */
	@Override
	protected void basicUpdateView() {
	}

	/**
	 * Tabs are added in the order Übersicht, Detail, Erweiterungen, Pfad, which sets their tab
	 * indices.
	 */
	@Override
	protected Component createControl(int style) {
		tabbedPane = new JTabbedPane();
		createTabOverview();
		createTabDetail();
		createTabExtension();
		createTabPath();
		return tabbedPane;
	}

	protected void createTabDetail() {
		JPanel p = new JPanel();
		tabbedPane.addTab("Detail", p);
		// GridBagLayout with BOTH fill and weight 1 makes the single child fill the whole tab as
		// the window resizes; the other tab builders repeat this pattern.
		p.setLayout(new GridBagLayout());
		detailViewer = new CertificateDetailViewer(0);
		GridBagConstraints detailConstraints = new GridBagConstraints();
		detailConstraints.fill = GridBagConstraints.BOTH;
		detailConstraints.weightx = 1;
		detailConstraints.weighty = 1;
		p.add(detailViewer.getControl(), detailConstraints);
	}

	protected void createTabExtension() {
		JPanel p = new JPanel();
		tabbedPane.addTab("Erweiterungen", p);
		p.setLayout(new GridBagLayout());
		extensionViewer = new ExtensionViewer(0);
		GridBagConstraints detailConstraints = new GridBagConstraints();
		detailConstraints.fill = GridBagConstraints.BOTH;
		detailConstraints.weightx = 1;
		detailConstraints.weighty = 1;
		p.add(extensionViewer.getControl(), detailConstraints);
	}

	protected void createTabOverview() {
		JPanel p = new JPanel();
		tabbedPane.addTab("Übersicht", p);
		p.setLayout(new GridBagLayout());
		overviewViewer = new CertificateOverviewViewer(0);
		GridBagConstraints overviewConstraints = new GridBagConstraints();
		overviewConstraints.fill = GridBagConstraints.BOTH;
		overviewConstraints.weightx = 1;
		overviewConstraints.weighty = 1;
		p.add(overviewViewer.getControl(), overviewConstraints);
	}

	protected void createTabPath() {
		JPanel p = new JPanel();
		tabbedPane.addTab("Pfad", p);
		p.setLayout(new GridBagLayout());
		pathViewer = new CertificatePathViewer(0);
		// Passes the provider that is set at this moment; a provider set later reaches the path
		// viewer through setCertificateProvider.
		pathViewer.setCertificateProvider(getCertificateProvider());
		GridBagConstraints pathConstraints = new GridBagConstraints();
		pathConstraints.fill = GridBagConstraints.BOTH;
		pathConstraints.weightx = 1;
		pathConstraints.weighty = 1;
		p.add(pathViewer.getControl(), pathConstraints);
		MouseAdapter mouseListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Only a press with a click count of 2 opens a certificate, so single clicks still
				// just select in the tree.
				if (e.getClickCount() == 2) {
					JTree tree = (JTree) e.getSource();
					TreePath path = tree.getPathForLocation(e.getX(), e.getY());
					// The path is null when the press is on empty tree space, not on a row, and
					// such a press is ignored.
					if (path == null) {
						return;
					}
					// The cast assumes each tree node is a certificate; the clicked node, not the
					// viewer's own value, is opened.
					IX509Certificate selected = (IX509Certificate) path
							.getLastPathComponent();
					CertificateViewer.this.onOpen(selected);
				}
			}

		};
		pathViewer.getTree().addMouseListener(mouseListener);
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	/**
	 * Opened frames dispose on close instead of only hiding. When an enclosing window is found,
	 * the new frame is moved 20 pixels right and down from it, takes its size in place of the 400
	 * by 300 default, and copies its always-on-top state.
	 */
	protected void onOpen(IX509Certificate certOnly) {
		JFrame frame = CertificateViewer.create(certOnly,
				getCertificateProvider());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Window ancestor = SwingUtilities.getWindowAncestor(getControl());
		if (ancestor != null) {
			frame.setLocation(ancestor.getX() + 20, ancestor.getY() + 20);
			frame.setSize(ancestor.getWidth(), ancestor.getHeight());
			if (ancestor.isAlwaysOnTop()) {
				frame.setAlwaysOnTop(true);
			}
		}
		frame.setVisible(true);
	}

	/**
	 * The path viewer gets the provider only if the tabs are already built; otherwise
	 * createTabPath picks it up from the field.
	 */
	public void setCertificateProvider(ICertificateProvider provider) {
		certificateProvider = provider;
		if (pathViewer != null) {
			pathViewer.setCertificateProvider(provider);
		}
		updateView();
	}

	/**
	 * Children that aren't built yet are skipped, so a value set before the control exists doesn't
	 * reach them through this method.
	 */
	@Override
	public void setValue(IX509Certificate value) {
		if (detailViewer != null) {
			detailViewer.setValue(value);
		}
		if (extensionViewer != null) {
			extensionViewer.setValue(value);
		}
		if (overviewViewer != null) {
			overviewViewer.setValue(value);
		}
		if (pathViewer != null) {
			pathViewer.setValue(value);
		}
		super.setValue(value);
	}

}
