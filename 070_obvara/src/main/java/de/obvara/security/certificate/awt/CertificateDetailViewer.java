/*
 * Builds the detail table of a certificate viewer as a group of labelled rows and hands it to a
 * nested property viewer. The layout is chosen by type: public-key certificates show validity,
 * names, algorithm, serial, version, key and key size, and attribute certificates show validity,
 * holder or referenced serial, issuer, algorithm, serial and version. basicUpdateView rebuilds the
 * group whenever the value changes, and createControl passes the current group to the nested
 * viewer. Because of this, the result is the same whether the value is set before or after the
 * control exists.
 */
package de.obvara.security.certificate.awt;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.swing.viewer.common.PropertyPresentationViewer;
import de.obvara.swing.viewer.common.Viewer;
import de.obvara.tools.format.NullableFormat;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.presentation.PropertyPresentationGroup;

import java.awt.Component;
import java.security.PublicKey;
import java.text.DateFormat;
import java.text.Format;

public class CertificateDetailViewer extends Viewer<IX509Certificate> {

	private PropertyPresentationGroup properties;

	/**
	 * Shared by all instances; date rows go through this wrapper around the locale's date-time
	 * format, built with an empty string as its second argument.
	 */
	private static final Format DATE_FORMAT = new NullableFormat(
			DateFormat.getDateTimeInstance(), "");

	private PropertyPresentationViewer vProperty;

	public CertificateDetailViewer(int style) {
		super(style);
	}

	/**
	 * If the control doesn't exist yet, the rebuilt group is kept in the field until createControl
	 * picks it up.
	 */
	@Override
	protected void basicUpdateView() {
		properties = createProperties();
		if (vProperty != null) {
			vProperty.setValue(properties);
		}
	}

	@Override
	protected Component createControl(int style) {
		vProperty = new PropertyPresentationViewer(style);
		vProperty.setValue(properties);
		return vProperty.getControl();
	}

	/**
	 * The public-key check comes first, so an object that implements both interfaces gets the
	 * public-key layout. A value of any other type, null included, gets an empty group.
	 */
	protected PropertyPresentationGroup createProperties() {
		if (getValue() instanceof IX509PublicKeyCertificate) {
			return createProperties((IX509PublicKeyCertificate) getValue());
		}
		if (getValue() instanceof IX509AttributeCertificate) {
			return createProperties((IX509AttributeCertificate) getValue());
		}
		return new PropertyPresentationGroup(getValue(), "");
	}

	/**
	 * The validity rows read the viewer's current value instead of the parameter; when called from
	 * createProperties() both are the same object.
	 */
	protected PropertyPresentationGroup createProperties(
			IX509AttributeCertificate certificate) {
		PropertyPresentationGroup group = new PropertyPresentationGroup(
				getValue(), "");
		group.addProperty("Gültig Ab", ((IX509Certificate) getValue())
				.getNotBefore(), DATE_FORMAT);
		group.addProperty("Gültig Bis", ((IX509Certificate) getValue())
				.getNotAfter(), DATE_FORMAT);
		// A holder without an X500 principal gets the serial number of its referenced certificate
		// in place of the holder row.
		if (certificate.getSubject().getSubjectX500Principal() == null) {
			group.addProperty("Zertifikatsseriennummer",
					certificate.getSubject().getSerialNumber());
		} else {
			group.addProperty("Inhaber", certificate.getSubject()
					.getSubjectX500Principal());
		}
		group.addProperty("Herausgeber", certificate.getIssuerX500Principal());
		group.addProperty("Signaturalgorithmus", certificate.getSigAlgName());
		group.addProperty("Seriennummer", certificate.getSerialNumber());
		group.addProperty("Version", certificate.getVersion());
		return group;
	}

	protected PropertyPresentationGroup createProperties(
			IX509PublicKeyCertificate certificate) {
		PropertyPresentationGroup group = new PropertyPresentationGroup(
				getValue(), "");
		group.addProperty("Gültig Ab", certificate.getNotBefore(), DATE_FORMAT);
		group.addProperty("Gültig Bis", certificate.getNotAfter(), DATE_FORMAT);
		group.addProperty("Inhaber", certificate.getSubjectX500Principal());
		group.addProperty("Herausgeber", certificate.getIssuerX500Principal());
		group.addProperty("Signaturalgorithmus", certificate.getSigAlgName());
		group.addProperty("Seriennummer", certificate.getSerialNumber());
		group.addProperty("Version", certificate.getVersion());
		{
			Object value = null;
			PublicKey publicKey = certificate.getPublicKey();
			if (publicKey == null) {
				value = "";
			} else {
				byte[] encoded = publicKey.getEncoded();
				if (encoded == null) {
					value = publicKey.toString();
				} else {
					value = HexTools.bytesToHexString(encoded);
				}
			}
			group.addProperty("Öffentlicher Schlüssel", value);
		}
		group.addProperty("Schlüssellänge", certificate.getKeyBitSize());
		return group;
	}

}
