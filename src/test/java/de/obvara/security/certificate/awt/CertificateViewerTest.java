/*
 * Exercises the Swing certificate viewer in two ways. The first test issues a CA certificate and a
 * user certificate signed by it, and opens CertificateViewer on the user certificate with a
 * provider holding both. It then searches the component tree with find() to check the tabs, the
 * extension OIDs and the path tree, and double-clicks the path's root. The second test needs no
 * display: it builds CertificateDetailViewer's properties for an attribute certificate whose
 * holder is given by issuer and serial. Swing work runs on the event thread through invokeAndWait.
 */
package de.obvara.security.certificate.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.AttributeCertificateHolder;
import org.bouncycastle.cert.AttributeCertificateIssuer;
import org.bouncycastle.cert.X509v2AttributeCertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.X509BCAttributeCertificate;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.tools.presentation.PropertyPresentationGroup;

/**
 * 070's Swing certificate viewer: its four tabs show a certificate, its extensions and its path
 * from the provider; double-clicking a certificate of the path opens it in a window of its own.
 */
class CertificateViewerTest {

	/**
	 * The serial is the length of the subject string: "CN=Viewer CA" gives 12 and "CN=Viewer User"
	 * gives 14, so the two certificates differ. Validity runs from one minute ago to one hour
	 * ahead.
	 */
	static IX509Certificate issue(String subject, KeyPair subjectKeys, String issuer, KeyPair issuerKeys, int keyUsage)
			throws Exception {
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(subject.length()),
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), new X500Name(subject),
				subjectKeys.getPublic());
		// Each certificate gets exactly two critical extensions, which the extensions-tab check
		// counts on.
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		// The cA flag is true only when the usage is exactly keyCertSign; any other value gives a
		// non-CA certificate.
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(keyUsage == KeyUsage.keyCertSign));
		return CertificateTools.wrapJavaCert(new JcaX509CertificateConverter()
				.getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate()))));
	}

	/**
	 * Walks the tree depth-first and appends matches in visiting order, so get(0) on the result is
	 * the first match found.
	 */
	static <T> List<T> find(Component component, Class<T> type, List<T> found) {
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				find(child, type, found);
			}
		}
		return found;
	}

	@Test
	void tabsShowTheCertificateItsExtensionsAndItsPath() throws Exception {
		// Without a display the test is skipped, not failed.
		assumeTrue(!GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// No initialize call, so the generator's default key size is used.
		KeyPair caKeys = generator.generateKeyPair();
		KeyPair userKeys = generator.generateKeyPair();
		// The CA certificate is self-issued and signed with its own key; the user certificate
		// below is signed with the CA key.
		IX509Certificate ca = issue("CN=Viewer CA", caKeys, "CN=Viewer CA", caKeys, KeyUsage.keyCertSign);
		IX509Certificate user = issue("CN=Viewer User", userKeys, "CN=Viewer CA", caKeys, KeyUsage.digitalSignature);
		// Windows that exist before the viewer opens, so that any window opened by the
		// double-click can be told apart.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		// A one-element array lets the lambda assign the frame.
		JFrame[] frame = new JFrame[1];
		// invokeAndWait blocks until the viewer is created and shown, so frame[0] is set before
		// the checks run.
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = CertificateViewer.create(user, new CollectionCertificateProvider(List.of(ca, user)));
			frame[0].setVisible(true);
		});
		try {
			JTabbedPane tabs = find(frame[0], JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0);
			// Tabs are counted from 0: tab 2 holds the extensions table and tab 3 holds the path
			// tree.
			assertEquals(4, tabs.getTabCount());
			// the extensions tab lists the two extensions
			JTable extensions = find(tabs.getComponentAt(2), JTable.class, new ArrayList<JTable>()).get(0);
			List<Object> oids = new ArrayList<Object>();
			for (int row = 0; row < extensions.getRowCount(); row++) {
				oids.add(extensions.getValueAt(row, 0));
			}
			// These are the OIDs of key usage and basic constraints, the two extensions added by
			// issue(). The size check rules out any extra rows.
			assertTrue(oids.containsAll(List.of("2.5.29.15", "2.5.29.19")) && oids.size() == 2, oids.toString());
			// the path tab: the CA the provider holds, then the certificate
			JTree path = find(tabs.getComponentAt(3), JTree.class, new ArrayList<JTree>()).get(0);
			// The CA is the root of the path, the user certificate is its first child, and the
			// user certificate is a leaf.
			assertEquals(ca, path.getModel().getRoot());
			assertEquals(user, path.getModel().getChild(ca, 0));
			assertEquals(0, path.getModel().getChildCount(user));
			SwingUtilities.invokeAndWait(() -> {
				// Row 0 is the root node, the CA certificate.
				Rectangle row = path.getRowBounds(0);
				// A press with click count 2 at a point just inside row 0 stands for the
				// double-click.
				path.dispatchEvent(new MouseEvent(path, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
						row.x + 1, row.y + 1, 2, false));
			});
			List<String> opened = new ArrayList<String>();
			// Every new frame other than the viewer is recorded by title and disposed, so no
			// window is left open.
			for (Frame other : Frame.getFrames()) {
				if (!before.contains(other) && other != frame[0]) {
					opened.add(other.getTitle());
					other.dispose();
				}
			}
			// Exactly one new window is expected, titled with the CA's subject label.
			assertEquals(List.of(CertificateTools.getSubjectLabel(ca)), opened);
		} finally {
			// Disposed in finally, so the viewer closes even when an assertion fails.
			frame[0].dispose();
		}
	}

	@Test
	void attributeCertificateHeldByCertificateShowsThatCertificatesSerial() throws Exception {
		// This test has no @BeforeAll, so it installs the provider itself.
		new BouncyCastleProviderInstaller().install();
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The holder points to a certificate by issuer CN=Viewer CA and serial 42; 7 is the
		// attribute certificate's own serial.
		X509v2AttributeCertificateBuilder builder = new X509v2AttributeCertificateBuilder(
				new AttributeCertificateHolder(new X500Name("CN=Viewer CA"), BigInteger.valueOf(42)),
				new AttributeCertificateIssuer(new X500Name("CN=Viewer AA")), BigInteger.valueOf(7), new Date(),
				new Date(System.currentTimeMillis() + 3600000));
		CertificateDetailViewer viewer = new CertificateDetailViewer(0);
		viewer.setValue(new X509BCAttributeCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()))));
		List<Object> serials = new ArrayList<Object>();
		// Collects every property with the label Zertifikatsseriennummer.
		for (PropertyPresentationGroup.Property property : viewer.createProperties().getProperties()) {
			if (property.getLabel().equals("Zertifikatsseriennummer")) {
				serials.add(property.getValue());
			}
		}
		// Exactly one such property is expected, and it shows the holder's serial 42, not 7.
		assertEquals(List.of(BigInteger.valueOf(42)), serials);
	}
}
