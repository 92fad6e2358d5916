/*
 * Stand-in for the integration platform's mapping: channel and services share one form here, so
 * the data is handed back as it is.
 */
package com.renribex.integrator.channel.platform.mapping.impl;

import com.dc.eai.data.CompositeData;
import com.renribex.integrator.channel.platform.mapping.MappingHandler;

public class DirectMappingHandler implements MappingHandler {

	public CompositeData requestMapping(String mappingID, CompositeData data, String channel) {
		return data;
	}

	public CompositeData responseMapping(String mappingID, CompositeData data, String channel) {
		return data;
	}

	public CompositeData failMapping(String mappingID, CompositeData data, String channel) {
		return data;
	}
}
