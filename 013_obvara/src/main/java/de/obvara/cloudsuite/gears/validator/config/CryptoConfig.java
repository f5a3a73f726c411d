/*
 * Registers one bean in the Spring context, a CryptdecFactoryPostProcessor created with its
 * no-argument constructor.
 */
package de.obvara.cloudsuite.gears.validator.config;

import de.obvara.tools.crypto.cryptdec.CryptdecFactoryPostProcessor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CryptoConfig {
    @Bean
    public CryptdecFactoryPostProcessor cryptdecFactoryPostProcessor() {
        return new CryptdecFactoryPostProcessor();
    }
}
