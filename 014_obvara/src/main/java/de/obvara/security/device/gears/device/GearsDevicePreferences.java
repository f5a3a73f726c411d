package de.obvara.security.device.gears.device;

import de.obvara.cloudsuite.gears.core.client.HttpConfiguration;
import de.obvara.cloudsuite.gears.core.client.IRequestProcessor;
import de.obvara.cloudsuite.gears.core.client.auth.UserPasswordAuthenticator;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.ssl.CertificateBasedKeyManagerProvider;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.crypto.SecretStore;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.ssl.SslContextProvider;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * The global Preferences limited to the {@link GearsDeviceInstaller} configuration.
 * <p>
 * Users to need to access the configuration use {@link #get()} to access the
 * {@link GearsDevicePreferences} singleton.
 * <p>
 * Subclasses may override {@link #createPreferences()} to change the way the global singleton is
 * biuilt.
 *
 */
public class GearsDevicePreferences implements IPreferencesSupport {

  public static final String PREF_BASICAUTH_PASSWORD = "basicAuthPassword";

  public static final String PREF_BASICAUTH_QUALIFIEDUSERNAME = "basicAuthQualifiedUserName";

  public static final String PREF_CLIENTCERT_PASSWORD = "clientCertPassword";

  public static final String PREF_CLIENTCERT = "clientCert";

  public static final String PREF_URL = "url";

  public static final String PREF_USEBASICAUTH = "useBasicAuth";

  public static final String PREF_USECLIENTCERT = "useClientCert";

  /**
   * The singleton is created eagerly, but its preferences node is loaded lazily by
   * getPreferences().
   */
  private final static GearsDevicePreferences ACTIVE = new GearsDevicePreferences();

  /**
   * Return the currently active {@link GearsDevicePreferences}.
   *
   * @return The currently active {@link GearsDevicePreferences}.
   */
  public static GearsDevicePreferences get() {
    return ACTIVE;
  }

  private IPreferences preferences;

  /**
   * Create the global Preferences object. This should be used carefully.
   *
   * @return The global Preferences object.
   */
  protected IPreferences createPreferences() {
    var rootPrefs = PreferencesFactory.get().getRoot();
    var tmpPrefs = rootPrefs.node(getPreferencesName());
    // preferencesInit receives the node restricted to "DEFAULT". The unrestricted node is what
    // gets returned and cached.
    preferencesInit(tmpPrefs.restrict("DEFAULT"));
    return tmpPrefs;
  }

  /**
   * Get the restricted Preferences wrapper limited to preferences of this plugin. This should be
   * used carefully.
   * <p>
   * If necessary the global some Preferences are constructed
   * ({@link #createPreferences()}).
   *
   * @return The global restricted Preferences wrapper.
   */
  public final IPreferences getPreferences() {
    // createPreferences runs only on the first access. Later calls return the cached node, so an
    // override affects only that first build.
    if (preferences == null) {
      preferences = createPreferences();
    }
    return preferences;
  }

  /**
   * @return The name of the preferences used to managed these globals.
   */
  protected String getPreferencesName() {
    return "de.obvara.prefs.security.gears";
  }

  protected IRequestProcessor getPrefsAuthenticator() {
    // Returns null when basic auth is off, and that null is passed as the authenticator argument.
    if (!getPrefsUseBasicAuth()) {
      return null;
    }
    return new UserPasswordAuthenticator(getPrefsBasicAuthUser(), getPrefsBasicAuthPassword());
  }

  protected URL getPrefsBaseUrl() {
    var base = getPreferences().get(PREF_URL);
    // The null default means createArgs treats the device as undefined when no URL results from
    // the preference.
    return ArgTools.toUrl(PREF_URL, base, null);
  }

  protected Secret getPrefsBasicAuthPassword() {
    // Falls back to Secret.EMPTY rather than null when no password is stored.
    return PreferencesTools.getSecret(getPreferences(), GearsDevicePreferences.PREF_BASICAUTH_PASSWORD, Secret.EMPTY);
  }

  protected String getPrefsBasicAuthUser() {
    return getPreferences().get(GearsDevicePreferences.PREF_BASICAUTH_QUALIFIEDUSERNAME);
  }

  protected Object getPrefsHttpConfiguration() throws Exception {
    return HttpConfiguration.builder()
        .sslContext(getPrefsSslContext())
        .build();
  }

  protected SSLContext getPrefsSslContext() throws GeneralSecurityException, IOException {
    // A client certificate is used only when enabled. Otherwise the default SSL context from
    // SslContextProvider is returned.
    if (getPrefsUseClientCert()) {
      var provider = IdCertificateProvider.get();
      var selector = getPreferences()
          .get(GearsDevicePreferences.PREF_CLIENTCERT);
      // If client certificates are enabled but no selector is set, this returns a null SSL
      // context, which is then passed into the HTTP configuration builder.
      if (selector == null) {
        return null;
      }
      var keyManagerProvider = new CertificateBasedKeyManagerProvider();
      keyManagerProvider.setCertificateProvider(provider);
      // The key password is looked up for each certificate at the moment the key manager needs it.
      keyManagerProvider.setKeyPasswordProvider(cert -> getPrefsSslPassword(cert));
      keyManagerProvider.setSelector(selector);
      var sslContextProvider = SslContextProvider.get().createProvider();
      sslContextProvider.setKeyManagerProvider(keyManagerProvider);
      return sslContextProvider.createSslContext();
    }
    return SslContextProvider.get().createSslContext();

  }

  /**
   * Lookup order is the stored preference first, then the secret store keyed by the certificate's
   * unique identifier, then the global password provider. The last result is returned as is.
   */
  protected Secret getPrefsSslPassword(IX509PublicKeyCertificate cert) {
    var password = PreferencesTools.getSecret(getPreferences(),
        GearsDevicePreferences.PREF_CLIENTCERT_PASSWORD, null);

    if (password == null) {
      var id = CertificateTools.getUniqueIdentifier(cert);
      password = SecretStore.get().getSecret(id);
    }
    if (password == null) {
      password = PasswordProvider.get().getPassword();
    }
    return password;
  }

  protected boolean getPrefsUseBasicAuth() {
    return getPreferences().getBoolean(GearsDevicePreferences.PREF_USEBASICAUTH);
  }

  protected boolean getPrefsUseClientCert() {
    return getPreferences().getBoolean(GearsDevicePreferences.PREF_USECLIENTCERT);
  }

  /**
   * Subclasses may override this to transform the preferences passed by parameter.
   * <p>
   * The supplied {@link IPreferences} have been restricted to this plugin preferences.
   * <p>
   * This default implementation does nothing.
   *
   * @param restrict
   */
  protected void preferencesInit(IPreferences restrict) {
    // nothing to init by default
  }
}
