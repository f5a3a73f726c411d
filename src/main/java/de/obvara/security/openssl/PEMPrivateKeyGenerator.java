package de.obvara.security.openssl;

import java.security.PrivateKey;
import java.security.SecureRandom;

import org.bouncycastle.openssl.jcajce.JcaMiscPEMGenerator;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.util.io.pem.PemGenerationException;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemObjectGenerator;

/**
 * Writes a private key as OpenSSL PEM object ("RSA PRIVATE KEY", ...), encrypted with the given
 * OpenSSL cipher (for example "DES-EDE3-CBC") under the password; without a password the key is
 * written in the clear.
 */
public class PEMPrivateKeyGenerator implements PemObjectGenerator {

	private final String algorithm;

	private final char[] password;

	private final PrivateKey privateKey;

	private final SecureRandom random;

	public PEMPrivateKeyGenerator(PrivateKey privateKey, String algorithm, char[] password,
			SecureRandom random) {
		this.privateKey = privateKey;
		this.algorithm = algorithm;
		this.password = password;
		this.random = random;
	}

	@Override
	public PemObject generate() throws PemGenerationException {
		try {
			if (password == null || password.length == 0 || algorithm == null) {
				return new JcaMiscPEMGenerator(privateKey).generate();
			}
			JcePEMEncryptorBuilder builder = new JcePEMEncryptorBuilder(algorithm);
			if (random != null) {
				builder.setSecureRandom(random);
			}
			return new JcaMiscPEMGenerator(privateKey, builder.build(password)).generate();
		} catch (java.io.IOException e) {
			throw new PemGenerationException("can't encode private key: " + e.getMessage(), e);
		}
	}
}
