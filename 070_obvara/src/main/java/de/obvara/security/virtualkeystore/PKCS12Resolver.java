/*
 * Reads a certificate and private key from a PKCS#12 file through KeyStoreFacade. If an alias is
 * set, it picks the entry; if not, the first certificate or key entity is taken. The certificate
 * is loaded with the stored password and cached after its first load. The private key is looked up
 * on each call, and a password passed by the caller is used before the stored one.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.locator.FileLocator;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class PKCS12Resolver extends CommonResolver implements ICertificateResolver,
    IPrivateKeyResolver {

  @XmlTransient
  private IX509Certificate certificate;

  /**
   * Not written to XML. Opens the file when the certificate is loaded, and serves as the fallback
   * when getPrivateKey gets no password.
   */
  @XmlTransient
  private char[] password;

  @XmlElement(name = "alias")
  private String alias;

  public PKCS12Resolver() {
    super();
  }

  public PKCS12Resolver(String path) {
    super(path);
  }

  public String getAlias() {
    return alias;
  }

  public synchronized IX509Certificate getCertificate() throws IOException,
      GeneralSecurityException {
    if (certificate == null) {
      certificate = loadCertificate();
    }
    return certificate;
  }

  public char[] getPassword() {
    return password;
  }

  public PrivateKey getPrivateKey(String password) throws IOException,
      GeneralSecurityException {
    // The password, which may be null, opens the file in loadKeyEntity and also unlocks the key
    // through a constant password provider. For example, getPrivateKey(null) opens the file with
    // the stored password but passes null to the provider.
    char[] pwd = password == null ? null : password.toCharArray();
    IX509PublicKeyCertificate keyEntity = (IX509PublicKeyCertificate) loadKeyEntity(pwd);
    return PrivateKeyTools.getPrivateKey(keyEntity, new ConstantPasswordProvider(
        pwd));
  }

  protected IX509Certificate loadCertificate() throws GeneralSecurityException,
      IOException {
    KeyStoreFacade keyStoreFacade = KeyStoreFacade.createPKCS12(new FileLocator(
        getResolvedFile()));
    keyStoreFacade.load(getPassword());
    IX509Certificate cert = null;
    // Without an alias the first certificate entity is taken, or null if there is none.
    if (getAlias() == null) {
      Iterator certs = keyStoreFacade.getCertificateEntities();
      if (certs.hasNext()) {
        cert = (IX509Certificate) certs.next();
      }
    } else {
      cert = keyStoreFacade.getCertificate(getAlias());
    }
    return cert;
  }

  protected IX509Certificate loadKeyEntity(char[] password)
      throws IOException, GeneralSecurityException {
    KeyStoreFacade keyStoreFacade = KeyStoreFacade.createPKCS12(new FileLocator(
        getResolvedFile()));
    // A null argument falls back to the stored password.
    char[] pwd = password == null ? getPassword() : password;
    try {
      // An IOException from loading, which a wrong password can cause for PKCS#12 files, is
      // rethrown as UnrecoverableKeyException.
      keyStoreFacade.load(pwd);
    } catch (IOException e) {
      throw new UnrecoverableKeyException();
    }
    IX509Certificate cert = null;
    // With no alias the first key entity is taken; with an alias, the certificate stored under it.
    if (getAlias() == null) {
      Iterator keys = keyStoreFacade.getKeyEntities();
      if (keys.hasNext()) {
        cert = (IX509Certificate) keys.next();
      }
    } else {
      cert = keyStoreFacade.getCertificate(getAlias());
    }
    return cert;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public void setPassword(char[] password) {
    this.password = password;
  }

}
