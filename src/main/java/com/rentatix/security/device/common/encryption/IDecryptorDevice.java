package com.rentatix.security.device.common.encryption;

import com.rentatix.claptz.common.processor.IProcessor;

/**
 * A processor of the claptz host whose result is a decryptor (a device that decrypts with a key it
 * holds).
 */
public interface IDecryptorDevice<R> extends IProcessor<R> {

}
