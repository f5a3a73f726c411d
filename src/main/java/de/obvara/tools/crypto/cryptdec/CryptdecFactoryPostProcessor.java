package de.obvara.tools.crypto.cryptdec;

import de.obvara.tools.crypto.CryptoEnvironment;
import de.obvara.tools.crypto.ICryptdec;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * Registers every Spring bean that is an {@link ICryptdec} with the {@link CryptoEnvironment},
 * under its bean name.
 */
public class CryptdecFactoryPostProcessor implements BeanPostProcessor {

	public CryptdecFactoryPostProcessor() {
		super();
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName)
			throws BeansException {
		if (bean instanceof ICryptdec) {
			CryptoEnvironment.get().registerCryptdec(beanName, (ICryptdec) bean);
		}
		return bean;
	}
}
