/*
 * Stand-in for a back-end service system behind a service adapter: it replies with the bytes it
 * was sent.
 */
package com.dc.eai.adapter.impl;

import com.dc.eai.adapter.Adapter;
import com.dc.eai.config.AdapterConfig;

public class EchoAdapter implements Adapter {

	private AdapterConfig config;

	public void setConfig(AdapterConfig config) {
		this.config = config;
	}

	public AdapterConfig getConfig() {
		return config;
	}

	public Object doComm(Object request) {
		return request;
	}
}
