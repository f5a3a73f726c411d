/*
 * Declares an empty public class with no fields, methods or annotations.
 */
package de.obvara.cloudsuite.gears.validator.config;

public class Application {
}
