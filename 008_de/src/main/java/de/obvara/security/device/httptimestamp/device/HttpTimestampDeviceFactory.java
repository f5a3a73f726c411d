/*
 * Builds an HTTP timestamp device from arguments. The url, user and password are read under the
 * keys below, each null when absent, and the device is initialised before it is returned.
 */
package de.obvara.security.device.httptimestamp.device;

import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class HttpTimestampDeviceFactory extends
    CommonFactory<HttpTimestampDevice> {

  public static final String ARG_URL = "url";

  public static final String ARG_USER = "user";

  public static final String ARG_PASSWORD = "password";

  private static final MessageBundle Msg = PACKAGE.Messages;

  @Override
  public HttpTimestampDevice createInstance(IArgs args)
      throws ObjectCreationException {
    // The device gets the shared provider and the default id.
    HttpTimestampDevice device = new HttpTimestampDevice();
    // A missing user or password leaves the device sending no Authorization header.
    device.setUrl(ArgTools.getString(args, ARG_URL, null));
    device.setUser(ArgTools.getString(args, ARG_USER, null));
    device.setPassword(ArgTools.getString(args, ARG_PASSWORD, null));
    // initialized as the provider initializes its devices, which makes it available
    device.init();
    return device;
  }

  public String getLabel() {
    return Msg.getString("HttpTimestampDeviceProvider.Label");
  }

  public Class<HttpTimestampDevice> getResultType() {
    return HttpTimestampDevice.class;
  }

}
