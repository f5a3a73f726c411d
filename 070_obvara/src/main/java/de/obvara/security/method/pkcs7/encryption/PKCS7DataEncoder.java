/*
 * Wraps all bytes read from the source locator in a CMS Data element of version 0, so the whole
 * content is held in memory. A read failure becomes an EncryptorException.
 */
package de.obvara.security.method.pkcs7.encryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.Data;
import de.obvara.asn1.common.Version;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;

/**
 * Handle a "Data" encoding object tree.
 * 
 */
public class PKCS7DataEncoder extends CommonPKCS7Encoder {

	@Override
	public CMS process(ILocator source) throws EncryptorException {
		CMS cms = new CMS();
		Data data = new Data();
		byte[] content = null;
		try {
			content = StreamTools.toByteArray(source.getInputStream());
		} catch (IOException e) {
			throw new EncryptorException(e);
		}
		data.setContent(content);
		data.setVersion(new Version(0));
		cms.setData(data);
		return cms;
	}
}
