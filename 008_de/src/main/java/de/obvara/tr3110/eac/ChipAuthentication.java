/*
 * Empty class: it declares the type only and has no members.
 */
package de.obvara.tr3110.eac;

public class ChipAuthentication {
}
