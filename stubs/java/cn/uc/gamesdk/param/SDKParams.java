// Stand-in for the UC channel SDK's call parameters (cn.uc.gamesdk.param.SDKParams): a map of named
// values; the copy constructor takes null as empty.
package cn.uc.gamesdk.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {

	public SDKParams() {
	}

	public SDKParams(SDKParams other) {
		if (other != null) {
			putAll(other);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String key, T defValue) {
		Object value = get(key);
		return value == null ? defValue : (T) value;
	}
}
