/*
 * Turns the date-of-certificate-generation extension (OID 1.3.36.8.3.1) into a date and time in
 * the default locale's format. When the generalized time cannot be turned into a date, it falls
 * back to the inherited '#' plus hex form.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.ASN1GeneralizedTime;

public class DateOfCertGenHandler extends CommonX509ExtensionHandler {
	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * The default locale's default date-time style, created once for the class.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance();

	@Override
	public String getLabel() {
		return Msg.getString("DateOfCertGenHandler.Label");
	}

	@Override
	public String getOID() {
		return "1.3.36.8.3.1";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		ASN1GeneralizedTime time = ASN1GeneralizedTime.getInstance(CertificateTools.getExtensionValue(extension, getOID()));
		// A null parse result is returned as null, which the viewer shows as an empty cell.
		if (time == null)
			return null;
		Date date;
		try {
			date = time.getDate();
		} catch (ParseException e) {
			// A time that fails to parse, or gives no date, is still shown, as the raw hex value
			// from the superclass.
			return super.getStringValue(extension);
		}
		if (date == null) {
			return super.getStringValue(extension);
		}
		return DATE_FORMAT.format(date);
	}
}
