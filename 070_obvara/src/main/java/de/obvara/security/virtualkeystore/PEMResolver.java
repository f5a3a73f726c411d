/*
 * Reads the certificate and private key from a file opened as a key store of type PEM. There is no
 * alias setting: both the certificate and the key come from the first alias the key store lists.
 * The key store comes from KeyStoreOutlet when one is registered; otherwise it is built from the
 * resolved file. The certificate is cached, but the key is read again on each call.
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
import java.util.Enumeration;

import javax.xml.bind.annotation.XmlTransient;

public class PEMResolver extends CommonResolver implements ICertificateResolver,
    IPrivateKeyResolver {

  @XmlTransient
  private IX509Certificate certificate;

  public PEMResolver() {
    super();
  }

  public PEMResolver(String path) {
    super(path);
  }

  /**
   * Synchronized lazy load. A null result is not cached, so the next call reads the key store
   * again.
   */
  public synchronized IX509Certificate getCertificate() throws IOException,
      GeneralSecurityException {
    if (certificate == null) {
      certificate = loadCertificate();
    }
    return certificate;
  }

  protected KeyStore getKeyStore(File file) throws GeneralSecurityException,
      IOException {
    KeyStore keyStore = null;
    IKeyStoreOutlet outlet = KeyStoreOutlet.get();
    // Without a registered outlet the key store is read from the resolved file as type PEM;
    // otherwise the outlet looks it up by that file and type.
    if (outlet == null) {
      keyStore = VirtualKeyStoreTools.generateKeyStoreFromFile(new FileLocator(
          getResolvedFile()), "PEM", null);
    } else {
      keyStore = outlet.lookupKeyStore(getResolvedFile(), "PEM");
    }
    return keyStore;
  }

  public PrivateKey getPrivateKey(String password) throws IOException,
      GeneralSecurityException {
    KeyStore keyStore = getKeyStore(getResolvedFile());
    if (keyStore == null) {
      return null;
    }
    // Only the first alias is used, and a key store with no aliases gives null. A null password
    // becomes an empty char array.
    Enumeration aliases = keyStore.aliases();
    if (aliases.hasMoreElements()) {
      return (PrivateKey) keyStore.getKey((String) aliases.nextElement(),
          password == null ? new char[0] : password.toCharArray());
    }
    return null;
  }

  protected IX509Certificate loadCertificate() throws GeneralSecurityException,
      IOException {
    KeyStore keyStore = getKeyStore(getResolvedFile());
    if (keyStore == null) {
      return null;
    }
    // only the certificate of the first alias is used
    Enumeration aliases = keyStore.aliases();
    if (aliases.hasMoreElements()) {
      return CertificateTools.wrapJDKCert((X509Certificate) keyStore.getCertificate(
          (String) aliases.nextElement()));
    }
    return null;
  }

}
