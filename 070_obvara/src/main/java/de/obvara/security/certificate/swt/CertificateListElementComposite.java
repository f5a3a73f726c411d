/*
 * Builds the SWT list entry that shows one certificate as a two-column grid of caption and value
 * labels. The constructor stores the certificate and then runs initialize. That adds a bold
 * subject heading across both columns, followed by rows for attributes, monetary limit, issuer,
 * expiry and serial number, in that order. Subclasses extend the entry by overriding initialize
 * and adding rows after calling the base version.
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

public class CertificateListElementComposite extends AbstractListElement {

	static private final MessageBundle Msg = PACKAGE.Messages;

	private final IX509Certificate certificate;

	public CertificateListElementComposite(Composite parent, int style,
			IX509Certificate certificate) {
		super(parent, style);
		// Must be assigned before initialize, because every add method reads the certificate; an
		// overriding initialize in a subclass also runs here, before that subclass's own
		// constructor body.
		this.certificate = certificate;
		initialize();
	}

	protected void addAttributesLabel() {
		// One caption/value row per attribute, so the row count follows the certificate's
		// attribute list.
		for (IX509Attribute attribute : getCertificate()
				.getX509Attributes()) {
			Label label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			label.setText(attribute.getLabel() + ":");
			Label labelValue = new Label(this, SWT.NONE);
			labelValue.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			labelValue.setText(attribute.getStringValue());
		}
		String monetaryLimit = CertificateTools.getMonetaryLimit(certificate);
		// The monetary-limit row appears only when CertificateTools reports a limit.
		if (monetaryLimit != null){
			Label label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			label.setText("Finanzielle Einschränkung");
			Label labelValue = new Label(this, SWT.NONE);
			labelValue.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			labelValue.setText(monetaryLimit);
		}
	}

	protected void addIssuerLabel() {
		Label label = new Label(this, SWT.NONE);
		label
				.setLayoutData(new GridData(SWT.FILL,
						SWT.NONE, false, false));
		String key = Msg.getString("CertificateListElementComposite.IssuerLabel");
		label.setText(key + ":");
		Label labelValue = new Label(this, SWT.NONE);
		labelValue.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		String value = CertificateTools.getIssuerLabel(getCertificate());
		labelValue.setText(value);
	}

	protected void addNotAfterLabel() {
		String notAfterLabelValue = CertificateTools.getNotAfterLabel(getCertificate());
		// No expiry row is added when the label text is empty.
		if (!StringTools.isEmpty(notAfterLabelValue)) {
			Label label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			String key = Msg.getString("CertificateListElementComposite.NotAfterLabel");
			label.setText(key + ":");
			Label labelValue = new Label(this, SWT.NONE);
			labelValue.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			labelValue.setText(notAfterLabelValue);
		}
	}

	protected void addSerialNumberLabel() {
		BigInteger serial = getCertificate().getSerialNumber();
		// Without a serial number the row is left out entirely.
		if (serial == null){
			return;
		}

		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		String key = Msg.getString("CertificateListElementComposite.SerialLabel");
		label.setText(key + ":");
		Label labelValue = new Label(this, SWT.NONE);
		labelValue.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		// toByteArray gives the two's-complement bytes, with a sign byte where needed: serial 255
		// becomes 0x00 0xFF, so the hex part starts with a zero byte while the bracketed decimal
		// reads 255.
		byte[] buffer = serial.toByteArray();
		String hexValue = HexTools.bytesToHexString(buffer, 0, buffer.length, true);
		labelValue.setText(hexValue + " [" + serial.toString() + "]");
	}

	protected void addSubjectLabel() {
		Label label = new Label(this, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
		// Spanning both columns makes the subject a heading above the caption/value rows.
		layoutData.horizontalSpan = 2;
		label.setLayoutData(layoutData);
		String value = CertificateTools.getSubjectLabel(getCertificate());
		label.setText(value);
		FontData[] fontData = label.getFont().getFontData();
		// A bold Font is derived from the label's first font data; SWT fonts hold native
		// resources, so this one is disposed together with the label.
		final Font boldFont = new Font(getDisplay(), fontData[0].getName(),
				fontData[0].getHeight(), SWT.BOLD);
		label.setFont(boldFont);
		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	protected void initialize() {
		// Two columns of unequal width: captions on the left, values on the right.
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, true);
		gridLayout.verticalSpacing = 3;
		setLayout(gridLayout);

		addSubjectLabel();
		addAttributesLabel();
		addIssuerLabel();
		addNotAfterLabel();
		addSerialNumberLabel();
	}

}
