package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.security.smartcard.pkcs15.KeyUsageFlags;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;

/**
 * Base class for the "standard" application factories.
 * 
 * @param <A>
 *            The ICardApplication type returned
 */
public abstract class Pkcs15CardApplicationFactory<A extends ICardApplication>
		extends CardApplicationFactoryAdapter<A> {

	/**
	 * True when the private key for the certificate's object id has the decrypt or the
	 * unwrap flag; otherwise false.
	 */
	protected boolean isPrivateKeyAllowedToDecrypt(
			Pkcs15CardInfo pkcs15CardInfo,
			Pkcs15CardHolderCertificateInfo pkcs15CardHolderCertificateInfo) {
		KeyUsageFlags keyUsageFlags = pkcs15CardInfo.getPrivateKeyUsageFlags(
				pkcs15CardHolderCertificateInfo.getCertObjId());
		return keyUsageFlags.isDecrypt()
				|| keyUsageFlags.isUnwrap();
	}
}
