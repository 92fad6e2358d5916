/*
 * Stand-in for the integration platform's application dispatcher interface.
 */
package com.renribex.integrator.channel.platform.dispatch;

import java.util.HashMap;

public interface ApplicationDispatch {

	void setConfig(DispatchConfig config);

	byte[] doDispatch(String channel, Object request, HashMap<String, String> attributes);
}
