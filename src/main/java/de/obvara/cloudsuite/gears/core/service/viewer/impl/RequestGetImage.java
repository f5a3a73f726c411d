/*
 * Names the conversation, the zero-based page to render, optional rendering parameters and an
 * optional timeout for one page image.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import de.obvara.document.aspect.type.rendering.RenderingParameters;

/**
 * Asks for the image of a page of the viewed document; the timeout (seconds) overrides the configured one.
 */
public class RequestGetImage {

	private String conversationHandle;

	/**
	 * A primitive int, so a request that leaves it out asks for page 0.
	 */
	private int pageIndex;

	private RenderingParameters renderParams;

	/**
	 * Boxed so that null means no override, and the configured timeout applies.
	 */
	private Integer timeout;

	public String getConversationHandle() {
		return conversationHandle;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public RenderingParameters getRenderParams() {
		return renderParams;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public void setConversationHandle(String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setRenderParams(RenderingParameters renderParams) {
		this.renderParams = renderParams;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

}
