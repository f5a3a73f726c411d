package de.obvara.tools.expression;

/**
 * The trust of the source of an expression. Expressions from configurations and scripts of
 * users are {@link #UNTRUSTED} and see no unsafe namespaces (system, environment, ...) unless
 * allowed; the program's own expressions are {@link #TRUSTED}.
 */
public enum Mode {
	TRUSTED, UNTRUSTED
}
