package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.ReasonFlags;

public class CRLDistributionPointsHandler extends CommonX509ExtensionHandler {
	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("CRLDistributionPointsHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.5.29.31";
	}

	/**
	 * Tests each flag bit in a fixed order and collects the matching name, so the list follows the
	 * order of these checks, not bit order. For example, a value of 0x48 sets 0x40 and 8 and gives
	 * keyCompromise, superseded.
	 */
	protected List getReasons(ReasonFlags flags) {
		List reasons = new ArrayList();
		int value = flags.intValue();
		if ((value & 0x8000) != 0)
			reasons.add("aaCompromise");
		if ((value & 0x10) != 0)
			reasons.add("affiliationChanged");
		if ((value & 0x20) != 0)
			reasons.add("caCompromise");
		if ((value & 2) != 0)
			reasons.add("certificateHold");
		if ((value & 4) != 0)
			reasons.add("cessationOfOperation");
		if ((value & 0x40) != 0)
			reasons.add("keyCompromise");
		if ((value & 1) != 0)
			reasons.add("privilegeWithdrawn");
		if ((value & 8) != 0)
			reasons.add("superseded");
		if ((value & 0x80) != 0)
			reasons.add("unused");
		return reasons;
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		CRLDistPoint crlDistPoint = CRLDistPoint.getInstance(CertificateTools.getExtensionValue(extension, getOID()));
		if (crlDistPoint == null)
			return null;
		StringBuilder sb = new StringBuilder();
		DistributionPoint[] points = crlDistPoint.getDistributionPoints();
		for (int i = 0; i < points.length; i++) {
			DistributionPoint point = points[i];
			DistributionPointName dpn = point.getDistributionPoint();
			// distribution point name
			if (dpn != null && dpn.getType() == DistributionPointName.FULL_NAME) {
				GeneralNames generalName = GeneralNames.getInstance(dpn.getName());
				GeneralName[] names = generalName.getNames();
				for (int j = 0; j < names.length; j++) {
					// Only URI-type names are printed; other name types and relative-name
					// distribution points produce no URL line. The cast relies on a URI name being
					// held as an IA5 string.
					if (names[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
						String url = ((DERIA5String) names[j].getName()).getString();
						sb.append("URL: ").append(url).append(System.getProperty("line.separator"));
					}
				}
			}
			// CRL issuer
			if (point.getCRLIssuer() != null) {
				GeneralNames gn = point.getCRLIssuer();
				if (gn != null) {
					// Each issuer name that parsePrincipals returns becomes its own "Issuer: "
					// line; a null result writes no issuer lines.
					X500Principal[] principals = CertificateTools.parsePrincipals(gn);
					if (principals != null) {
						for (int j = 0; j < principals.length; j++) {
							X500Principal principal = principals[j];
							sb.append("Issuer: ").append(principal.toString()).append(System.getProperty("line.separator"));
						}
					}
				}
			}
			// Reasons
			ReasonFlags reasons = point.getReasons();
			if (reasons != null) {
				// Names are joined with ", ", so flags 0x48 print "Reasons: keyCompromise,
				// superseded"; flags with none of the tested bits set leave the line as "Reasons:
				// " with nothing after it.
				sb.append("Reasons: ");
				List list = getReasons(reasons);
				for (Iterator it = list.iterator(); it.hasNext();) {
					String s = (String) it.next();
					sb.append(s);
					if (it.hasNext())
						sb.append(", ");
				}
				sb.append(System.getProperty("line.separator"));
			}
			// A blank line follows every point, including the last one, so blocks stay visually
			// separated in the text area.
			sb.append(System.getProperty("line.separator"));
		}
		return sb.toString();
	}
}
