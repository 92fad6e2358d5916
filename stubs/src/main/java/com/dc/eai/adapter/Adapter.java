/*
 * Stand-in for the integration platform's communication adapter interface.
 */
package com.dc.eai.adapter;

import com.dc.eai.config.AdapterConfig;

public interface Adapter {

	void setConfig(AdapterConfig config);

	AdapterConfig getConfig();

	Object doComm(Object request);
}
