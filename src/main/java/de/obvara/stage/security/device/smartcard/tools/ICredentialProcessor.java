package de.obvara.stage.security.device.smartcard.tools;

import com.rentatix.claptz.common.processor.IProcessor;

/**
 * A processor that modifies a credential (a PIN) of a smartcard: change, initialise or reset.
 */
public interface ICredentialProcessor extends IProcessor {

}
