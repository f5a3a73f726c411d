package de.obvara.tools.conversation.impl;

import java.net.URI;

/**
 * The client has to open a page; the page's outcome comes back as an ack.
 */
public class HttpRedirectStage extends CommonReplyStage {

	private final URI uri;

	private final boolean oob;

	private final boolean embedded;

	/**
	 * Window name and specs (as for <code>window.open</code>) when the page opens in a window of
	 * its own.
	 */
	private String name;

	private String specs;

	public HttpRedirectStage(String uri, boolean oob, boolean embedded) {
		this(URI.create(uri), oob, embedded);
	}

	/**
	 * @param oob
	 *            <code>true</code> if the page is out of band: the user finishes it elsewhere and
	 *            it does not return to the client by redirect
	 * @param embedded
	 *            <code>true</code> if the page belongs to the client's own user interface (it is
	 *            shown within it)
	 */
	public HttpRedirectStage(URI uri, boolean oob, boolean embedded) {
		this.uri = uri;
		this.oob = oob;
		this.embedded = embedded;
	}

	public String getName() {
		return name;
	}

	public String getSpecs() {
		return specs;
	}

	@Override
	public String getType() {
		return "redirect";
	}

	public URI getUri() {
		return uri;
	}

	public boolean isEmbedded() {
		return embedded;
	}

	public boolean isOob() {
		return oob;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	@Override
	public String toString() {
		return "redirect " + uri;
	}

}
