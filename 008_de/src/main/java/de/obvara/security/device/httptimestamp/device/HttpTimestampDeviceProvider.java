package de.obvara.security.device.httptimestamp.device;

import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.message.MessageBundle;

public class HttpTimestampDeviceProvider extends
    CommonDeviceProvider<HttpTimestampDevice> {

  /**
   * Shared instance, used by the no-argument HttpTimestampDevice constructor.
   */
  public static HttpTimestampDeviceProvider PROVIDER = new HttpTimestampDeviceProvider();

  private static final MessageBundle Msg = PACKAGE.Messages;

  public HttpTimestampDeviceProvider() {
    // The provider id is this class's fully qualified name.
    super(HttpTimestampDeviceProvider.class.getName());
  }

  public String getLabel() {
    return Msg.getString("HttpTimestampDeviceProvider.Label");
  }

}
