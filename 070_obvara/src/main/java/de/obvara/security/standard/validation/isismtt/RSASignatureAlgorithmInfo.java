/*
 * Wraps a public key reported as RSA and derives its modulus size. getKeySize parses the key's
 * encoded form once through getRSAKey and caches the parsed structure, so later calls reuse it;
 * parse errors surface as IOException.
 */
package de.obvara.security.standard.validation.isismtt;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class RSASignatureAlgorithmInfo implements ISignatureAlgorithmInfo {

	private PublicKey publicKey;

	private RSAPublicKeyStructure rsaKey;
	
	public RSASignatureAlgorithmInfo( PublicKey key){
		this.publicKey = key;
	}
	
	@Override
	public String getAlgorithmName() {
		return "RSA";
	}

	public int getKeySize() throws IOException {
		// bitLength counts the modulus bits, so a 2048-bit modulus gives 2048.
		return getRSAKey().getModulus().bitLength();
	}
	
	public PublicKey getPublicKey() {
		return publicKey;
	}
	
	protected RSAPublicKeyStructure getRSAKey() throws IOException{
		if( rsaKey == null){
			// The encoded key is a SubjectPublicKeyInfo whose key bit string holds a second DER
			// structure with modulus and exponent, hence two ASN1InputStream reads.
			ASN1InputStream inputStream = new ASN1InputStream(new ByteArrayInputStream(getPublicKey().getEncoded()));
			SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(inputStream.readObject());
		    ASN1InputStream valueInputStream = new ASN1InputStream(new ByteArrayInputStream(subjectPublicKeyInfo.getPublicKey().getEncoded()));
		    rsaKey = RSAPublicKeyStructure.getInstance( valueInputStream.readObject());
		}
		return rsaKey;
	}
}
