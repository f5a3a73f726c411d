/*
 * Builds a two-column list entry for a certificate: a bold subject line across both columns, then
 * label/value rows for its attributes, an optional monetary limit, the issuer, the expiry and the
 * serial number. The constructor stores the certificate before calling initialize, and every row
 * method reads it through getCertificate. Each row method adds its widgets as label/value pairs so
 * that the GridLayout's two columns stay aligned.
 */
package de.obvara.security.certificate.swt;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.swt.control.list.AbstractListElement;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import java.math.BigInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A predefined layout for an {@link IX509Certificate} as object data.
 * 
 */
public class CertificateListElementComposite extends AbstractListElement {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private final IX509Certificate certificate;

	public CertificateListElementComposite(Composite parent, int style,
			IX509Certificate certificate) {
		super(parent, style);
		// Assigned before initialize() because initialize, and any subclass override of it, reads
		// the certificate while the constructor is still running.
		this.certificate = certificate;
		initialize();
	}

	protected void addAttributesLabel() {
		// One row per attribute, in the order getX509Attributes returns them; the label cell does
		// not grab extra space, while the value cell takes the remaining width.
		for (IX509Attribute attribute : getCertificate().getX509Attributes()) {
			Label label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			label.setText(attribute.getLabel() + ":");
			label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			label.setText(attribute.getStringValue());
		}
		// The monetary limit row is added only when CertificateTools returns a non-null string; an
		// empty string would still produce a row.
		String mls = CertificateTools.getMonetaryLimit(certificate);
		if (mls != null) {
			Label label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			label.setText("Finanzielle Einschr\u00e4nkung");
			label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			label.setText(mls);
		}
	}

	protected void addIssuerLabel() {
		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		String issuer = Msg.getString("CertificateListElementComposite.IssuerLabel",
				new Object[] {});
		label.setText(issuer + ":");
		label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// The issuer row is always added, unlike the expiry and serial rows, which depend on their
		// values.
		label.setText(CertificateTools.getIssuerLabel(getCertificate()));
	}

	protected void addNotAfterLabel() {
		String stateLabel = CertificateTools.getNotAfterLabel(getCertificate());
		// The whole row is skipped when StringTools.isEmpty reports the expiry label as empty, so
		// the grid keeps its pairs aligned.
		if (!StringTools.isEmpty(stateLabel)) {
			Label label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			String notAfter = Msg
					.getString("CertificateListElementComposite.NotAfterLabel", new Object[] {});
			label.setText(notAfter + ":");
			label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			label.setText(stateLabel);
		}
	}

	protected void addSerialNumberLabel() {
		BigInteger serialNumber = getCertificate().getSerialNumber();
		if (serialNumber != null) {
			Label label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			String serial = Msg.getString("CertificateListElementComposite.SerialLabel",
					new Object[] {});
			label.setText(serial + ":");
			label = new Label(this, SWT.NONE);
			// Unlike most other value cells, this one does not grab the remaining horizontal
			// space.
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			// toByteArray yields the minimal two's-complement big-endian form, so a positive
			// serial with its top bit set gains a leading zero byte: 255 becomes the two bytes 00
			// FF, and the text is the hex of those bytes followed by " [255]".
			byte[] bytes = serialNumber.toByteArray();
			String serialLabel = HexTools.bytesToHexString(bytes, 0, bytes.length, true);
			label.setText(serialLabel + " [" + serialNumber.toString() + "]");
		}
	}

	protected void addSubjectLabel() {
		Label sLabel = new Label(this, SWT.NONE);
		// Spanning both columns puts the subject on its own row above the label/value pairs.
		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		gridData.horizontalSpan = 2;
		sLabel.setLayoutData(gridData);
		sLabel.setText(CertificateTools.getSubjectLabel(getCertificate()));
		// make subject bold
		FontData fontData = sLabel.getFont().getFontData()[0];
		final Font boldFont = new Font(getDisplay(), fontData.getName(), fontData.getHeight(),
				SWT.BOLD);
		sLabel.setFont(boldFont);
		// SWT fonts hold operating-system resources that garbage collection does not release, so
		// the font is disposed together with the label that uses it.
		sLabel.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				boldFont.dispose();
			}
		});
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	protected void initialize() {
		// Two columns of unequal width match the label/value pairs, and the call order below fixes
		// the order of the rows.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, true);
		layout.verticalSpacing = 3;
		setLayout(layout);
		addSubjectLabel();
		addAttributesLabel();
		addIssuerLabel();
		addNotAfterLabel();
		addSerialNumberLabel();
	}
}
