/*
 * Returns a new CMS holding a signed-and-enveloped element that carries only version 0. The source
 * locator is not read, so its content does not appear in the result.
 */
package de.obvara.security.method.pkcs7.encryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignedAndEnvelopedData;
import de.obvara.asn1.common.Version;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.tools.locator.ILocator;

public class PKCS7SignedAndEnvelopedDataEncoder extends CommonPKCS7Encoder {

	@Override
	public CMS process(ILocator source) throws EncryptorException {
		CMS cms = new CMS();
		SignedAndEnvelopedData sd = new SignedAndEnvelopedData();
		sd.setVersion(new Version(0));
		cms.setSignedAndEnvelopedData(sd);
		return cms;
	}

}
