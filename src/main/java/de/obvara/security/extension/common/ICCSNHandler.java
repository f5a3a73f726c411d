package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.tools.hex.HexTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;

/**
 * Reads the ISIS-MTT ICCSN extension, the serial number of the smart card that holds the key.
 */
public class ICCSNHandler {

	/**
	 * The card serial number in hex, null if the certificate has no ICCSN extension.
	 */
	public static String getICCSN(X509Extension certificate) throws IOException {
		ASN1OctetString iccsn = ASN1OctetString.getInstance(CertificateTools.getExtensionValue(
				certificate, ISISMTTObjectIdentifiers.id_isismtt_at_iCCSN.getId()));
		return iccsn == null ? null : HexTools.bytesToHexString(iccsn.getOctets());
	}
}
