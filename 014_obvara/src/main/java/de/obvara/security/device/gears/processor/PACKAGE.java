/*
 * Package-private class with no members, holding nothing beyond its name.
 */
package de.obvara.security.device.gears.processor;

class PACKAGE {

}
