package de.obvara.stage.security.device.smartcard.browser;

import com.rentatix.claptz.common.processor.CommonProcessor;
import com.rentatix.claptz.common.processor.CommonProcessorFactory;

import de.obvara.tools.functor.IArgs;

/**
 * Creates the smartcard browser, a viewer the host runs in a window of its own.
 */
public class SmartcardBrowserFactory extends CommonProcessorFactory {

	public static final String ID = SmartcardBrowserFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateProcessor(IArgs args) {
		return new SmartcardBrowser(this);
	}
}
