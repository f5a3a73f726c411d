package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Reads the signature container embedded in a PDF signature dictionary of one encoding
 * (/SubFilter).
 */
public interface ISignatureContainerFactory {

	/**
	 * The container of pdSignature, or <code>null</code> if it holds none.
	 */
	public ISignatureContainer createSignatureContainer(PDSignature pdSignature)
			throws IOException, GeneralSecurityException;

	/**
	 * The /SubFilter read.
	 */
	public COSName getEncoding();

	/**
	 * The /Filter the factory is restricted to, <code>null</code> for any.
	 */
	public COSName getName();
}
