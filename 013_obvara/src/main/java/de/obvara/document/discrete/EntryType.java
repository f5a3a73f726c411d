/*
 * Names the two kinds of document entries: signatures and timestamps.
 */
package de.obvara.document.discrete;

public enum EntryType {
	signature, timestamp
}
