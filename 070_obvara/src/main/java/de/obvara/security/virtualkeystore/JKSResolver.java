/*
 * Reads the certificate and private key stored under one alias in a JKS key store file. The key
 * store comes from KeyStoreOutlet when one is registered; otherwise it is built from the resolved
 * file. The certificate is cached after the first load that succeeds, while the private key is
 * fetched again on each call.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.keystore.IKeyStoreOutlet;
import de.obvara.security.keystore.KeyStoreOutlet;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class JKSResolver extends CommonResolver implements ICertificateResolver,
    IPrivateKeyResolver {

  @XmlTransient
  private IX509Certificate certificate;

  /**
   * Written to XML as the alias element. It names the entry that both the certificate and the key
   * are read from.
   */
  @XmlElement(name = "alias")
  private String alias;

  public JKSResolver() {
    super();
  }

  public JKSResolver(String path, String alias) {
    super(path);
    this.alias = alias;
  }

  public String getAlias() {
    return alias;
  }

  /**
   * Synchronized lazy load. A null result, as when no key store is obtained, is not cached, so the
   * next call tries again.
   */
  public synchronized IX509Certificate getCertificate() throws IOException,
      GeneralSecurityException {
    if (certificate == null) {
      certificate = loadCertificate();
    }
    return certificate;
  }

  public PrivateKey getPrivateKey(String password) throws IOException,
      GeneralSecurityException {
    KeyStore keyStore = getKeyStore(getResolvedFile());
    if (keyStore == null) {
      return null;
    }
    // A null password is passed as an empty char array.
    return (PrivateKey) keyStore.getKey(getAlias(), password == null ? new char[0]
        : password.toCharArray());
  }

  protected IX509Certificate loadCertificate() throws GeneralSecurityException,
      IOException {
    KeyStore keyStore = getKeyStore(getResolvedFile());
    if (keyStore == null) {
      return null;
    }
    // Wraps the JDK certificate stored under the alias as an IX509Certificate.
    return CertificateTools.wrapJDKCert((X509Certificate) keyStore
        .getCertificate(getAlias()));
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  protected KeyStore getKeyStore(File file) throws GeneralSecurityException,
      IOException {
    KeyStore keyStore = null;
    IKeyStoreOutlet outlet = KeyStoreOutlet.get();
    // Without a registered outlet the key store is read from the resolved file as type JKS;
    // otherwise the outlet looks it up by that file and type.
    if (outlet == null) {
      keyStore = VirtualKeyStoreTools.generateKeyStoreFromFile(new FileLocator(
          getResolvedFile()), "JKS", null);
    } else {
      keyStore = outlet.lookupKeyStore(getResolvedFile(), "JKS");
    }
    return keyStore;
  }

}
