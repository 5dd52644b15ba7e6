package com.renvanex.platform.action.entity;

import java.util.List;

/**
 * 服务端下发的平台地址配置（server/getList）
 */
public class UrlConfig {

	private boolean enable;

	/** 平台地址，按顺序使用，如 http://host */
	private List<String> hosts;

	/**
	 * Enabled only when the flag is set and at least one host is listed; a null or empty host list
	 * counts as off.
	 */
	public boolean isEnable() {
		return enable && hosts != null && !hosts.isEmpty();
	}

	public List<String> getHosts() {
		return hosts;
	}
}
