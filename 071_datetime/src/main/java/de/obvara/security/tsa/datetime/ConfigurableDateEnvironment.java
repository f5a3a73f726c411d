package de.obvara.security.tsa.datetime;

/**
 * A base class for simple, configurable date environments.
 * 
 */
public class ConfigurableDateEnvironment extends
		de.obvara.tools.ntp.ConfigurableDateEnvironment {
}
