package de.obvara.cloudsuite.gears.core.config;

/**
 * Publishes the start of the gears core server and its loaded licences once the context has
 * started; the same as the validator's
 * {@link de.obvara.cloudsuite.gears.validator.config.PublishApplicationStart}.
 */
public class PublishApplicationStart extends de.obvara.cloudsuite.gears.validator.config.PublishApplicationStart {

}
