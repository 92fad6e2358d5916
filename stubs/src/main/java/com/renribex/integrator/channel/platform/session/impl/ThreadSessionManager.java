/*
 * Stand-in for the integration platform's session manager: one map of session values per thread.
 */
package com.renribex.integrator.channel.platform.session.impl;

import com.renribex.integrator.channel.platform.session.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class ThreadSessionManager implements SessionManager {

	private final ThreadLocal<Map<String, Object>> values = new ThreadLocal<Map<String, Object>>() {
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	public Object getSessionValue(String key) {
		return values.get().get(key);
	}

	public void putSessionValue(String key, Object value) {
		values.get().put(key, value);
	}
}
