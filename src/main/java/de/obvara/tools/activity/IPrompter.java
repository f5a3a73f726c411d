package de.obvara.tools.activity;

/**
 * A password provider or activity that shows a title and message when it asks the user.
 */
public interface IPrompter extends de.obvara.tools.prompter.IPrompter {

}
