/*
 * Connects a device to a remote gears web service. configure turns the argument map into an HTTP
 * protocol endpoint with a request processor attached and wraps it in a GearsStub. The health
 * monitor and the configuration log read that stub back, so both depend on configure having run
 * first.
 */
package de.obvara.security.device.gears.device;

import de.obvara.cloudsuite.gears.core.client.GearsStub;
import de.obvara.cloudsuite.gears.core.client.HttpConfiguration;
import de.obvara.cloudsuite.gears.core.client.IRequestProcessor;
import de.obvara.cloudsuite.gears.core.client.Protocol;
import de.obvara.cloudsuite.gears.core.client.auth.NoopRemoteAuthenticator;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.health.ActuatorHealthMonitor;
import de.obvara.security.device.health.IHealthMonitor;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device implementation using the gears-based web services layer
 *
 */
@FactoredBy(factory = GearsDeviceProvider.class)
public class GearsDevice extends CommonDevice<GearsDeviceProvider> {

  /**
   * Product key that GearsDeviceProvider passes to LicenseTools when it declares its license
   * product.
   */
  public final static String LIC_PRODUCT = "de.obvara.security.device.gears";

  /**
   * The {@link HttpConfiguration} instance to be used for protocol configuration
   */
  public static final String ARG_HTTP_CONFIGURATION = "httpConfiguration";

  /**
   * The gears service base url (as URL or String)
   */
  public static final String ARG_BASE_URL = "baseUrl";

  /**
   * The authentication provider (defaults to {@link NoopRemoteAuthenticator})
   */
  public static final String ARG_AUTHENTICATOR = "authenticator";

  private final Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Set only by configure, so it is null before that call, and each configure call replaces it
   * with a new stub.
   */
  private GearsStub gearsStub;

  public GearsDevice(GearsDeviceProvider deviceProvider, String id) {
    super(deviceProvider, id);
  }

  @Override
  public void configure(IArgs args) throws Exception {
    // A missing HTTP configuration falls back to the default one, whereas a missing base URL below
    // is an error.
    var httpConfiguration = HttpConfiguration.get(args, ARG_HTTP_CONFIGURATION);
    if (httpConfiguration == null) {
      httpConfiguration = HttpConfiguration.createDefault();
    }
    var baseUrl = ArgTools.getUrlStrict(args, ARG_BASE_URL, null);
    if (baseUrl == null) {
      throw ExceptionTools.argumentRequired(ARG_BASE_URL);
    }
    // Without an authenticator argument, the shared NoopRemoteAuthenticator instance becomes the
    // request processor.
    var defaultSpec = InstanceSpec.createFromValue(IRequestProcessor.class, NoopRemoteAuthenticator.INSTANCE);
    var authenticatorSpec = InstanceSpec.get(args, ARG_AUTHENTICATOR, IRequestProcessor.class, defaultSpec);
    var authenticator = authenticatorSpec.createInstance();
    Protocol protocol = new Protocol(baseUrl, httpConfiguration);
    protocol.addRequestProcessor(authenticator);
    // The stub is built before super.configure, so anything that step invokes, such as
    // createHealthMonitor or logConfiguration, finds gearsStub already set.
    gearsStub = new GearsStub(protocol);
    super.configure(args);
  }

  /**
   * Joins user and password with a colon, takes the ISO-8859-1 bytes and encodes them in Base64;
   * user "a" and password "b" give "a:b" and then "YTpi". Characters outside Latin-1 become '?'
   * bytes.
   */
  protected String createBasicToken(String user, String password) {
    return Base64.getEncoder().encodeToString(
        (user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
  }

  protected IHealthMonitor createHealthMonitor(IArgs args) {
    ActuatorHealthMonitor healthMonitor = new ActuatorHealthMonitor();
    healthMonitor.setArgs(args);
    // An explicitly configured health URL wins; otherwise the monitor probes the same endpoint
    // that the stub talks to.
    if (StringTools.isEmpty(healthMonitor.getBaseUrl())) {
      healthMonitor.setBaseUrl(getGearsStub().getProtocol().getEndpoint().toString());
    }
    return healthMonitor;
  }

  public GearsStub getGearsStub() {
    return gearsStub;
  }

  @Override
  protected void logConfiguration() {
    super.logConfiguration();
    logger.info("  +-- baseUrl: {}", gearsStub.getProtocol().getEndpoint());
    logger.info("  +-- httpConfiguration: {}", gearsStub.getProtocol().getHttpConfiguration());
  }
}
