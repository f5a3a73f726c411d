package de.obvara.tools.ui.toolkit;

/**
 * The toolkit of a web server: its users sit behind HTTP requests, so the server itself has no UI
 * thread and prompts no one locally; tasks run on the calling thread.
 */
public class WebToolkit extends SilentToolkit {
}
