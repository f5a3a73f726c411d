/*
 * Reads the qualified-certificate statements extension, found under the OID from getOID, and
 * renders it in one of three forms: an array of parsed statements, a multi-line summary, or the
 * short value of a single statement. Each method fetches and re-parses the extension through
 * CertificateTools.getExtensionValue on every call, so nothing is cached between calls.
 * getMonetaryLimit is a thin entry point to the two-argument getStringValue. The extension value
 * must decode to an ASN1Sequence, since each method casts it without a type check.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.security.extension.IQCStatementsHandler;
import de.obvara.tools.currency.Iso4217;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.qualified.Iso4217CurrencyCode;
import org.bouncycastle.asn1.x509.qualified.MonetaryValue;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

public class QCStatementsHandler extends CommonX509ExtensionHandler implements
		IQCStatementsHandler {

	/**
	 * Shared bundle used only to look up the display label.
	 */
	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("QCStatementsHandler.Label");
	}

	@Override
	public String getMonetaryLimit(X509Extension value) throws IOException {
		// Returns null when the extension or a limit statement is absent, otherwise text such as
		// "EUR 250000.0".
		return getStringValue(value, QCStatement.id_etsi_qcs_LimiteValue);
	}

	@Override
	public String getOID() {
		return "1.3.6.1.5.5.7.1.3";
	}

	/**
	 * Returns an empty array, never null, when the extension is absent; statements keep the order
	 * they have in the sequence.
	 */
	public QCStatement[] getStatements(X509Extension value) throws IOException {
		ASN1Sequence seq = (ASN1Sequence) CertificateTools.getExtensionValue(
				value, getOID());
		if (seq == null) {
			return new QCStatement[0];
		}
		List<QCStatement> result = new ArrayList<QCStatement>();
		Enumeration<?> en = seq.getObjects();
		while (en.hasMoreElements()) {
			QCStatement s = QCStatement.getInstance((ASN1Primitive) en
					.nextElement());
			result.add(s);
		}
		return result.toArray(new QCStatement[result.size()]);
	}

	@Override
	public String getStringValue(X509Extension value) throws IOException {
		// Null means the extension is missing, while an empty string means it is present but holds
		// no statement id handled below.
		ASN1Sequence seq = (ASN1Sequence) CertificateTools.getExtensionValue(
				value, getOID());
		if (seq == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		Enumeration<?> en = seq.getObjects();
		// Each handled statement adds one line ending in the platform line separator; statements
		// with any other id are skipped without output.
		while (en.hasMoreElements()) {
			QCStatement s = QCStatement.getInstance((ASN1Primitive) en
					.nextElement());
			if (QCStatement.id_etsi_qcs_QcCompliance.equals(s.getStatementId())) {
				result.append("QC compliant").append(
						System.getProperty("line.separator"));
			} else if (QCStatement.id_qcs_pkixQCSyntax_v1.equals(s
					.getStatementId())) {
				result.append("PKIX QC Syntax: v1").append(
						System.getProperty("line.separator"));
			} else if (QCStatement.id_qcs_pkixQCSyntax_v2.equals(s
					.getStatementId())) {
				result.append("PKIX QC Syntax: v2").append(
						System.getProperty("line.separator"));
			} else if (QCStatement.id_etsi_qcs_QcSSCD.equals(s.getStatementId())) {
				result.append("Stored on SSCD").append(
						System.getProperty("line.separator"));
			} else if (QCStatement.id_etsi_qcs_RetentionPeriod.equals(s
					.getStatementId())) {
				// The statement info is cast to ASN1Integer, and intValue keeps only the low 32
				// bits of a larger value.
				ASN1Integer data = (ASN1Integer) s.getStatementInfo();
				result.append("Retention period: ").append(
						data.getPositiveValue().intValue()).append(
						System.getProperty("line.separator"));
			} else if (QCStatement.id_etsi_qcs_LimiteValue.equals(s
					.getStatementId())) {
				MonetaryValue data = MonetaryValue
						.getInstance(s.getStatementInfo());
				Iso4217CurrencyCode c = data.getCurrency();
				// The limit is amount times ten to the exponent, as a double: amount 25 with
				// exponent 4 gives 250000.0, which is appended as "250000.0".
				double limit = data.getAmount().doubleValue()
						* Math.pow(10, data.getExponent().doubleValue());
				result.append("Monetary limit: ");
				String ISO4217alpha = null;
				// A currency given as a numeric code is mapped to its alphabetic form through
				// Iso4217.Numeric2Alphabetic, so both encodings print alike.
				if (c.isAlphabetic()) {
					ISO4217alpha = c.getAlphabetic();
				} else {
					ISO4217alpha = Iso4217.Numeric2Alphabetic(c.getNumeric());
				}
				result.append(ISO4217alpha).append(" ").append(limit).append(
						System.getProperty("line.separator"));
			}
		}
		return result.toString();
	}

	/**
	 * Returns the short value of the first statement whose id equals oid, or null when the
	 * extension is absent, no statement matches, or the matching id is not one handled below.
	 */
	public String getStringValue(X509Extension value, ASN1ObjectIdentifier oid)
			throws IOException {
		ASN1Sequence seq = (ASN1Sequence) CertificateTools.getExtensionValue(
				value, getOID());
		if (seq == null) {
			return null;
		}
		Enumeration<?> en = seq.getObjects();
		while (en.hasMoreElements()) {
			QCStatement s = QCStatement.getInstance((ASN1Primitive) en
					.nextElement());
			// Only the first matching statement is used, because every handled branch returns at
			// once.
			if (!oid.equals(s.getStatementId())) {
				continue;
			}
			if (QCStatement.id_etsi_qcs_QcCompliance.equals(s.getStatementId())) {
				// Statements that carry no data report just their presence as "Ja", while the SSCD
				// statement reports "SSCD".
				return "Ja";
			} else if (QCStatement.id_qcs_pkixQCSyntax_v1.equals(s
					.getStatementId())) {
				return "Ja";
			} else if (QCStatement.id_qcs_pkixQCSyntax_v2.equals(s
					.getStatementId())) {
				return "Ja";
			} else if (QCStatement.id_etsi_qcs_QcSSCD.equals(s.getStatementId())) {
				return "SSCD";
			} else if (QCStatement.id_etsi_qcs_RetentionPeriod.equals(s
					.getStatementId())) {
				ASN1Integer data = (ASN1Integer) s.getStatementInfo();
				// The retention period comes back as a plain decimal string, for example "10".
				return "" + data.getPositiveValue().intValue();
			} else if (QCStatement.id_etsi_qcs_LimiteValue.equals(s
					.getStatementId())) {
				MonetaryValue data = MonetaryValue
						.getInstance(s.getStatementInfo());
				Iso4217CurrencyCode c = data.getCurrency();
				double limit = data.getAmount().doubleValue()
						* Math.pow(10, data.getExponent().doubleValue());
				String ISO4217alpha = null;
				if (c.isAlphabetic()) {
					ISO4217alpha = c.getAlphabetic();
				} else {
					ISO4217alpha = Iso4217.Numeric2Alphabetic(c.getNumeric());
				}
				// Same format as the summary line without its prefix, for example "EUR 250000.0".
				return ISO4217alpha + " " + limit;
			}
		}
		return null;
	}
}
