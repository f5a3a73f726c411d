/*
 * Publishes HTTP timestamp devices to the application layer. Besides the inherited descriptors, it
 * declares one that builds an HttpTimestampCreator for the device taken from the arguments, typed
 * as ITimestampCreator and given a NoPolicy. PROVIDER is the instance that the no-argument
 * HttpTimestampDevice constructor binds to.
 */
package de.obvara.security.device.httptimestamp.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.httptimestamp.timestamp.HttpTimestampCreator;
import de.obvara.tools.functor.IArgs;

import java.util.List;
import de.obvara.tools.message.MessageBundle;

public class HttpTimestampDeviceProvider extends
    CommonDeviceProvider<HttpTimestampDevice> {

  public static HttpTimestampDeviceProvider PROVIDER = new HttpTimestampDeviceProvider();

  private static final MessageBundle Msg = PACKAGE.Messages;

  public HttpTimestampDeviceProvider() {
    super(HttpTimestampDeviceProvider.class.getName());
  }

  public String getLabel() {
    return Msg.getString("HttpTimestampDeviceProvider.Label");
  }

  /**
   * The devices create timestamp creators that ask their server.
   */
  @Override
  protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
    super.declareApplicationDescriptors(apps);
    // Only basicCreateApp is overridden; the device comes from the arguments through the inherited
    // getDevice.
    CommonSecurityApplicationFactory<HttpTimestampDevice, HttpTimestampCreator> descriptor = new CommonSecurityApplicationFactory<>() {
      @Override
      protected HttpTimestampCreator basicCreateApp(IArgs args) {
        return new HttpTimestampCreator(getDevice(args));
      }
    };
    descriptor.setDeviceProvider(this);
    descriptor.setPolicy(new NoPolicy<>(this));
    descriptor.setType(ITimestampCreator.class);
    apps.add(descriptor);
  }

}
