/*
 * Represents the CRL distribution points extension as a plain list of URLs. create walks the
 * parsed distribution points and keeps only URI names from full-name entries. getValue rebuilds
 * one distribution point per URL, so other name forms, reasons and CRL issuers do not survive a
 * parse and re-encode. The extension is marked non-critical on construction.
 */
package de.obvara.security.extension.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

public class X509ExtensionCRLDistributionPoints extends CommonX509Extension {

	public static final String OID = "2.5.29.31";

	public static X509ExtensionCRLDistributionPoints create(byte[] encoded)
			throws IOException {
		X509ExtensionCRLDistributionPoints result = new X509ExtensionCRLDistributionPoints();
		CRLDistPoint crlDistPoints = CRLDistPoint
				.getInstance(new ASN1InputStream(encoded).readObject());
		DistributionPoint[] distPoints = crlDistPoints.getDistributionPoints();
		for (int i = 0; i < distPoints.length; i++) {
			DistributionPoint crlDistPoint = distPoints[i];
			// Points without a name, or whose name is a relative name, are skipped.
			DistributionPointName dp_name = crlDistPoint.getDistributionPoint();
			// Look for URIs in fullName
			if (dp_name != null
					&& dp_name.getType() == DistributionPointName.FULL_NAME) {
				GeneralName[] generalNames = GeneralNames.getInstance(
						dp_name.getName()).getNames();
				// Look for an URI
				for (int j = 0; j < generalNames.length; j++) {
					if (generalNames[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
						// The cast relies on URI general names carrying an IA5 string.
						String url = ((DERIA5String) generalNames[j].getName())
								.getString();
						result.addUrl(url);
					}
				}
			}
		}
		return result;
	}

	private List<String> urls = new ArrayList<String>();

	public X509ExtensionCRLDistributionPoints() {
		super();
		setCritical(false);
	}

	public void addUrl(String url) {
		urls.add(url);
	}

	// create a crl distribution point with an URI
	protected DistributionPoint createDistributionPoint(String url) {
		// create gerneral name as uri for distribution point name
		GeneralName name = new GeneralName(GeneralName.uniformResourceIdentifier, url);
		GeneralNames names = new GeneralNames(name);
		DistributionPointName distributionPoint = new DistributionPointName(names);
		// Reasons and CRL issuer are left null, so the point carries only the name.
		DistributionPoint point = new DistributionPoint(distributionPoint, null, null);
		return point;
	}

	@Override
	public String getOid() {
		return OID;
	}

	/**
	 * Returns the live list, so changes made through it show up in the next getValue.
	 */
	public List<String> getUrls() {
		return urls;
	}

	@Override
	public byte[] getValue() throws IOException {
		// Each URL becomes its own point. A parsed point that held two URIs comes back as two
		// points with one URI each, and an empty list encodes an empty sequence.
		List<DistributionPoint> distributionPoints = new ArrayList<DistributionPoint>();
		for (String url : getUrls()) {
			distributionPoints.add(createDistributionPoint(url));
		}
		CRLDistPoint crlDistPoint = new CRLDistPoint(
				distributionPoints.toArray(new DistributionPoint[distributionPoints
						.size()]));
		return crlDistPoint.getEncoded("DER");
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

}
