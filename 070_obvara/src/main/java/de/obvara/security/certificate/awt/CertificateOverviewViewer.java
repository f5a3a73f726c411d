/*
 * Builds the summary tab of a certificate viewer: a short table with type, holder details,
 * validity and issuer. Public-key certificates show the subject's name parts; attribute
 * certificates show only type, validity and issuer. Names are shortened to the common name and
 * fall back to the full principal name when there is none. As in the detail viewer,
 * basicUpdateView rebuilds the group and createControl passes the current group to a nested
 * property viewer, so the order of value and control creation does not matter.
 */
package de.obvara.security.certificate.awt;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.info.X500PrincipalInfo;
import de.obvara.swing.viewer.common.PropertyPresentationViewer;
import de.obvara.swing.viewer.common.Viewer;
import de.obvara.tools.format.NullableFormat;
import de.obvara.tools.presentation.PropertyPresentationGroup;

import java.awt.Component;
import java.text.DateFormat;
import java.text.Format;

public class CertificateOverviewViewer extends Viewer<IX509Certificate> {

	private PropertyPresentationGroup properties;

	private PropertyPresentationViewer vProperty;

	private static final Format DATE_FORMAT = new NullableFormat(
			DateFormat.getDateTimeInstance(), "");

	public CertificateOverviewViewer(int style) {
		super(style);
	}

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
	 * Lays out the public-key certificate summary, or the attribute certificate summary for an
	 * attribute certificate that is no public-key certificate, as the detail viewer does. A null
	 * value yields an empty group.
	 */
	protected PropertyPresentationGroup createProperties() {
		PropertyPresentationGroup group = new PropertyPresentationGroup(
				getValue(), "");
		// A null value stops here, before any principal is read from it.
		if (getValue() == null) {
			return group;
		}
		// An object that is both kinds of certificate is shown with the public-key summary.
		if (getValue() instanceof IX509AttributeCertificate
				&& !(getValue() instanceof IX509PublicKeyCertificate)) {
			return createProperties((IX509AttributeCertificate) getValue());
		}

		// Example of the name fallback: a subject with no CN attribute gives a null or empty
		// common name, so the Inhaber row shows the full principal name instead.
		X500PrincipalInfo subjectInfo = new X500PrincipalInfo(
				((IX509Certificate) getValue()).getSubjectX500Principal());
		String subject = subjectInfo.getCommonName();
		if (subject == null || subject.length() == 0) {
			subject = subjectInfo.getName();
		}

		X500PrincipalInfo issuerInfo = new X500PrincipalInfo(
				((IX509Certificate) getValue()).getIssuerX500Principal());
		String issuer = issuerInfo.getCommonName();
		if (issuer == null || issuer.length() == 0) {
			issuer = issuerInfo.getName();
		}
		group.addProperty("Typ", "Schlüsselzertifikat");
		group.addProperty("Inhaber", subject);
		// All subject fields come from the same parsed principal, so the rows stay in step with
		// the chosen subject name.
		group.addProperty("Email", subjectInfo.getEMail());
		group.addProperty("Land", subjectInfo.getCountry());
		group.addProperty("Bundesland", subjectInfo.getState());
		group.addProperty("Ort", subjectInfo.getLocality());
		group.addProperty("Organisation", subjectInfo.getOrganization());
		group.addProperty("Abteilung",
				subjectInfo.getOrganizationalUnit());
		group.addProperty("Gültig Ab", ((IX509Certificate) getValue())
				.getNotBefore(), DATE_FORMAT);
		group.addProperty("Gültig Bis", ((IX509Certificate) getValue())
				.getNotAfter(), DATE_FORMAT);
		group.addProperty("Herausgeber", issuer);
		return group;
	}

	protected PropertyPresentationGroup createProperties(
			IX509AttributeCertificate certificate) {
		PropertyPresentationGroup group = new PropertyPresentationGroup(
				getValue(), "");

		// The issuer name uses the same fallback as above: common name if present and non-empty,
		// otherwise the full name.
		X500PrincipalInfo issuerInfo = new X500PrincipalInfo(certificate
				.getIssuerX500Principal());
		String value = issuerInfo.getCommonName();
		if (value == null || value.length() == 0) {
			value = issuerInfo.getName();
		}

		group.addProperty("Typ", "Attributzertifikat");
		group.addProperty("Gültig ab", certificate.getNotBefore(), DATE_FORMAT);
		group.addProperty("Gültig bis", certificate.getNotAfter(), DATE_FORMAT);
		group.addProperty("Herausgeber", value);
		return group;
	}

	/**
	 * Describes the holder of an attribute certificate: if the holder is a reference to another
	 * certificate without its own principal, that certificate's issuer name and serial number are
	 * shown; otherwise the holder's full name is shown.
	 */
	protected PropertyPresentationGroup createPropertiesSubject(
			IX509AttributeCertificate certificate) {
		PropertyPresentationGroup group = new PropertyPresentationGroup(
				getValue(), "");
		IX509CertificateReference subject = certificate.getSubject();
		if (subject.getSubjectX500Principal() == null) {
			group.addProperty("Herausgeber",
					new X500PrincipalInfo(subject.getIssuerX500Principal())
							.getName());
			group.addProperty("Seriennummer", subject.getSerialNumber()
					.toString());
		} else {
			group.addProperty("Inhaber",
					new X500PrincipalInfo(subject.getSubjectX500Principal())
							.getName());
		}
		return group;
	}

}
