package com.rentatix.security.device.common.encryption;

import de.obvara.tools.factory.IFactory;

/**
 * A factory of {@link IDecryptorDevice} processors.
 */
public interface IDecryptorDeviceFactory<P> extends IFactory<P> {

}
