/*
 * Lets the user build an X509CertificateSelector from four inputs: a signature usage, an issuer, a
 * subject and a serial number. Each input has a change listener that calls updateModel. Through
 * basicUpdateModel, that copies all four inputs into the selector and records in isValid whether
 * the issuer, subject and serial text could be parsed. basicUpdateView goes the other way and
 * shows the selector's current values in the inputs. The import button opens a smartcard
 * certificate picker, and a chosen certificate's issuer, subject, serial and usage are written
 * into the inputs.
 */
package de.obvara.stage.security.device.smartcard.certs.ui;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateUsageFilter;
import de.obvara.security.certificate.filter.EnumSignatureCertificateUsageFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.swt.viewer.common.EnumViewer;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import java.io.IOException;
import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class SmartcardCertificateSelectorViewer extends Viewer<X509CertificateSelector> {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private TextViewer cCertificateSerial;

	private TextViewer cIssuer;

	private TextViewer cSubject;

	private EnumViewer cUsage;

	/**
	 * Starts true and is reset on every basicUpdateModel pass. Only a failed issuer, subject or
	 * serial parse sets it to false, so it describes the latest pass only.
	 */
	private boolean isValid = true;

	public SmartcardCertificateSelectorViewer(Composite parent, int style) {
		super(parent, style);
	}

	public SmartcardCertificateSelectorViewer(Composite parent, int style,
			Object... config) {
		super(parent, style, config);
	}

	@Override
	protected void basicUpdateModel() {
		// Resetting first means an input that was corrected since the last pass no longer counts
		// as invalid. Any single failure in this pass still marks the whole viewer invalid.
		isValid = true;
		// The enum item's id is turned into a filter by name. basicUpdateView looks the item up
		// again by the filter's getName, so the round trip depends on these being the same string.
		CertificateUsageFilter filter = CertificateUsageFilter
				.createFromName(((EnumSignatureCertificateUsageFilter) cUsage
						.getEnumItem()).getId());
		basicGetValue().setCertificateUsageFilter(filter);

		String issuer = cIssuer.stringValue();
		// Blank text clears the issuer rather than failing. The cast picks the X500Principal
		// overload of setIssuer so that null is not ambiguous.
		if (StringTools.isEmpty(issuer)) {
			basicGetValue().setIssuer((X500Principal) null);
		} else {
			try {
				basicGetValue().setIssuer(issuer);
			} catch (IOException e) {
				isValid = false;
			}
		}

		String subject = cSubject.stringValue();
		if (StringTools.isEmpty(subject)) {
			basicGetValue().setSubject((X500Principal) null);
		} else {
			try {
				basicGetValue().setSubject(subject);
			} catch (IOException e) {
				isValid = false;
			}
		}

		// The serial is parsed as a decimal BigInteger, e.g. "1234" gives 1234. Text like "0x1F"
		// or "12a" throws NumberFormatException, which is caught here as Exception and clears
		// isValid.
		String serial = cCertificateSerial.stringValue();
		if (StringTools.isEmpty(serial)) {
			basicGetValue().setSerialNumber(null);
		} else {
			try {
				BigInteger serialNumber = new BigInteger(serial);
				basicGetValue().setSerialNumber(serialNumber);
			} catch (Exception e) {
				isValid = false;
			}
		}

	}

	/**
	 * A selector without a usage filter is shown as "signature". getItemOrDefault is used so that
	 * an id the enum meta does not know still yields an item.
	 */
	protected void basicUpdateView() {
		CertificateUsageFilter certificateUsageFilter = basicGetValue()
				.getCertificateUsageFilter();
		String id = "signature";
		if (certificateUsageFilter != null) {
			id = basicGetValue().getCertificateUsageFilter().getName();
		}
		EnumSignatureCertificateUsageFilter usage = (EnumSignatureCertificateUsageFilter) EnumSignatureCertificateUsageFilter.META
				.getItemOrDefault(id);
		cUsage.setEnumItem(usage);

		// A null issuer, subject or serial is shown as an empty string, which basicUpdateModel
		// reads back as null. This keeps view and model consistent in both directions.
		if (basicGetValue().getIssuer() == null) {
			cIssuer.setValue("");
		} else {
			cIssuer.setValue(basicGetValue().getIssuer().getName());
		}
		if (basicGetValue().getSubject() == null) {
			cSubject.setValue("");
		} else {
			cSubject.setValue(basicGetValue().getSubject().getName());
		}
		if (basicGetValue().getSerialNumber() == null) {
			cCertificateSerial.setValue("");
		} else {
			cCertificateSerial.setValue(basicGetValue().getSerialNumber()
					.toString());
		}
	}


	/**
	 * Lays out two groups in a two-column grid: one with the import button spanning both columns,
	 * and one with label/input pairs. Every input listener calls updateModel, so the selector
	 * follows each edit.
	 */
	protected Control createControl(Composite parent, int style) {
		Composite root = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		root.setLayout(layout);

		// import parameters
		Group group = new Group(root, SWT.NONE);
		layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, true);
		group.setLayout(layout);
		group.setText(Msg
				.getString("SmartcardCertificateSelectorViewer.importparams.label"));
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2,
				1));

		Button cImport = new Button(group, SWT.PUSH);
		cImport.setText(Msg
				.getString("SmartcardCertificateSelectorViewer.import.label"));
		cImport.setLayoutData(new GridData(SWT.LEAD, SWT.CENTER, false, false,
				2, 1));
		cImport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onImport();
			}
		});

		// enter parameters
		group = new Group(root, SWT.NONE);
		layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, true);
		group.setLayout(layout);
		group.setText(Msg
				.getString("SmartcardCertificateSelectorViewer.enterparams.label"));
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2,
				1));

		Label label = new Label(group, SWT.NONE);
		label.setText(Msg
				.getString("SmartcardCertificateSelectorViewer.usage.label"));
		cUsage = new EnumViewer(group, SWT.NONE);
		cUsage.setEnumMeta(EnumSignatureCertificateUsageFilter.META);
		cUsage.addValueChangedListener(new IValueChangedListener() {
			public void valueChanged(ValueChangedEvent event) {
				updateModel();
			}
		});

		label = new Label(group, SWT.NONE);
		label.setText(Msg
				.getString("SmartcardCertificateSelectorViewer.issuer.label"));
		cIssuer = new TextViewer(group, SWT.BORDER);
		GridData gdata = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// The 400-pixel width hint gives the long distinguished-name text a usable preferred
		// width, and FILL lets it grow beyond that.
		gdata.widthHint = 400;
		cIssuer.getControl().setLayoutData(gdata);
		cIssuer.addValueChangedListener(new IValueChangedListener() {
			public void valueChanged(ValueChangedEvent event) {
				updateModel();
			}
		});

		label = new Label(group, SWT.NONE);
		label.setText(Msg
				.getString("SmartcardCertificateSelectorViewer.subject.label"));
		cSubject = new TextViewer(group, SWT.BORDER);
		gdata = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gdata.widthHint = 400;
		cSubject.getControl().setLayoutData(gdata);
		cSubject.addValueChangedListener(new IValueChangedListener() {
			public void valueChanged(ValueChangedEvent event) {
				updateModel();
			}
		});

		label = new Label(group, SWT.NONE);
		label
				.setText(Msg
						.getString("SmartcardCertificateSelectorViewer.serialnumber-label"));
		cCertificateSerial = new TextViewer(group, SWT.BORDER);
		gdata = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gdata.widthHint = 400;
		cCertificateSerial.getControl().setLayoutData(gdata);
		cCertificateSerial.addValueChangedListener(new IValueChangedListener() {
			public void valueChanged(ValueChangedEvent event) {
				updateModel();
			}
		});

		return root;
	}

	@Override
	protected X509CertificateSelector defaultValue() {
		return new X509CertificateSelector();
	}

	/**
	 * Returns the result of the last basicUpdateModel pass; no new check is made here.
	 */
	public boolean isValid() {
		return isValid;
	}

	/**
	 * The picker is limited to ISignApplication cards. getCertificate is read after open returns,
	 * and a null result leaves all inputs unchanged.
	 */
	protected void onImport() {
		SmartcardCertificatePicker picker = new SmartcardCertificatePicker(
				getControl().getShell());
		picker.setCardApplicationClass(ISignApplication.class);
		picker.open();
		if (picker.getCertificate() != null) {
			onImport(picker.getCertificate());
		}
	}

	/**
	 * The serial is written as decimal, which matches what basicUpdateModel parses. A usage name
	 * the enum meta does not know falls back to SIGNATURE here, whereas basicUpdateView relies on
	 * getItemOrDefault.
	 */
	protected void onImport(IX509PublicKeyCertificate certificate) {
		if (certificate == null) {
			return;
		}
		X500Principal certificateIssuer = certificate.getIssuerX500Principal();
		cIssuer.setValue(certificateIssuer.getName());
		X500Principal certificateSubject = certificate.getSubjectX500Principal();
		cSubject.setValue(certificateSubject.getName());
		BigInteger certificateSerial = certificate.getSerialNumber();
		cCertificateSerial.setValue(certificateSerial.toString());
		String usageName = certificate.getCertificateUsage().getName();
		EnumSignatureCertificateUsageFilter usage = (EnumSignatureCertificateUsageFilter) EnumSignatureCertificateUsageFilter.META
				.getItem(usageName);
		if (usage == null) {
			usage = EnumSignatureCertificateUsageFilter.SIGNATURE;
		}
		cUsage.setEnumItem(usage);
	}

}
