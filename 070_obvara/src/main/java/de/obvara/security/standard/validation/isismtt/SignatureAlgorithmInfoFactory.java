/*
 * Hands out one shared factory through get() and builds algorithm info for a key or a
 * certificate's key. Keys whose algorithm name contains 'RSA' get RSASignatureAlgorithmInfo; every
 * other key yields null, so callers must check for null.
 */
package de.obvara.security.standard.validation.isismtt;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.security.PublicKey;

public class SignatureAlgorithmInfoFactory {

	private static final SignatureAlgorithmInfoFactory ACTIVE = new SignatureAlgorithmInfoFactory();
	
	
	public static SignatureAlgorithmInfoFactory get(){
		return ACTIVE;
	}
	
	protected SignatureAlgorithmInfoFactory(){
	}
	
	public ISignatureAlgorithmInfo createInfo(IX509PublicKeyCertificate cert){
		return createInfo( cert.getPublicKey());
	}
	
	public ISignatureAlgorithmInfo createInfo(PublicKey key){
		String algorithm = key.getAlgorithm();
		if( algorithm.indexOf("RSA") >= 0){
			return new RSASignatureAlgorithmInfo( key);
		}
		// only RSA is supported
		return null;
	}
}
