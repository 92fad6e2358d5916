/*
 * Stand-in for the integration platform's adapter configuration: an adapter entry of
 * urn-conf.xml, its class and its attributes.
 */
package com.dc.eai.config;

import java.util.Map;

public class AdapterConfig {

	private final String className;

	private final Map<String, String> attributes;

	public AdapterConfig(String className, Map<String, String> attributes) {
		this.className = className;
		this.attributes = attributes;
	}

	public String getClassName() {
		return className;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public boolean containsAttribute(String name) {
		return attributes.containsKey(name);
	}
}
