package de.obvara.cwt.environment;

/**
 * The platform's graphics environment (fonts, devices) a graphics context belongs to.
 */
public interface IGraphicsEnvironment {

}
