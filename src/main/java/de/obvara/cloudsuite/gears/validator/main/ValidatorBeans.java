package de.obvara.cloudsuite.gears.validator.main;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.PropertySource;

/**
 * The beans of the validator server (found by the component scan of {@link Main}): the validator's
 * configurations (Jersey, licences, crypto, load balancing), its processors and services, and the
 * beans of validator-beans.xml beside this class (claptz container, rule and template
 * configurations, repository, flow configurations, conversations, database). The defaults of its
 * properties are in validator.properties beside it. They are kept apart from the shared
 * "spring-beans.xml", which the validator admin server loads as well.
 */
@Configuration
@ComponentScan({ "de.obvara.cloudsuite.gears.validator.config", "de.obvara.cloudsuite.gears.validator.processor",
		"de.obvara.cloudsuite.gears.validator.service" })
@ImportResource("classpath:/de/obvara/cloudsuite/gears/validator/main/validator-beans.xml")
@PropertySource("classpath:/de/obvara/cloudsuite/gears/validator/main/validator.properties")
public class ValidatorBeans {

}
