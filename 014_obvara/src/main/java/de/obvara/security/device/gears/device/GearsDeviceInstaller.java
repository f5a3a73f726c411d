/*
 * Builds a GearsDevice from bean properties or, failing that, from the global gears preferences,
 * and hands the resulting argument map to the device provider. createInstance calls createArgs,
 * which picks the source. When neither a base URL property nor a preferences URL exists,
 * createArgs returns null and no device is created.
 */
package de.obvara.security.device.gears.device;

import de.obvara.cloudsuite.gears.core.client.HttpConfiguration;
import de.obvara.cloudsuite.gears.core.client.IRequestProcessor;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDeviceFactoryBean;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The factory bean to create gears based devices
 *
 */
public class GearsDeviceInstaller extends CommonDeviceFactoryBean<GearsDevice> {

  private static final Logger Log = LoggerFactory.getLogger(GearsDeviceInstaller.class);

  private URL baseUrl;

  private HttpConfiguration httpConfiguration;

  private IRequestProcessor authenticator;

  /**
   * Kept untyped and passed as the "healthMonitor" argument, only on the property path.
   */
  private Object healthMonitor;

  /**
   * @return An IArgs object or <code>null</code> if no gears device can be defined
   *
   * @throws Exception
   */
  protected IArgs createArgs() throws Exception {
    // A set baseUrl property takes precedence even if the preferences also define a URL. The
    // preferences are only consulted when the property is null.
    if (getBaseUrl() != null) {
      return createArgsFromProperties();
    } else if (GearsDevicePreferences.get().getPrefsBaseUrl() != null) {
      return createArgsFromPreferences();
    }
    return null;
  }

  protected IArgs createArgsFromPreferences() throws Exception {
    Log.debug("create args from preferences");
    var args = Args.create();
    // The preferences path always uses the id "default" and puts no health monitor entry into the
    // map.
    args.put("id", "default");
    // Building the HTTP configuration may create an SSL context, which is why this method declares
    // Exception.
    args.put(GearsDevice.ARG_HTTP_CONFIGURATION, GearsDevicePreferences.get().getPrefsHttpConfiguration());
    args.put(GearsDevice.ARG_BASE_URL, GearsDevicePreferences.get().getPrefsBaseUrl());
    args.put(GearsDevice.ARG_AUTHENTICATOR, GearsDevicePreferences.get().getPrefsAuthenticator());
    return args;
  }

  protected IArgs createArgsFromProperties() {
    Log.debug("create args from properties");
    var args = Args.create();
    // Falls back to "default" when no id was set or the id is empty.
    args.put("id", StringTools.isEmpty(getId()) ? "default" : getId());
    args.put(GearsDevice.ARG_HTTP_CONFIGURATION, getHttpConfiguration());
    args.put(GearsDevice.ARG_BASE_URL, getBaseUrl());
    args.put(GearsDevice.ARG_AUTHENTICATOR, getAuthenticator());
    args.put("healthMonitor", getHealthMonitor());
    return args;
  }

  protected CommonDeviceProvider createDeviceProvider() {
    // The provider is looked up by its class; GearsDeviceProvider.init registers each instance
    // with DeviceProviderRegistry.
    return DeviceTools.lookupDeviceProvider(GearsDeviceProvider.class);
  }

  @Override
  protected GearsDevice createInstance() throws Exception {
    var args = createArgs();
    // A null argument map means there is no device definition, so nothing is created and no error
    // is raised.
    if (args == null) {
      Log.debug("no device definition found, skip");
      return null;
    }
    // Creation is delegated to the provider returned by getDeviceProviderOrDefault, using the
    // chosen argument map.
    return getDeviceProviderOrDefault().createInstance(args);
  }

  public IRequestProcessor getAuthenticator() {
    return authenticator;
  }

  public URL getBaseUrl() {
    return baseUrl;
  }

  @Override
  public GearsDeviceProvider getDeviceProvider() {
    // Both this cast and the one in getDeviceProviderOrDefault assume the base class holds a
    // GearsDeviceProvider; any other provider type raises ClassCastException.
    return (GearsDeviceProvider) super.getDeviceProvider();
  }

  @Override
  public GearsDeviceProvider getDeviceProviderOrDefault() {
    return (GearsDeviceProvider) super.getDeviceProviderOrDefault();
  }

  public Object getHealthMonitor() {
    return healthMonitor;
  }

  public HttpConfiguration getHttpConfiguration() {
    return httpConfiguration;
  }

  public Class<?> getObjectType() {
    return GearsDevice.class;
  }

  public void setAuthenticator(IRequestProcessor authenticator) {
    this.authenticator = authenticator;
  }

  public void setBaseUrl(URL baseUrl) {
    this.baseUrl = baseUrl;
  }

  public void setHealthMonitor(Object healthMonitor) {
    this.healthMonitor = healthMonitor;
  }

  public void setHttpConfiguration(HttpConfiguration httpConfiguration) {
    this.httpConfiguration = httpConfiguration;
  }
}
