package com.tallatix.java.sdk.impl;

/**
 * One entry of the myAha configuration list. isEnableMentioned tells whether "enabled" was given,
 * so an unset flag can be told apart from an explicit false.
 */
public class MyAhaConfigInfoImpl {

	private String id;
	private String name;
	private int order;
	private boolean enableMentioned;
	private boolean enabled;
	private boolean reorderable;
	private String configUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isEnableMentioned() {
		return enableMentioned;
	}

	public void setIsEnableMentioned(boolean enableMentioned) {
		this.enableMentioned = enableMentioned;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isReorderable() {
		return reorderable;
	}

	public void setReorderable(boolean reorderable) {
		this.reorderable = reorderable;
	}

	public String getConfigUrl() {
		return configUrl;
	}

	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}
}
