/*
 * Stand-in for the integration platform's session manager interface.
 */
package com.renribex.integrator.channel.platform.session;

public interface SessionManager {

	Object getSessionValue(String key);

	void putSessionValue(String key, Object value);
}
