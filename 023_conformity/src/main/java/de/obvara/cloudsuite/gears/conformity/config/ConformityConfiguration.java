/*
 * Wires the Groovy conformity checker into a Spring context, together with a resource-based script
 * registry and the resolver the checker uses to find scripts.
 */
package de.obvara.cloudsuite.gears.conformity.config;

import de.obvara.cloudsuite.gears.conformity.groovy.GroovyConformityChecker;
import de.obvara.cloudsuite.gears.conformity.scripts.ResourceScriptRegistry;
import de.obvara.cloudsuite.gears.conformity.scripts.ScriptResolver;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConformityConfiguration {
   
    @Bean
    public GroovyConformityChecker groovyConformityChecker() {
        GroovyConformityChecker conformityChecker = new GroovyConformityChecker();
        // Inside a @Configuration class this call goes through Spring's proxy, so the checker gets
        // the same resolver singleton the container hands out.
        conformityChecker.setScripts(rootScriptResolver());
        return conformityChecker;
    }
    
    @Bean
    public ResourceScriptRegistry resourceScriptRegistry() {
        return new ResourceScriptRegistry();
    }
    
    @Bean
    public ScriptResolver rootScriptResolver() {
        return new ScriptResolver();
    }
	
}
