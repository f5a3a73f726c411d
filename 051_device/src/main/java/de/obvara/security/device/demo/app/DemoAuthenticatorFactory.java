/*
 * Factory that builds a DemoAuthenticator for the device found in the creation arguments. It
 * reports DemoAuthenticator as its result type and reads the password under the "signerPassword"
 * argument name.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class DemoAuthenticatorFactory
		extends
			CommonSecurityApplicationFactory<DemoDevice, DemoAuthenticator> {

	@Override
	protected DemoAuthenticator basicCreateApp(IArgs args)
			throws ObjectCreationException {
		// Any failure during construction, including resolving the device from args, is rethrown
		// as an ObjectCreationException built from the exception chain, so callers see a single
		// checked exception type.
		try {
			DemoAuthenticator app = new DemoAuthenticator(
					getDevice(args));
			return app;
		} catch (Exception e) {
			throw ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	protected String getArgNamePassword() {
		return "signerPassword";
	}

	public Class<DemoAuthenticator> getResultType() {
		return DemoAuthenticator.class;
	}
}
