/*
 * Signs by raw RSA PKCS#1 encryption with a software private key, using the "BC" provider's
 * Cipher. sign goes through basicSign to basicSignBytes, and a SignerException becomes a
 * CertificateSignerException that keeps its message. The bytes passed in are encrypted as they
 * are; no hashing or DigestInfo wrapping happens here. The signer always uses the SoftwareDevice
 * and reports itself as a basic RSA signer.
 */
package de.obvara.security.certificate.creation;

import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.app.signature.SignerException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.keystore.signing.KeyStoreSignerException;
import de.obvara.security.device.software.device.SoftwareDevice;
import de.obvara.tools.message.MessageBundle;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collection;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DefaultCertificateSigner extends CommonSigner implements ICertificateSigner {

    private static final MessageBundle Msg = PACKAGE.Messages;

    static private final String RSA_PKCS1_ECB = "RSA/ECB/PKCS1PADDING"; //$NON-NLS-1$

    static public final String RSA_PKCS1_NONE = "RSA/NONE/PKCS1PADDING"; //$NON-NLS-1$

    /**
     * A fixed-size list, returned as it is by getSupportedHashAlgorithmNames.
     */
    static public final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
            .asList(new String[] { "MD5", "SHA1", "SHA256", "SHA512", "RIPEMD160" }); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Tries the NONE mode name first, then ECB; both ask for PKCS#1 padding. An unknown provider
     * becomes IllegalStateException, and missing padding becomes NoSuchAlgorithmException.
     */
    static public Cipher lookupRSACipher(String provider)
            throws NoSuchAlgorithmException {
        try {
            try {
                return Cipher.getInstance(RSA_PKCS1_NONE, provider);
            } catch (NoSuchAlgorithmException e) {
                return Cipher.getInstance(RSA_PKCS1_ECB, provider);
            }
        } catch (NoSuchProviderException e) {
            throw new IllegalStateException(e);
        } catch (NoSuchPaddingException e) {
            throw new NoSuchAlgorithmException(e);
        }
    }

    private PrivateKey privateKey;

    public DefaultCertificateSigner(PrivateKey privateKey) {
        super(SoftwareDevice.get());
        this.privateKey = privateKey;
    }

    /**
     * @param certificatePath
     *            the issuer's path, the issuer first; null when the key signs its own certificate
     */
    public DefaultCertificateSigner(IX509PublicKeyCertificate[] certificatePath, PrivateKey privateKey) {
        this(privateKey);
        // Stores the issuer path through the inherited setCertificatePath once the key is set.
        setCertificatePath(certificatePath);
    }

    protected byte[] basicSign(byte[] value) throws SignerException {
        return basicSignBytes(value);
    }

    @Override
    public byte[] sign(byte[] data) throws CertificateSignerException {
        try {
            return basicSign(data);
        } catch (SignerException e) {
            throw new CertificateSignerException(e.getMessage(), e);
        }
    }

    protected byte[] basicSignBytes(byte[] value) throws SignerException {
        try {
            // A new Cipher is looked up on every call. Encrypting with the private key produces
            // the raw RSA signature block.
            Cipher cipher = lookupRSACipher("BC"); //$NON-NLS-1$
            cipher.init(Cipher.ENCRYPT_MODE, getPrivateKey());
            return cipher.doFinal(value);
        } catch (InvalidKeyException e) {
            throw new KeyStoreSignerException(Msg
                    .getString("KeyStoreDigestSigner.ErrorWrongAlgorithm")); //$NON-NLS-1$
        } catch (NoSuchAlgorithmException e) {
            throw new KeyStoreSignerException(Msg
                    .getString("KeyStoreDigestSigner.ErrorWrongAlgorithm")); //$NON-NLS-1$
        } catch (IllegalBlockSizeException e) {
            throw new SignerException(Msg
                    .getString("KeyStoreDigestSigner.ExUnexpected"), e); //$NON-NLS-1$
        } catch (BadPaddingException e) {
            throw new SignerException(Msg
                    .getString("KeyStoreDigestSigner.ExUnexpected"), e); //$NON-NLS-1$
        }
    }

    /**
     * A fixed size estimate, whatever the key or the data.
     */
    public int getApproximatedContainerSize() {
        return 16384;
    }

    /**
     * PKCS#1 v1.5 takes no parameters.
     */
    @Override
    public AlgorithmParameterSpec getAlgorithmParameterSpec() {
        return null;
    }

    @Override
    public String getEncryptionAlgorithmName() {
        return "RSA"; //$NON-NLS-1$
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    @Override
    public Collection<String> getSupportedHashAlgorithmNames() {
        return SUPPORTED_DIGEST_ALGORITHMS;
    }

    @Override
    public boolean isBasic() {
        return true;
    }
}
